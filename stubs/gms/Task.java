// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: a task, completed once.
package gms;

public class Task {
    public volatile boolean completed;

    public void complete() {
        completed = true;
    }
}
