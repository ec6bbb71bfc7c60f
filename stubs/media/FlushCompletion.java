// Stand-in for the obfuscated task that app.serial.SerialConnection posts after a flush: it ends the flush on the
// callback.
package media;

public final class FlushCompletion implements Runnable {
    private final CodecCallback callback;

    public FlushCompletion(CodecCallback callback, int kind) {
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (callback.lock) {
            if (callback.pendingFlushCount > 0) callback.pendingFlushCount--;
            callback.flushQueues();
        }
    }
}
