// Stand-in for an obfuscated reactive library type: a blocking observer that a caller awaits as a latch.
package rx;

import java.util.concurrent.CountDownLatch;

public final class BlockingCompletableObserver extends CountDownLatch implements CompletableObserver {
    /** Set when the waiter gave up. */
    public volatile boolean cancelled;
    public volatile Disposable upstream;
    /** The error, if the source failed. */
    public volatile Throwable error;

    public BlockingCompletableObserver() {
        super(1);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        upstream = disposable;
        if (cancelled) {
            disposable.dispose();
        }
    }

    @Override
    public void onComplete() {
        countDown();
    }

    @Override
    public void onError(Throwable error) {
        this.error = error;
        countDown();
    }
}
