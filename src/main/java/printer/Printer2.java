package printer;

/**
 * Printer lifecycle contract with start, reset and stop.
 */
public interface Printer2 {
    void start();

    void reset();

    void stop();
}
