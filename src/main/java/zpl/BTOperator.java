/*
 * Adapts a BluetoothOperator to IPort. Only the address form of OpenPort connects, and reads and
 * writes go through only while it reports a connection. The context and log tag passed in are not
 * kept.
 */
package zpl;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.allavio.esc.connect.BluetoothOperator;

/**
 * The printer over Bluetooth classic SPP (RFCOMM), through com.allavio.esc.connect.BluetoothOperator.
 * IsBLEType is not used: every port is SPP.
 */
public class BTOperator implements IPort {
    private final BluetoothOperator port = new BluetoothOperator();

    public BTOperator(Context context, String logTag) {
    }

    @Override
    public void IsBLEType(boolean isBLE) {
    }

    @Override
    public boolean OpenPort(String btAddress) {
        return port.connectBT(btAddress);
    }

    @Override
    public boolean OpenPort(String ip, String port) {
        return false;
    }

    @Override
    public boolean OpenPort(UsbDevice device) {
        return false;
    }

    @Override
    public byte[] ReadData(int ms) {
        return port.isConnect() ? port.readData(ms) : null;
    }

    @Override
    public int WriteData(byte[] data) {
        // Returns data.length when connected and writeData succeeds, 0 for an empty array without
        // calling writeData, otherwise -1.
        return port.isConnect() && (data.length == 0 || port.writeData(data)) ? data.length : -1;
    }

    @Override
    public boolean ClosePort() {
        // Always reports success, whatever the close did.
        port.closeOperator();
        return true;
    }

    @Override
    public void InitPort() {
        // Reads until nothing is waiting.
        while (port.readData(0).length > 0) {
        }
    }
}
