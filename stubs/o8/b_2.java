// Stand-in for an obfuscated logging library type: a logger writing to android.util.Log. Where a method takes
// a format, "{}" in it is filled with the arguments in order (the format comes last, except in B).
package o8;

import android.util.Log;

public final class b_2 {
    private final String tag;

    public b_2(String tag) {
        this.tag = tag;
    }

    /** debug, two arguments */
    public void p(String first, String second, String format) {
        Log.d(tag, fill(format, first, second));
    }

    /** debug, one argument */
    public void z(Object argument, String format) {
        Log.d(tag, fill(format, argument));
    }

    /** error, one argument */
    public void a(String argument, String format) {
        Log.e(tag, fill(format, argument));
    }

    /** debug */
    public void m(String message) {
        Log.d(tag, message);
    }

    /** warning, one argument */
    public void i(String argument, String format) {
        Log.w(tag, fill(format, argument));
    }

    /** info, format first */
    public void B(String format, Object first, Object second) {
        Log.i(tag, fill(format, first, second));
    }

    /** error with its cause */
    public void f(String message, Throwable error) {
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
