// Stand-in for an obfuscated reactive library type: an observer made of onNext, onError and onComplete callbacks.
package W6;

import java.util.function.Consumer;

public final class d_2 {
    public final Consumer<Object> onNext;
    public final Consumer<Object> onError;
    public final S6.a_2 onComplete;

    public d_2(Consumer<Object> onNext, Consumer<Object> onError, S6.a_2 onComplete) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
    }
}
