// Stand-in for the obfuscated type i7.k_2 that app.dispatch.MultiTaskHandler uses: copies to a list or a set.
package i7;

public final class k_2 {
    private k_2() {
    }

    public static java.util.List<Object> F(Iterable<?> items) {
        java.util.List<Object> list = new java.util.ArrayList<>();
        for (Object item : items) list.add(item);
        return list;
    }

    public static java.util.Set<Object> J(Iterable<?> items) {
        java.util.Set<Object> set = new java.util.LinkedHashSet<>();
        for (Object item : items) set.add(item);
        return set;
    }
}
