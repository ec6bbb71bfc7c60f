// Stand-in for the obfuscated type f5.a_2 that app.dispatch.MultiTaskHandler uses: a byte sink of a printer.
package f5;

public class a_2 {
    public void C(int length, byte[] data) {
    }
}
