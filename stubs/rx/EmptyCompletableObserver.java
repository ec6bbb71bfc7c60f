// Stand-in for an obfuscated reactive library type: a CompletableObserver that ignores the outcome.
package rx;

public final class EmptyCompletableObserver implements CompletableObserver {
    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable error) {
    }
}
