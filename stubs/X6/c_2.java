// Stand-in for an obfuscated reactive library type: a Completable built on one source
// (kind 0: deferred, made by a Callable at subscription; kind 3: the source with its error turned into completion).
package X6;

import java.util.concurrent.Callable;

public final class c_2 extends P6.a_2 {
    private final Object source;
    private final int kind;

    public c_2(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribeActual(P6.b_2 observer) throws Exception {
        if (kind == 0) {
            ((Callable<P6.a_2>) source).call().b(observer);
            return;
        }
        ((P6.a_2) source).b(new Forward(observer) {
            @Override
            public void onError(Throwable error) {
                downstream.c();
            }
        });
    }
}
