// Stand-in for the collection helper that app.dispatch.MultiTaskHandler sizes its lists with: the size of a
// collection, or 10 for any other iterable.
package collections;

public final class Iterables {
    private Iterables() {
    }

    public static int collectionSizeOrDefault(Iterable<?> items) {
        return items instanceof java.util.Collection ? ((java.util.Collection<?>) items).size() : 10;
    }
}
