// Stand-in for the obfuscated type M3.b_2 that app.dispatch.MultiTaskHandler uses: a callback binder that completes a task source.
package M3;

public final class b_2 extends android.os.Binder {
    public final d4.k_2 source;

    public b_2(int kind, d4.k_2 source) {
        this.source = source;
    }
}
