// Stand-in for the obfuscated type H0.f0_2 that app.dispatch.MultiTaskHandler uses: a state after a failed read.
package H0;

public class f0_2 extends n0_2 {
    public f0_2(int version) {
        super(version);
    }
}
