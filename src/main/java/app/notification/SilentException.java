package app.notification;

// Skips stack trace capture, so creating it stays cheap.
public final class SilentException extends Throwable {

    /**
     * Final so subclasses cannot turn stack capture back on.
     */
    public SilentException(String message) {
        super(message);
    }

    /**
     * Final so subclasses cannot turn stack capture back on.
     */
    @Override
    public final Throwable fillInStackTrace() {
        return this;
    }
}
