// Stand-in for the obfuscated type i7.t_2 that app.dispatch.MultiTaskHandler uses: the empty set.
package i7;

public final class t_2 {
    public static final java.util.Set<Object> a = java.util.Collections.emptySet();

    private t_2() {
    }
}
