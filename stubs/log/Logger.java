// Stand-in for an obfuscated logging library type: a logger writing to android.util.Log. Where a method takes
// a format, "{}" in it is filled with the arguments in order (the format comes last, except in info).
package log;

import android.util.Log;

public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String first, String second, String format) {
        Log.d(tag, fill(format, first, second));
    }

    public void debug(Object argument, String format) {
        Log.d(tag, fill(format, argument));
    }

    public void error(String argument, String format) {
        Log.e(tag, fill(format, argument));
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void warn(String argument, String format) {
        Log.w(tag, fill(format, argument));
    }

    public void info(String format, Object first, Object second) {
        Log.i(tag, fill(format, first, second));
    }

    public void error(String message, Throwable error) {
        Log.e(tag, message, error);
    }

    private static String fill(String format, Object... arguments) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object argument : arguments) {
            int at = format.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            out.append(format, from, at).append(argument);
            from = at + 2;
        }
        return out.append(format.substring(from)).toString();
    }
}
