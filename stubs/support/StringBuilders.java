// Stand-in for obfuscated helpers of the app's shrunk build that build strings.
package support;

public final class StringBuilders {
    private StringBuilders() {
    }

    /** Appends both strings to the builder and returns its text. */
    public static String appendBoth(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** A StringBuilder of the first text, the number and the second text. */
    public static StringBuilder of(String first, long number, String second) {
        return new StringBuilder(first).append(number).append(second);
    }
}
