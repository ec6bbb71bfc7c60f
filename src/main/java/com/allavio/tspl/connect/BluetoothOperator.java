package com.allavio.tspl.connect;

/**
 * A TSPL printer over Bluetooth: the ESC/POS SDK's operator.
 */
public class BluetoothOperator extends com.allavio.esc.connect.BluetoothOperator implements BaseOperator {
}
