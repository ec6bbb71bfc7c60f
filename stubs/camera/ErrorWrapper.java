// Stand-in for the obfuscated state value that carries an error, as app.serial.SerialConnection reads it.
package camera;

public class ErrorWrapper {
    public final Throwable error;

    public ErrorWrapper(Throwable error) {
        this.error = error;
    }
}
