// Stand-in for the obfuscated callback of a future that app.dispatch.MultiTaskHandler implements: b takes the result
// (onSuccess, a name MultiTaskHandler shares with the reactive observer it also implements), y the failure.
package futures;

public interface FutureCallback {
    void b(Object result);

    void y(Throwable error);
}
