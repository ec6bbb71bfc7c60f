// Stand-in for the obfuscated type B1.l_2 that app.serial.SerialConnection uses: a listener of rendered frames.
package B1;

public interface l_2 {
    void a(Object adapter, long presentationTimeUs, long nanoTime);
}
