// Stand-in for an obfuscated reactive library type: an observer made of onNext, onError and onComplete callbacks.
package rx;

import java.util.function.Consumer;

public final class LambdaObserver {
    public final Consumer<Object> onNext;
    public final Consumer<Object> onError;
    public final Action onComplete;

    public LambdaObserver(Consumer<Object> onNext, Consumer<Object> onError, Action onComplete) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
    }
}
