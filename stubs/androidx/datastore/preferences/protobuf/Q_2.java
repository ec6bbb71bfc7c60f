// Stand-in for Q_2, an obfuscated class of the app's shrunk build: the small static helpers the app's classes call.
package androidx.datastore.preferences.protobuf;

import com.example.smartposplugin.ResponseData;

public final class Q_2 {
    private Q_2() {
    }

    // region transport
    /** Appends both strings to the builder and returns its text. */
    public static String m(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** A StringBuilder of the first text, the number and the second text. */
    public static StringBuilder o(String first, long number, String second) {
        return new StringBuilder(first).append(number).append(second);
    }
    // endregion

    // region smartposplugin
    /** A failure into the ResponseData, returned as its string (what the printer helpers' fail() does). */
    public static String i(ResponseData response, int code, String message) {
        response.setResult(code);
        response.setResponse(message);
        return response.getResponseStr();
    }
    // endregion
}
