// Stand-in for the obfuscated type N.K_2 that app.dispatch.MultiTaskHandler uses: a camera presence provider (state the presence update reads and writes).
package N;

public class K_2 {
    public interface Factory {
        java.util.List<Object> a(java.util.List<?> ids);

        void d(java.util.List<?> ids);

        Iterable<?> b();
    }

    public interface Repository {
        Object c();

        void a(java.util.List<?> ids);
    }

    public interface Validator {
        boolean e(Object cameras, java.util.Set<?> removed);
    }

    public final java.util.concurrent.atomic.AtomicBoolean l = new java.util.concurrent.atomic.AtomicBoolean();
    public Object h;
    public FactoryHolder f;
    public Repository g;
    public Validator i;
    public Object k = new java.util.ArrayList<Object>();
    public final Object d = new Object();
    public java.util.concurrent.Future<?> e;
    public final java.util.concurrent.CopyOnWriteArrayList<k0_2> m = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A camera factory and the flag that it is closed. */
    public abstract static class FactoryHolder implements Factory {
        public Object j = new java.util.concurrent.atomic.AtomicBoolean();
    }

    public void a(Object cameraId) {
    }

    public void b(java.util.Set<?> added, java.util.Set<?> removed) {
    }

    public void c(Object cameraId) {
    }
}
