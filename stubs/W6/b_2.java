// Stand-in for an obfuscated reactive library type: a SingleObserver made of a value consumer and an error consumer.
package W6;

import java.util.function.Consumer;

public final class b_2 implements P6.h_2 {
    private final Consumer<Object> onSuccess;
    private final Consumer<? super Throwable> onError;

    @SuppressWarnings("unchecked")
    public b_2(Consumer<?> onSuccess, Consumer<? super Throwable> onError, int kind) {
        this.onSuccess = (Consumer<Object>) onSuccess;
        this.onError = onError;
    }

    @Override
    public void a(Q6.b_2 disposable) {
    }

    @Override
    public void b(Object value) {
        try {
            onSuccess.accept(value);
        } catch (RuntimeException error) {
            onError.accept(error);
        }
    }

    @Override
    public void onError(Throwable error) {
        onError.accept(error);
    }
}
