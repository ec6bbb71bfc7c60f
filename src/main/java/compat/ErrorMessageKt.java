package compat;

/**
 * String joins kept out of line.
 */
public final class ErrorMessageKt {
    private ErrorMessageKt() {
    }

    public static String concat(String a, String b, String c, String d) {
        return a + b + c + d;
    }
}
