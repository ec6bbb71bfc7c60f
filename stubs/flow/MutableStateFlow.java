// Stand-in for the obfuscated state holder that app.dispatch.MultiTaskHandler updates: a value with compare-and-set.
package flow;

public final class MutableStateFlow {
    private final java.util.concurrent.atomic.AtomicReference<Object> value;

    public MutableStateFlow(Object initial) {
        value = new java.util.concurrent.atomic.AtomicReference<>(initial);
    }

    public Object getValue() {
        return value.get();
    }

    public boolean compareAndSet(Object expected, Object update) {
        return value.compareAndSet(expected, update);
    }
}
