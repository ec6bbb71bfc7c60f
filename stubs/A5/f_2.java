// Stand-in for the obfuscated type A5.f_2 that app.dispatch.MultiTaskHandler uses: an error with a code.
package A5;

public final class f_2 extends RuntimeException {
    public final int code;

    public f_2(int code, byte unused) {
        super("error " + code);
        this.code = code;
    }
}
