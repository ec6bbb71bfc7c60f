// Stand-in for the obfuscated task that app.serial.SerialConnection runs under the codec callback's lock; kind 1
// wraps another such task.
package media;

public class CodecTask implements Runnable {
    private final CodecTask inner;

    public CodecTask(app.serial.SerialConnection connection, CodecTask inner, int kind) {
        this.inner = inner;
    }

    @Override
    public void run() {
        if (inner != null) inner.run();
    }
}
