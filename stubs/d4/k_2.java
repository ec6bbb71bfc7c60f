// Stand-in for the obfuscated type d4.k_2 that app.dispatch.MultiTaskHandler uses: a task completion source.
package d4;

public class k_2 {
    public static final class Task {
        public volatile boolean completed;

        public void m() {
            completed = true;
        }
    }

    public final Task a = new Task();
}
