// Stand-in for an obfuscated reactive library type: a SingleObserver. Its onSuccess keeps the short name b, which
// app.dispatch.MultiTaskHandler's b answers for this and for other callback types at once.
package rx;

public interface SingleObserver {
    void onSubscribe(Disposable disposable);

    /** onSuccess */
    void b(Object value);

    void onError(Throwable error);
}
