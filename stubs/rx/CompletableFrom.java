// Stand-in for an obfuscated reactive library type: a Completable built on one source
// (DEFER: made by a Callable at subscription; ON_ERROR_COMPLETE: the source with its error turned into completion).
package rx;

import java.util.concurrent.Callable;

public final class CompletableFrom extends Completable {
    public static final int DEFER = 0;
    public static final int ON_ERROR_COMPLETE = 3;

    private final Object source;
    private final int kind;

    public CompletableFrom(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribeActual(CompletableObserver observer) throws Exception {
        if (kind == DEFER) {
            ((Callable<Completable>) source).call().subscribe(observer);
            return;
        }
        ((Completable) source).subscribe(new Forward(observer) {
            @Override
            public void onError(Throwable error) {
                downstream.onComplete();
            }
        });
    }
}
