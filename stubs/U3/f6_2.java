// Stand-in for the obfuscated type U3.f6_2 that app.dispatch.MultiTaskHandler uses: runs a task on the main thread.
package U3;

public final class f6_2 {
    private f6_2() {
    }

    public static void a(Runnable task) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(task);
    }
}
