// Stand-in for an obfuscated reactive library type: a Single from one source
// (DEFER: made by a Callable at subscription; JUST: the given value).
package rx;

import java.util.concurrent.Callable;

public final class SingleFrom extends Single {
    public static final int DEFER = 0;
    public static final int JUST = 1;

    private final Object source;
    private final int kind;

    public SingleFrom(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    protected void subscribeActual(SingleObserver observer) throws Exception {
        if (kind == DEFER) {
            ((Single) ((Callable<?>) source).call()).subscribe(observer);
            return;
        }
        observer.onSubscribe(() -> { });
        observer.b(source);
    }
}
