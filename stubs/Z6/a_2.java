// Stand-in for an obfuscated reactive library type: a Single from one source
// (kind 0: deferred, made by a Callable at subscription; kind 1: the given value).
package Z6;

import java.util.concurrent.Callable;

public final class a_2 extends P6.g_2 {
    private final Object source;
    private final int kind;

    public a_2(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    protected void subscribeActual(P6.h_2 observer) throws Exception {
        if (kind == 0) {
            ((P6.g_2) ((Callable<?>) source).call()).d(observer);
            return;
        }
        observer.a(() -> { });
        observer.b(source);
    }
}
