// Stand-in for the obfuscated thread factory that app.dispatch.MultiTaskHandler's default pool uses: numbered
// threads.
package threads;

public final class NumberedThreadFactory implements java.util.concurrent.ThreadFactory {
    private final java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();
    private final int kind;

    public NumberedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable task) {
        return new Thread(task, "worker-" + kind + "-" + count.incrementAndGet());
    }
}
