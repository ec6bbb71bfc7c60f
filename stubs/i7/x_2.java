// Stand-in for the obfuscated type i7.x_2 that app.dispatch.MultiTaskHandler uses: a list read backwards.
package i7;

public final class x_2 {
    private final java.util.List<?> list;

    public x_2(java.util.List<?> list) {
        this.list = list;
    }

    public w_2 iterator() {
        return new w_2(list.listIterator(list.size()));
    }
}
