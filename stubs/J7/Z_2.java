// Stand-in for the obfuscated type J7.Z_2 that app.dispatch.MultiTaskHandler uses: a state holder with compare-and-set.
package J7;

public final class Z_2 {
    private final java.util.concurrent.atomic.AtomicReference<Object> value;

    public Z_2(Object initial) {
        value = new java.util.concurrent.atomic.AtomicReference<>(initial);
    }

    public Object h() {
        return value.get();
    }

    public boolean j(Object expected, Object update) {
        return value.compareAndSet(expected, update);
    }
}
