// Stand-in for an obfuscated type that app.serial.SerialConnection uses: a state check.
package support;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
