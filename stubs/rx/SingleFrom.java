// Stand-in for an obfuscated reactive library type: a Single from one source
// (kind 0: deferred, made by a Callable at subscription; kind 1: the given value).
package rx;

import java.util.concurrent.Callable;

public final class SingleFrom extends Single {
    private final Object source;
    private final int kind;

    public SingleFrom(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    protected void subscribeActual(SingleObserver observer) throws Exception {
        if (kind == 0) {
            ((Single) ((Callable<?>) source).call()).subscribe(observer);
            return;
        }
        observer.onSubscribe(() -> { });
        observer.b(source);
    }
}
