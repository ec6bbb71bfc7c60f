// Stand-in for the obfuscated type i7.y_2 that app.dispatch.MultiTaskHandler uses: the difference of two sets.
package i7;

public final class y_2 {
    private y_2() {
    }

    public static java.util.Set<Object> a(java.util.Set<?> from, java.util.Set<?> without) {
        java.util.Set<Object> result = new java.util.LinkedHashSet<>(from);
        result.removeAll(without);
        return result;
    }
}
