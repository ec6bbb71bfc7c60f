// Stand-in for an obfuscated reactive library type: the holder of shared no-op functions.
package rx;

import java.util.function.Consumer;

public final class Functions {
    /** A consumer that ignores its value. */
    public static final Consumer<Object> EMPTY_CONSUMER = value -> { };

    private Functions() {
    }
}
