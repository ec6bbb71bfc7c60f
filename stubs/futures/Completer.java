// Stand-in for the obfuscated completer of a future that app.dispatch.MultiTaskHandler uses (the result is not kept).
package futures;

public final class Completer {
    public void set(Object value) {
    }

    public void setException(Throwable error) {
    }
}
