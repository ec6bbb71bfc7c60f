// Stand-in for an obfuscated reactive library type: a CompletableObserver.
package P6;

public interface b_2 {
    /** onSubscribe */
    void a(Q6.b_2 disposable);

    /** onComplete */
    void c();

    void onError(Throwable error);
}
