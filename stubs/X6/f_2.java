// Stand-in for an obfuscated reactive library type: a Completable that runs side actions on its source's outcome
// (the consumer on an error, the action on completion; an action that throws fails it).
package X6;

import java.util.function.Consumer;

public final class f_2 extends P6.a_2 {
    private final P6.a_2 source;
    private final Consumer<? super Throwable> onError;
    private final S6.a_2 onComplete;

    public f_2(P6.a_2 source, Consumer<? super Throwable> onError, S6.a_2 onComplete) {
        this.source = source;
        this.onError = onError;
        this.onComplete = onComplete;
    }

    @Override
    protected void subscribeActual(P6.b_2 observer) {
        source.b(new Forward(observer) {
            @Override
            public void c() {
                try {
                    onComplete.run();
                } catch (Throwable error) {
                    downstream.onError(error);
                    return;
                }
                downstream.c();
            }

            @Override
            public void onError(Throwable error) {
                onError.accept(error);
                downstream.onError(error);
            }
        });
    }
}
