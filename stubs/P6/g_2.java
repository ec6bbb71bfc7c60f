// Stand-in for an obfuscated reactive library type: a Single (a source of one value or an error).
package P6;

public abstract class g_2 {
    /** A Single of the given value. */
    public static Z6.a_2 c(Object value) {
        return new Z6.a_2(value, 1);
    }

    /** Subscribes the observer. */
    public final void d(h_2 observer) {
        try {
            subscribeActual(observer);
        } catch (Throwable error) {
            observer.onError(error);
        }
    }

    protected abstract void subscribeActual(h_2 observer) throws Throwable;
}
