// Stand-in for the obfuscated type U3.f0_2 that app.dispatch.MultiTaskHandler uses: a logger.
package U3;

public final class f0_2 {
    private f0_2() {
    }

    public static void a(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void c(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }

    public static void k(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void l(String tag, String message, Throwable error) {
        android.util.Log.w(tag, message, error);
    }
}
