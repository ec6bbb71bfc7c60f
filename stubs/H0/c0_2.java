// Stand-in for the obfuscated type H0.c0_2 that app.dispatch.MultiTaskHandler uses: a final state.
package H0;

public class c0_2 extends n0_2 {
    public c0_2(int version) {
        super(version);
    }
}
