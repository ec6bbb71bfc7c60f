/*
 * Connects to host and port over TCP with a 5000 ms connect timeout, then writes each byte array
 * straight to the socket and flushes it. A failed open or a close leaves socket and output null,
 * so write returns -1 until open succeeds again.
 */
package net;

import app.printer.PrinterPort;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP printer port of the printer SDK (app.printer.PrinterInstance.getWifiInstance). open() tells
 * the handler, when there is one, 101 when connected and 102 when not.
 */
public final class NetworkPort implements PrinterPort {
    public String host;
    public int port;
    public Handler handler;
    public int portType;
    private Socket socket;
    private OutputStream output;

    @Override
    public boolean open() {
        boolean opened;
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            output = socket.getOutputStream();
            opened = true;
        } catch (IOException | RuntimeException e) {
            // Releases a half-made socket so write sees no stream.
            close();
            opened = false;
        }
        if (handler != null) {
            handler.sendEmptyMessage(opened ? 101 : 102);
        }
        return opened;
    }

    @Override
    public int write(byte[] bytes) {
        if (output == null) {
            return -1;
        }
        try {
            output.write(bytes);
            output.flush();
            // OutputStream.write sends the whole array or throws, so success reports the full
            // length.
            return bytes.length;
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
        output = null;
    }
}
