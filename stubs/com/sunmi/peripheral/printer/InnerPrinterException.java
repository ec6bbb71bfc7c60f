// Stand-in for the Sunmi printer library's InnerPrinterException: a failure to bind or unbind the printer service.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
