// Stand-in for the obfuscated type t3.k_2 that app.dispatch.MultiTaskHandler uses: a printer command sink (three commands).
package t3;

public interface k_2 {
    void o();

    void reset();

    void t();
}
