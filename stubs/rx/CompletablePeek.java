// Stand-in for an obfuscated reactive library type: a Completable that runs side actions on its source's outcome
// (the consumer on an error, the action on completion; an action that throws fails it).
package rx;

import java.util.function.Consumer;

public final class CompletablePeek extends Completable {
    private final Completable source;
    private final Consumer<? super Throwable> onError;
    private final Action onComplete;

    public CompletablePeek(Completable source, Consumer<? super Throwable> onError, Action onComplete) {
        this.source = source;
        this.onError = onError;
        this.onComplete = onComplete;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        source.subscribe(new Forward(observer) {
            @Override
            public void onComplete() {
                try {
                    onComplete.run();
                } catch (Throwable error) {
                    downstream.onError(error);
                    return;
                }
                downstream.onComplete();
            }

            @Override
            public void onError(Throwable error) {
                onError.accept(error);
                downstream.onError(error);
            }
        });
    }
}
