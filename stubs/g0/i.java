// Stand-in for the obfuscated type g0.i that app.dispatch.MultiTaskHandler uses: a completer of a future (the result is not kept).
package g0;

public final class i {
    public void a(Object value) {
    }

    public void c(Throwable error) {
    }
}
