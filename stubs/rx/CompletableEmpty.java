// Stand-in for an obfuscated reactive library type: the Completable that is already complete.
package rx;

public final class CompletableEmpty extends Completable {
    public static final CompletableEmpty INSTANCE = new CompletableEmpty();

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        observer.onSubscribe(() -> { });
        observer.onComplete();
    }
}
