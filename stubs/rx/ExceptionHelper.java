// Stand-in for an obfuscated reactive library type: the helper that turns any Throwable into an unchecked one.
package rx;

public final class ExceptionHelper {
    private ExceptionHelper() {
    }

    public static RuntimeException wrap(Throwable error) {
        return error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
    }
}
