// Stand-in for the obfuscated marker that a state holder stores in place of null, as app.dispatch.MultiTaskHandler
// uses it.
package flow;

public final class NullSymbol {
    public static final Object NULL = new Object();

    private NullSymbol() {
    }
}
