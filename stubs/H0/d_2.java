// Stand-in for the obfuscated type H0.d_2 that app.dispatch.MultiTaskHandler uses: a state that holds data.
package H0;

public class d_2 extends n0_2 {
    public d_2(int version) {
        super(version);
    }
}
