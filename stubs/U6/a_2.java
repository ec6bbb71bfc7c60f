// Stand-in for an obfuscated reactive library type: the holder of shared no-op functions.
package U6;

import java.util.function.Consumer;

public final class a_2 {
    /** A consumer that ignores its value. */
    public static final Consumer<Object> b = value -> { };

    private a_2() {
    }
}
