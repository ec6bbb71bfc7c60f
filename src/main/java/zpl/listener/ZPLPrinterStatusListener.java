package zpl.listener;

/**
 * Receives one ZPLPrinterHelper.STATUS_* value asked for with getPrinterStatus.
 */
public interface ZPLPrinterStatusListener {
    void onStatus(int status);
}
