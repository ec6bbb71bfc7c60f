// Stand-in for an obfuscated reactive library type: a Completable of two steps
// (AND_THEN: one Completable and then the next; FLAT_MAP: a Single whose value a Function maps to the next Completable).
package rx;

import java.util.function.Function;

public final class CompletableThen extends Completable {
    public static final int AND_THEN = 0;
    public static final int FLAT_MAP = 2;

    private final Object first;
    private final Object next;
    private final int kind;

    public CompletableThen(Object first, Object next, int kind) {
        this.first = first;
        this.next = next;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribeActual(CompletableObserver observer) {
        // Both kinds call the downstream onSubscribe twice, once for each step, whereas RxJava's
        // andThen and flatMapCompletable hand it a single Disposable that they swap.
        if (kind == AND_THEN) {
            ((Completable) first).subscribe(new Forward(observer) {
                @Override
                public void onComplete() {
                    ((Completable) next).subscribe(downstream);
                }
            });
            return;
        }
        ((Single) first).subscribe(new SingleObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
                observer.onSubscribe(disposable);
            }

            @Override
            public void b(Object value) {
                Completable then;
                try {
                    then = ((Function<Object, Completable>) next).apply(value);
                } catch (RuntimeException error) {
                    observer.onError(error);
                    return;
                }
                then.subscribe(observer);
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }
        });
    }
}
