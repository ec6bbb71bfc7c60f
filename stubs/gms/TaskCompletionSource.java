// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: a task completion source
// and its task.
package gms;

public class TaskCompletionSource {
    public final Task task = new Task();
}
