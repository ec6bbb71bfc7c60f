// Stand-in for the obfuscated type i7.m_2 that app.dispatch.MultiTaskHandler uses: the size of a collection, or 10.
package i7;

public final class m_2 {
    private m_2() {
    }

    public static int j(Iterable<?> items) {
        return items instanceof java.util.Collection ? ((java.util.Collection<?>) items).size() : 10;
    }
}
