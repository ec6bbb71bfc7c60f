// Stand-in for an obfuscated type that app.dispatch.MultiTaskHandler uses: runs a task on the main thread.
package support;

public final class MainThread {
    private MainThread() {
    }

    public static void post(Runnable task) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }
}
