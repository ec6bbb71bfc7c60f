// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: a holder of a task
// completion source.
package gms;

public class TaskHolder {
    public Object source = new TaskCompletionSource();
}
