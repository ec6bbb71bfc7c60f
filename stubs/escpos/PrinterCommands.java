// Stand-in for the obfuscated printer command type that app.dispatch.MultiTaskHandler implements: three commands.
package escpos;

public interface PrinterCommands {
    void initialize();

    void reset();

    void cut();
}
