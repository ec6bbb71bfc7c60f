// Stand-in for the obfuscated type i7.s_2 that app.dispatch.MultiTaskHandler uses: the empty list.
package i7;

public final class s_2 {
    public static final java.util.List<Object> a = java.util.Collections.emptyList();

    private s_2() {
    }
}
