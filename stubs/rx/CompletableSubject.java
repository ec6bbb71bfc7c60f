// Stand-in for an obfuscated reactive library type: a CompletableSubject (completed or failed once by hand).
package rx;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public final class CompletableSubject extends Completable implements CompletableObserver {
    /** The observer array once the subject has terminated. */
    public static final CompletableObserver[] TERMINATED = new CompletableObserver[0];

    /** The current observers, or {@link #TERMINATED} once terminated. */
    public final AtomicReference<CompletableObserver[]> observers = new AtomicReference<>(new CompletableObserver[0]);

    /** The error, once failed. */
    public volatile Throwable error;

    @Override
    public void onSubscribe(Disposable disposable) {
        if (observers.get() == TERMINATED) {
            disposable.dispose();
        }
    }

    @Override
    public void onComplete() {
        for (CompletableObserver observer : terminate(null)) {
            observer.onComplete();
        }
    }

    /**
     * A repeated error is dropped here, and a null one is passed on and later reads as completion;
     * RxJava's CompletableSubject rejects null and sends a repeated error to
     * RxJavaPlugins.onError.
     */
    @Override
    public void onError(Throwable error) {
        for (CompletableObserver observer : terminate(error)) {
            observer.onError(error);
        }
    }

    public boolean hasComplete() {
        return observers.get() == TERMINATED && error == null;
    }

    private synchronized CompletableObserver[] terminate(Throwable error) {
        if (observers.get() == TERMINATED) {
            return TERMINATED;
        }
        this.error = error;
        return observers.getAndSet(TERMINATED);
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        synchronized (this) {
            CompletableObserver[] current = observers.get();
            if (current != TERMINATED) {
                CompletableObserver[] next = Arrays.copyOf(current, current.length + 1);
                next[current.length] = observer;
                observers.set(next);
                observer.onSubscribe(() -> remove(observer));
                return;
            }
        }
        observer.onSubscribe(() -> { });
        if (error != null) {
            observer.onError(error);
        } else {
            observer.onComplete();
        }
    }

    private synchronized void remove(CompletableObserver observer) {
        CompletableObserver[] current = observers.get();
        if (current == TERMINATED) {
            return;
        }
        observers.set(Arrays.stream(current).filter(o -> o != observer).toArray(CompletableObserver[]::new));
    }
}
