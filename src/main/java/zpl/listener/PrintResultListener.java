package zpl.listener;

/**
 * Receives the printer's print-result records: labels printed and the error code (0 none).
 */
public interface PrintResultListener {
    void onResult(int printCount, int errorCode);
}
