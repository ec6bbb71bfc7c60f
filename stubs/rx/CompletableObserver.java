// Stand-in for an obfuscated reactive library type: a CompletableObserver.
package rx;

public interface CompletableObserver {
    void onSubscribe(Disposable disposable);

    void onComplete();

    void onError(Throwable error);
}
