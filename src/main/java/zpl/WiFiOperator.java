/*
 * Holds one TCP socket and its two streams for the printer. OpenPort connects with a timeout of
 * 5000 ms by default, which SetConnectTimeout can change for later opens. ReadData waits a bounded
 * time for one chunk, WriteData writes and flushes, and ClosePort drops everything. Only the ip
 * and port form of OpenPort connects.
 */
package zpl;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * The printer over TCP ("WiFi,host,port").
 */
public class WiFiOperator implements IPort {
    private final String logTag;
    private int connectTimeout = 5000;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public WiFiOperator(Context context, String logTag) {
        this.logTag = logTag;
    }

    public void SetConnectTimeout(int timeout) {
        connectTimeout = timeout;
    }

    @Override
    public void IsBLEType(boolean isBLE) {
    }

    @Override
    public boolean OpenPort(String btAddress) {
        return false;
    }

    @Override
    public boolean OpenPort(String ip, String port) {
        try {
            socket = new Socket();
            // The port text is trimmed and parsed; a non-number or out-of-range port throws a
            // RuntimeException, handled like a failed connect.
            socket.connect(new InetSocketAddress(ip, Integer.parseInt(port.trim())), connectTimeout);
            input = socket.getInputStream();
            output = socket.getOutputStream();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(logTag, "WiFi " + ip + ":" + port + " not opened: " + e);
            ClosePort();
            return false;
        }
    }

    @Override
    public boolean OpenPort(UsbDevice device) {
        return false;
    }

    @Override
    public byte[] ReadData(int ms) {
        Socket current = socket;
        InputStream in = input;
        if (current == null || in == null) {
            return null;
        }
        try {
            // setSoTimeout treats 0 as waiting forever, so ms is raised to at least 1.
            current.setSoTimeout(Math.max(1, ms));
            byte[] buffer = new byte[4096];
            int read = in.read(buffer);
            // Returns at most 4096 bytes a call; -1 means the peer closed the stream, reported as
            // null like an unreadable port.
            return read < 0 ? null : Arrays.copyOf(buffer, read);
        } catch (SocketTimeoutException e) {
            // No byte within the wait is not an error: it gives an empty array.
            return new byte[0];
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public int WriteData(byte[] data) {
        OutputStream out = output;
        if (out == null) {
            return -1;
        }
        try {
            out.write(data);
            out.flush();
            return data.length;
        } catch (IOException e) {
            Log.e(logTag, "WiFi write failed: " + e);
            return -1;
        }
    }

    @Override
    public boolean ClosePort() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        input = null;
        output = null;
        // Always true; close errors are ignored and all three fields are cleared.
        return true;
    }

    @Override
    public void InitPort() {
        try {
            if (input != null) {
                // Skips only bytes already buffered, without waiting for more in flight.
                input.skip(input.available());
            }
        } catch (IOException ignored) {
        }
    }
}
