package zpl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The printer over Bluetooth: classic SPP (RFCOMM), or BLE when IsBLEType(true) was set, writing to
 * the first writable characteristic and reading the first notifying one. What arrives waits in a
 * queue for ReadData.
 */
public class BTOperator implements IPort {
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final String logTag;
    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
    private final Semaphore gattStep = new Semaphore(0);
    private boolean ble;
    private BluetoothSocket socket;
    private OutputStream output;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;

    public BTOperator(Context context, String logTag) {
        this.context = context;
        this.logTag = logTag;
    }

    @Override
    public void IsBLEType(boolean isBLE) {
        ble = isBLE;
    }

    @Override
    public boolean OpenPort(String btAddress) {
        try {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
            return ble ? openGatt(device) : openSpp(device);
        } catch (Exception e) {
            Log.e(logTag, "Bluetooth " + btAddress + " not opened: " + e);
            ClosePort();
            return false;
        }
    }

    private boolean openSpp(BluetoothDevice device) throws Exception {
        socket = device.createRfcommSocketToServiceRecord(SPP);
        socket.connect();
        output = socket.getOutputStream();
        InputStream input = socket.getInputStream();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[1024];
            try {
                for (int read; (read = input.read(buffer)) >= 0; ) {
                    received.add(Arrays.copyOf(buffer, read));
                }
            } catch (Exception ignored) {
                // the socket was closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private boolean openGatt(BluetoothDevice device) throws InterruptedException {
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else {
                    gattStep.release();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                gattStep.release();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                gattStep.release();
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                gattStep.release();
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                received.add(c.getValue());
            }
        });
        if (gatt == null || !gattStep.tryAcquire(10, TimeUnit.SECONDS)) {
            return false;
        }
        for (BluetoothGattService service : gatt.getServices()) {
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int properties = c.getProperties();
                if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writeCharacteristic = c;
                } else if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        && gatt.setCharacteristicNotification(c, true) && c.getDescriptor(CLIENT_CONFIG) != null) {
                    c.getDescriptor(CLIENT_CONFIG).setValue(new byte[]{1, 0});
                    if (gatt.writeDescriptor(c.getDescriptor(CLIENT_CONFIG))) {
                        gattStep.tryAcquire(5, TimeUnit.SECONDS);
                    }
                }
            }
        }
        return writeCharacteristic != null;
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
        if (output == null && writeCharacteristic == null) {
            return null;
        }
        try {
            byte[] data = received.poll(Math.max(1, ms), TimeUnit.MILLISECONDS);
            return data == null ? new byte[0] : data;
        } catch (InterruptedException e) {
            return null;
        }
    }

    @Override
    public int WriteData(byte[] data) {
        try {
            if (output != null) {
                output.write(data);
                output.flush();
                return data.length;
            }
            if (writeCharacteristic == null) {
                return -1;
            }
            // 20 bytes a write: the payload of the smallest BLE packet
            for (int off = 0; off < data.length; off += 20) {
                writeCharacteristic.setValue(Arrays.copyOfRange(data, off, Math.min(data.length, off + 20)));
                if (!gatt.writeCharacteristic(writeCharacteristic) || !gattStep.tryAcquire(5, TimeUnit.SECONDS)) {
                    return -1;
                }
            }
            return data.length;
        } catch (Exception e) {
            Log.e(logTag, "Bluetooth write failed: " + e);
            return -1;
        }
    }

    @Override
    public boolean ClosePort() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (gatt != null) {
                gatt.close();
            }
        } catch (Exception ignored) {
        }
        socket = null;
        output = null;
        gatt = null;
        writeCharacteristic = null;
        return true;
    }

    @Override
    public void InitPort() {
        received.clear();
    }
}
