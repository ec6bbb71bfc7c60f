// Stand-in for the obfuscated type of a data store state the cache must never hold (a StoreState), as app.dispatch.MultiTaskHandler uses it.
package datastore;

public class UnexpectedState extends StoreState {
    public UnexpectedState(int version) {
        super(version);
    }
}
