// Stand-in for an obfuscated reactive library type: a Completable (a source that completes or fails once).
package rx;

import java.util.function.Consumer;

public abstract class Completable {
    public final void subscribe(CompletableObserver observer) {
        try {
            subscribeActual(observer);
        } catch (Throwable error) {
            observer.onError(error);
        }
    }

    /** Subscribes with an action for completion and a consumer for the error. */
    public final void subscribe(Action onComplete, Consumer<? super Throwable> onError) {
        subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onComplete() {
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

    protected abstract void subscribeActual(CompletableObserver observer) throws Throwable;

    /** An observer that hands the outcome on to downstream. */
    protected static class Forward implements CompletableObserver {
        protected final CompletableObserver downstream;

        protected Forward(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            downstream.onSubscribe(disposable);
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable error) {
            downstream.onError(error);
        }
    }
}
