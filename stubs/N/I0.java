// Stand-in for the obfuscated type N.I0 that app.serial.SerialConnection uses: wraps an observer of a state held in an AtomicReference and hands it the current value on its executor while active.
package N;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class I0 {
    public final AtomicBoolean c = new AtomicBoolean(true);
    private final AtomicReference<?> state;
    private final Executor executor;
    private final q0_2 observer;

    public I0(AtomicReference<?> state, Executor executor, q0_2 observer) {
        this.state = state;
        this.executor = executor;
        this.observer = observer;
    }

    /** Delivers the current value (version is the caller's count, unused here). */
    public void a(int version) {
        executor.execute(() -> {
            if (!c.get()) return;
            Object value = state.get();
            if (value instanceof m_2) observer.onError(((m_2) value).error);
            else observer.p(value);
        });
    }
}
