// Stand-in for the library cache that app.config uses (outside code): a least-recently-used map of a fixed capacity.
package common;

public final class Cache extends java.util.LinkedHashMap<Object, Object> {
    private final int capacity;

    public Cache(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(java.util.Map.Entry<Object, Object> eldest) {
        return size() > capacity;
    }
}
