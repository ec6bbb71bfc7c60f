// Stand-in for the obfuscated future that app.serial.SerialConnection returns: already completed, with a value or
// (kind 1) failed.
package futures;

import java.util.concurrent.ExecutionException;

public final class ImmediateFuture extends ListenableFuture {
    private final Object value;
    private final int kind;

    public ImmediateFuture(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object get() throws ExecutionException {
        if (kind == 1) throw new ExecutionException(value instanceof Throwable ? (Throwable) value : new IllegalStateException("failed"));
        return value;
    }
}
