// Stand-in for the obfuscated data store state type that app.dispatch.MultiTaskHandler's state update reads: a
// state with a version.
package datastore;

public class StoreState {
    public final int version;

    public StoreState(int version) {
        this.version = version;
    }
}
