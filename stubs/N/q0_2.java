// Stand-in for the obfuscated observer type N.q0_2 (used by app.serial and app.dispatch): takes values and errors.
package N;

public interface q0_2 {
    void p(Object value);

    void onError(Throwable error);
}
