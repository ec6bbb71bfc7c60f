// Stand-in for the obfuscated type H0.n0_2 that app.dispatch.MultiTaskHandler uses: a store state with a version.
package H0;

public class n0_2 {
    public final int a;

    public n0_2(int version) {
        this.a = version;
    }
}
