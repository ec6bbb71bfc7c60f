// Stand-in for the obfuscated type H0.o0 that app.dispatch.MultiTaskHandler uses: the state before the first read.
package H0;

public final class o0 extends n0_2 {
    public static final o0 b = new o0();

    private o0() {
        super(-1);
    }
}
