// Stand-in for the obfuscated type of a data store state that holds data (a StoreState), as app.dispatch.MultiTaskHandler uses it.
package datastore;

public class DataState extends StoreState {
    public DataState(int version) {
        super(version);
    }
}
