// Stand-in for the obfuscated type S.c_2 that app.dispatch.MultiTaskHandler uses: a callback of a future.
package S;

public interface c_2 {
    void b(Object result);

    void y(Throwable error);
}
