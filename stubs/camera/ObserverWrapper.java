// Stand-in for the obfuscated observer wrapper that app.serial.SerialConnection keeps: wraps an observer of a state
// held in an AtomicReference and hands it the current value on its executor while active.
package camera;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ObserverWrapper {
    public final AtomicBoolean active = new AtomicBoolean(true);
    private final AtomicReference<?> state;
    private final Executor executor;
    private final Observer observer;

    public ObserverWrapper(AtomicReference<?> state, Executor executor, Observer observer) {
        this.state = state;
        this.executor = executor;
        this.observer = observer;
    }

    /** Delivers the current value (version is the caller's count, unused here). */
    public void update(int version) {
        executor.execute(() -> {
            if (!active.get()) return;
            Object value = state.get();
            if (value instanceof ErrorWrapper) observer.onError(((ErrorWrapper) value).error);
            else observer.onNewData(value);
        });
    }
}
