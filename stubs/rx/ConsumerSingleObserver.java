// Stand-in for an obfuscated reactive library type: a SingleObserver made of a value consumer and an error consumer.
package rx;

import java.util.function.Consumer;

public final class ConsumerSingleObserver implements SingleObserver {
    private final Consumer<Object> onSuccess;
    private final Consumer<? super Throwable> onError;

    @SuppressWarnings("unchecked")
    public ConsumerSingleObserver(Consumer<?> onSuccess, Consumer<? super Throwable> onError) {
        this.onSuccess = (Consumer<Object>) onSuccess;
        this.onError = onError;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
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
