// Stand-in for the obfuscated type of the final data store state (a StoreState), as app.dispatch.MultiTaskHandler uses it.
package datastore;

public class FinalState extends StoreState {
    public FinalState(int version) {
        super(version);
    }
}
