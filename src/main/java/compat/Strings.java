package compat;

/**
 * String joins kept out of line.
 */
public final class Strings {
    private Strings() {
    }

    public static String concat(String prefix, String text) {
        return prefix + text;
    }
}
