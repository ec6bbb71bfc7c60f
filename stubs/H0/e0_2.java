// Stand-in for the obfuscated type H0.e0_2 that app.dispatch.MultiTaskHandler uses: a state the cache must never hold.
package H0;

public class e0_2 extends n0_2 {
    public e0_2(int version) {
        super(version);
    }
}
