// Stand-in for an obfuscated reactive library type: a blocking observer that a caller awaits as a latch.
package W6;

import java.util.concurrent.CountDownLatch;

public final class a_2 extends CountDownLatch implements P6.b_2 {
    /** Set when the waiter gave up. */
    public volatile boolean d;
    /** The upstream subscription. */
    public volatile Q6.b_2 c;
    /** The error, if the source failed. */
    public volatile Throwable b;

    public a_2(int kind) {
        super(1);
    }

    @Override
    public void a(Q6.b_2 disposable) {
        c = disposable;
        if (d) {
            disposable.dispose();
        }
    }

    @Override
    public void c() {
        countDown();
    }

    @Override
    public void onError(Throwable error) {
        b = error;
        countDown();
    }
}
