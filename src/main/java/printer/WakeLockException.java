package printer;

public final class WakeLockException extends Exception {
    public WakeLockException() {
        super("wakelock requires a foreground activity");
    }

    /**
     * The code argument is ignored, so the message stays null.
     */
    public WakeLockException(int code) {}

    public WakeLockException(String message) {
        super(message);
    }
}
