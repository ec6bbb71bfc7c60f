// Stand-in for an obfuscated reactive library type: a Completable of two steps
// (kind 0: one Completable and then the next; kind 2: a Single whose value a Function maps to the next Completable).
package X6;

import java.util.function.Function;

public final class b_2 extends P6.a_2 {
    private final Object first;
    private final Object next;
    private final int kind;

    public b_2(Object first, Object next, int kind) {
        this.first = first;
        this.next = next;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribeActual(P6.b_2 observer) {
        if (kind == 0) {
            ((P6.a_2) first).b(new Forward(observer) {
                @Override
                public void c() {
                    ((P6.a_2) next).b(downstream);
                }
            });
            return;
        }
        ((P6.g_2) first).d(new P6.h_2() {
            @Override
            public void a(Q6.b_2 disposable) {
                observer.a(disposable);
            }

            @Override
            public void b(Object value) {
                P6.a_2 then;
                try {
                    then = ((Function<Object, P6.a_2>) next).apply(value);
                } catch (RuntimeException error) {
                    observer.onError(error);
                    return;
                }
                then.b(observer);
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }
        });
    }
}
