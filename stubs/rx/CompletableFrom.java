// Stand-in for an obfuscated reactive library type: a Completable built on one source
// (kind 0: deferred, made by a Callable at subscription; kind 3: the source with its error turned into completion).
package rx;

import java.util.concurrent.Callable;

public final class CompletableFrom extends Completable {
    private final Object source;
    private final int kind;

    public CompletableFrom(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribeActual(CompletableObserver observer) throws Exception {
        if (kind == 0) {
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
