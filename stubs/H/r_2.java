// Stand-in for the obfuscated type H.r_2 that app.dispatch.MultiTaskHandler uses: a camera identifier.
package H;

public interface r_2 {
    Object a();
}
