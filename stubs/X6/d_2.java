// Stand-in for an obfuscated reactive library type: the Completable that is already complete.
package X6;

public final class d_2 extends P6.a_2 {
    public static final d_2 a = new d_2();

    @Override
    protected void subscribeActual(P6.b_2 observer) {
        observer.a(() -> { });
        observer.c();
    }
}
