package com.allavio.tspl.connect;

import android.content.Context;

/**
 * A TSPL printer over USB: the ESC/POS SDK's operator.
 */
public class USBOperator extends com.allavio.esc.connect.USBOperator implements BaseOperator {
    public USBOperator(Context context) {
        super(context);
    }
}
