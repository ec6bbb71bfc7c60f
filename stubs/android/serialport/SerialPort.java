// Stand-in for the iMin printer SDK's serial port (a device, native in the SDK): opens the device file for writing and reading;
// the baud rate is the device's, not set here.
package android.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SerialPort {
    private final OutputStream outputStream;
    private final InputStream inputStream;

    public SerialPort(File device, int baudRate) throws IOException {
        if (!device.canWrite()) throw new SecurityException("No write access to " + device);
        outputStream = new FileOutputStream(device);
        inputStream = new FileInputStream(device);
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void close() {
        try {
            outputStream.close();
            inputStream.close();
        } catch (IOException ignored) {
            // Closing a device file that is already gone leaves nothing to release.
        }
    }
}
