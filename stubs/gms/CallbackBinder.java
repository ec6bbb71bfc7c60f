// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: a callback binder that
// completes a task completion source.
package gms;

public final class CallbackBinder extends android.os.Binder {
    public final TaskCompletionSource source;

    public CallbackBinder(int kind, TaskCompletionSource source) {
        this.source = source;
    }
}
