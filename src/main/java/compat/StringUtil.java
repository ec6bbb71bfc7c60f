package compat;

/**
 * String joins kept out of line.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(String... parts) {
        return String.join("", parts);
    }
}
