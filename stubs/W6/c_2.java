// Stand-in for an obfuscated reactive library type: a CompletableObserver that ignores the outcome.
package W6;

public final class c_2 implements P6.b_2 {
    @Override
    public void a(Q6.b_2 disposable) {
    }

    @Override
    public void c() {
    }

    @Override
    public void onError(Throwable error) {
    }
}
