package com.allavio.tspl.connect;

import android.content.Context;

/**
 * A TSPL printer over WiFi: the ESC/POS SDK's operator.
 */
public class WiFiOperator extends com.allavio.esc.connect.WiFiOperator implements BaseOperator {
    public WiFiOperator(Context context) {
        super(context);
    }
}
