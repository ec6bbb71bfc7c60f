// Stand-in for an obfuscated reactive library type: a Single built on another
// (kind 0: subscribed once a Completable completes; kind 2: flat-mapped by a Function to a Single; kind 3: mapped).
package Z6;

import java.util.function.Function;

public final class b_2 extends P6.g_2 {
    private final Object source;
    private final Object other;
    private final int kind;

    public b_2(Object source, Object other, int kind) {
        this.source = source;
        this.other = other;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subscribeActual(P6.h_2 observer) {
        if (kind == 0) {
            ((P6.a_2) other).b(new P6.b_2() {
                @Override
                public void a(Q6.b_2 disposable) {
                    observer.a(disposable);
                }

                @Override
                public void c() {
                    ((P6.g_2) source).d(observer);
                }

                @Override
                public void onError(Throwable error) {
                    observer.onError(error);
                }
            });
            return;
        }
        ((P6.g_2) source).d(new P6.h_2() {
            @Override
            public void a(Q6.b_2 disposable) {
                observer.a(disposable);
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
                if (kind == 2) {
                    ((P6.g_2) mapped).d(observer);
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
