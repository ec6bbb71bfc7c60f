// Stand-in for the obfuscated type S.h_2 that app.serial.SerialConnection uses: a future already completed, with a value or (kind 1) failed.
package S;

import java.util.concurrent.ExecutionException;

public final class h_2 extends m4.b_2 {
    private final Object value;
    private final int kind;

    public h_2(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public Object get() throws ExecutionException {
        if (kind == 1) throw new ExecutionException(value instanceof Throwable ? (Throwable) value : new IllegalStateException("failed"));
        return value;
    }
}
