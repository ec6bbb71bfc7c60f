package functions;

/** A deferred action whose value the caller takes as Object. */
public interface PrinterAction {
    Object invoke();
}
