/*
 * Printer connection used by PrinterInstance; sendBytes treats a negative write result as failure.
 */
package app.printer;

public interface PrinterPort {
    boolean open();
    int write(byte[] bytes);
    void close();
}
