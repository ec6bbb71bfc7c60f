// Stand-in for the obfuscated type B.m0_2 that app.dispatch.MultiTaskHandler uses: a request that may be released.
package B;

public class m0_2 {
    public boolean b;
}
