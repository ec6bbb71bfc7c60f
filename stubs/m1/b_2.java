// Stand-in for the obfuscated type m1.b_2 that app.serial.SerialConnection uses: a task run under the codec callback's lock; kind 1 wraps another such task.
package m1;

public class b_2 implements Runnable {
    private final b_2 inner;

    public b_2(app.serial.SerialConnection connection, b_2 inner, int kind) {
        this.inner = inner;
    }

    @Override
    public void run() {
        if (inner != null) inner.run();
    }
}
