// Stand-in for the obfuscated data store state before the first read (a StoreState), as app.dispatch.MultiTaskHandler
// uses it.
package datastore;

public final class UninitializedState extends StoreState {
    public static final UninitializedState INSTANCE = new UninitializedState();

    private UninitializedState() {
        super(-1);
    }
}
