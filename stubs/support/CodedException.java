// Stand-in for an obfuscated type that app.dispatch.MultiTaskHandler uses: an error with a code.
package support;

public final class CodedException extends RuntimeException {
    public final int code;

    public CodedException(int code, byte unused) {
        super("error " + code);
        this.code = code;
    }
}
