// Stand-in for an obfuscated reactive library type: a Completable (a source that completes or fails once).
package P6;

import java.util.function.Consumer;

public abstract class a_2 {
    /** Subscribes the observer. */
    public final void b(b_2 observer) {
        try {
            subscribeActual(observer);
        } catch (Throwable error) {
            observer.onError(error);
        }
    }

    /** Subscribes with an action for completion and a consumer for the error. */
    public final void d(S6.a_2 onComplete, Consumer<? super Throwable> onError) {
        b(new b_2() {
            @Override
            public void a(Q6.b_2 disposable) {
            }

            @Override
            public void c() {
                try {
                    onComplete.run();
                } catch (Throwable error) {
                    onError.accept(error);
                }
            }

            @Override
            public void onError(Throwable error) {
                onError.accept(error);
            }
        });
    }

    protected abstract void subscribeActual(b_2 observer) throws Throwable;

    /** An observer that hands the outcome on to downstream. */
    protected static class Forward implements b_2 {
        protected final b_2 downstream;

        protected Forward(b_2 downstream) {
            this.downstream = downstream;
        }

        @Override
        public void a(Q6.b_2 disposable) {
            downstream.a(disposable);
        }

        @Override
        public void c() {
            downstream.c();
        }

        @Override
        public void onError(Throwable error) {
            downstream.onError(error);
        }
    }
}
