// Stand-in for an obfuscated reactive library type: a Single built on another
// (DELAY_UNTIL: subscribed once a Completable completes; FLAT_MAP: flat-mapped by a Function to a Single; MAP: mapped).
package rx;

import java.util.function.Function;

public final class SingleThen extends Single {
    public static final int DELAY_UNTIL = 0;
    public static final int FLAT_MAP = 2;
    public static final int MAP = 3;

    private final Object source;
    private final Object other;
    private final int kind;

    public SingleThen(Object source, Object other, int kind) {
        this.source = source;
        this.other = other;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribeActual(SingleObserver observer) {
        if (kind == DELAY_UNTIL) {
            ((Completable) other).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    observer.onSubscribe(disposable);
                }

                // When the Completable completes, the source gets the downstream observer itself,
                // so its onSubscribe runs a second time; the library calls it only once.
                @Override
                public void onComplete() {
                    ((Single) source).subscribe(observer);
                }

                @Override
                public void onError(Throwable error) {
                    observer.onError(error);
                }
            });
            return;
        }
        ((Single) source).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                observer.onSubscribe(disposable);
            }

            @Override
            public void b(Object value) {
                Object mapped;
                try {
                    mapped = ((Function<Object, Object>) other).apply(value);
                } catch (RuntimeException error) {
                    observer.onError(error);
                    return;
                }
                if (kind == FLAT_MAP) {
                    ((Single) mapped).subscribe(observer);
                } else {
                    observer.b(mapped);
                }
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }
        });
    }
}
