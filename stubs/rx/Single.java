// Stand-in for an obfuscated reactive library type: a Single (a source of one value or an error).
package rx;

public abstract class Single {
    /** A Single of the given value. */
    public static SingleFrom just(Object value) {
        return new SingleFrom(value, SingleFrom.JUST);
    }

    public final void subscribe(SingleObserver observer) {
        try {
            subscribeActual(observer);
        } catch (Throwable error) {
            observer.onError(error);
        }
    }

    protected abstract void subscribeActual(SingleObserver observer) throws Throwable;
}
