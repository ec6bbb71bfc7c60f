package log;

import android.util.Log;

/**
 * Log lines of the printer SDK (app.printer): errors and debug lines under their tag, print lines
 * under "AppLog".
 */
public final class AppLog {
    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void print(String message) {
        Log.i("AppLog", message);
    }
}
