/*
 * Connects to one paired device over an RFCOMM socket and keeps the socket and its two streams as
 * the only state. connectBT must succeed before readData or writeData do anything, since both
 * check their stream first. closeOperator clears all three fields together, so isConnect, readData
 * and writeData all see a closed operator afterwards.
 */
package com.allavio.esc.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbDevice;

import com.allavio.esc.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * A Bluetooth printer on the serial port profile (RFCOMM). The device must be paired; the app
 * needs the Bluetooth connect permission.
 */
public class BluetoothOperator implements BaseOperator {
    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    @Override
    public boolean connectBT(String bluetoothAddress) {
        // Drops any earlier socket first, so calling connectBT again replaces the old connection
        // instead of leaving it open.
        closeOperator();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                Log.e("connectBT error->no Bluetooth adapter");
                return false;
            }
            // Discovery is cancelled because a running device scan slows down or disturbs the
            // socket connect.
            adapter.cancelDiscovery();
            socket = adapter.getRemoteDevice(bluetoothAddress).createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
            socket.connect();
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("connectBT error->" + e.getMessage());
            // Clears the half-made socket so isConnect reports false after a failed connect.
            closeOperator();
            return false;
        }
    }

    @Override
    public boolean connectUSB(UsbDevice device) {
        return false;
    }

    @Override
    public boolean connectWifi(String host, int port) {
        return false;
    }

    @Override
    public boolean connectSerial(String deviceName, int baudrate) {
        return false;
    }

    @Override
    public boolean isConnect() {
        return socket != null && socket.isConnected();
    }

    @Override
    public boolean closeOperator() {
        boolean closed = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e("closeOperator:error->" + e.getMessage());
            closed = false;
        }
        // The fields are cleared even when close threw, so the operator still counts as closed.
        socket = null;
        inputStream = null;
        outputStream = null;
        return closed;
    }

    @Override
    public byte[] readData(long overtime) {
        // Checks for data about every 10 ms until the deadline; with overtime 100 that is roughly
        // ten checks before an empty array is returned.
        long end = System.currentTimeMillis() + overtime;
        try {
            while (inputStream != null) {
                int available = inputStream.available();
                if (available > 0) {
                    byte[] buffer = new byte[available];
                    // read may return fewer bytes than available, or -1 at end of stream; copyOf
                    // trims to the count read, and -1 gives an empty array.
                    return Arrays.copyOf(buffer, Math.max(inputStream.read(buffer), 0));
                }
                if (System.currentTimeMillis() >= end) {
                    break;
                }
                Thread.sleep(10);
            }
        } catch (IOException | InterruptedException e) {
            Log.e("readData error->" + e.getMessage());
        }
        return new byte[0];
    }

    @Override
    public boolean writeData(byte[] data) {
        if (outputStream == null || data == null || data.length == 0) {
            return false;
        }
        try {
            outputStream.write(data);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Log.e("WriteData --> error " + e.getMessage());
            return false;
        }
    }
}
