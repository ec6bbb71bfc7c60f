package zpl.listener;

/**
 * Receives the printer's serial number asked for with ZPLPrinterHelper.getPrinterSN.
 */
public interface PrinterSNListener {
    void getSN(String sn);
}
