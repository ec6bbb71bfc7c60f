// Stand-in for an obfuscated reactive library type: the helper that turns any Throwable into an unchecked one.
package c7;

public final class b_2 {
    private b_2() {
    }

    public static RuntimeException a(Throwable error) {
        return error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
    }
}
