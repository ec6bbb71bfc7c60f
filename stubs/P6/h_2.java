// Stand-in for an obfuscated reactive library type: a SingleObserver.
package P6;

public interface h_2 {
    /** onSubscribe */
    void a(Q6.b_2 disposable);

    /** onSuccess */
    void b(Object value);

    void onError(Throwable error);
}
