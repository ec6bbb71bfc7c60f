// Stand-in for the obfuscated future helpers that app.serial.SerialConnection uses: makes a future already
// completed with a value.
package futures;

public final class Futures {
    private Futures() {
    }

    public static ListenableFuture immediateFuture(Object value) {
        return new ImmediateFuture(value, 0);
    }
}
