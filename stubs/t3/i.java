// Stand-in for the obfuscated type t3.i that app.dispatch.MultiTaskHandler uses: a check that rethrows a pending error.
package t3;

public interface i {
    void c();
}
