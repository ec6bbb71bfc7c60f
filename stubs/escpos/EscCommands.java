// Stand-in for the obfuscated ESC/POS command strings that app.dispatch.MultiTaskHandler sends: initialize, cut,
// and initialize with the normal print mode.
package escpos;

public final class EscCommands {
    public static final String INIT = "\u001b@";
    public static final String CUT = "\u001dV\u0001";
    public static final String RESET = "\u001b@\u001b!\u0000";

    private EscCommands() {
    }
}
