// Stand-in for the obfuscated type f5.a_2 that app.dispatch.MultiTaskHandler uses: a byte sink of a printer; keeps what it is sent.
package f5;

public class a_2 {
    public final java.io.ByteArrayOutputStream written = new java.io.ByteArrayOutputStream();

    public void C(int length, byte[] data) {
        written.write(data, 0, length);
    }
}
