// Stand-in for an obfuscated type that app.dispatch.MultiTaskHandler uses: a logger that writes to android.util.Log
// under a tag.
package support;

public final class TaggedLog {
    private TaggedLog() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void w(String tag, String message, Throwable error) {
        android.util.Log.w(tag, message, error);
    }
}
