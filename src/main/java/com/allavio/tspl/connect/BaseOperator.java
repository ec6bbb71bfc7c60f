package com.allavio.tspl.connect;

/**
 * The connection a PrinterTSPL writes to and reads from. The operators of this package are the
 * ESC/POS SDK's (com.allavio.esc.connect), which have these methods.
 */
public interface BaseOperator {
    boolean isConnect();

    boolean closeOperator();

    /**
     * Waits up to timeout ms for bytes from the printer; an empty array when none came.
     */
    byte[] readData(long timeout);

    boolean writeData(byte[] data);
}
