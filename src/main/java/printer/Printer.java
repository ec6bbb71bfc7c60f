package printer;

/**
 * Printer lifecycle contract with start, reset and stop.
 */
public interface Printer {
    void start();

    void reset();

    void stop();
}
