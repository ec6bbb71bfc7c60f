// Stand-in for the obfuscated type b1.o_2 that app.serial.SerialConnection uses: the task posted after a flush: it ends the flush on the callback.
package b1;

public final class o_2 implements Runnable {
    private final o1.e_2 callback;

    public o_2(o1.e_2 callback, int kind) {
        this.callback = callback;
    }

    @Override
    public void run() {
        synchronized (callback.a) {
            if (callback.l > 0) callback.l--;
            callback.a();
        }
    }
}
