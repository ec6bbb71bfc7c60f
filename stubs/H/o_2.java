// Stand-in for the obfuscated type H.o_2 that app.dispatch.MultiTaskHandler uses: a thread factory of numbered threads.
package H;

public final class o_2 implements java.util.concurrent.ThreadFactory {
    private final java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();
    private final int kind;

    public o_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Thread newThread(Runnable task) {
        return new Thread(task, "worker-" + kind + "-" + count.incrementAndGet());
    }
}
