// Stand-in for an obfuscated reactive library type: a CompletableSubject (completed or failed once by hand).
package f7;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class d_2 extends P6.a_2 implements P6.b_2 {
    /** The observer array once the subject has terminated. */
    public static final P6.b_2[] e = new P6.b_2[0];

    /** The current observers, or {@link #e} once terminated. */
    public final AtomicReference<P6.b_2[]> a = new AtomicReference<>(new P6.b_2[0]);

    /** The error, once failed. */
    public volatile Throwable c;

    @Override
    public void a(Q6.b_2 disposable) {
        if (a.get() == e) {
            disposable.dispose();
        }
    }

    @Override
    public void c() {
        for (P6.b_2 observer : terminate(null)) {
            observer.c();
        }
    }

    @Override
    public void onError(Throwable error) {
        for (P6.b_2 observer : terminate(error)) {
            observer.onError(error);
        }
    }

    /** hasComplete */
    public boolean f() {
        return a.get() == e && c == null;
    }

    private synchronized P6.b_2[] terminate(Throwable error) {
        if (a.get() == e) {
            return e;
        }
        c = error;
        return a.getAndSet(e);
    }

    @Override
    protected void subscribeActual(P6.b_2 observer) {
        synchronized (this) {
            P6.b_2[] current = a.get();
            if (current != e) {
                P6.b_2[] next = Arrays.copyOf(current, current.length + 1);
                next[current.length] = observer;
                a.set(next);
                observer.a(() -> remove(observer));
                return;
            }
        }
        observer.a(() -> { });
        if (c != null) {
            observer.onError(c);
        } else {
            observer.c();
        }
    }

    private synchronized void remove(P6.b_2 observer) {
        P6.b_2[] current = a.get();
        if (current == e) {
            return;
        }
        a.set(Arrays.stream(current).filter(o -> o != observer).toArray(P6.b_2[]::new));
    }
}
