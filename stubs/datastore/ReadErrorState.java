// Stand-in for the obfuscated type of the data store state after a failed read (a StoreState), as app.dispatch.MultiTaskHandler uses it.
package datastore;

public class ReadErrorState extends StoreState {
    public ReadErrorState(int version) {
        super(version);
    }
}
