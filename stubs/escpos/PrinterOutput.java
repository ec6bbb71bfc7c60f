// Stand-in for the obfuscated byte sink of a printer that app.dispatch.MultiTaskHandler writes commands to.
package escpos;

public class PrinterOutput {
    public void write(int length, byte[] data) {
    }
}
