// Stand-in for android_serialport_api.SerialPort, a serial-port JNI library: opens the device file for writing.
// A setting may point a device at another file, e.g. a pseudo-terminal:
// -Dandroid_serialport_api./dev/ttyS1=/tmp/citaq (a system property named after the device path).
package android_serialport_api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SerialPort {
    private final OutputStream outputStream;
    /** The speed asked for; a file or pseudo-terminal has none to set. */
    public final int baudRate;

    public SerialPort(File device, int baudRate) throws IOException {
        this.baudRate = baudRate;
        outputStream = new FileOutputStream(System.getProperty("android_serialport_api." + device.getPath(), device.getPath()));
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() throws IOException {
        outputStream.close();
    }
}
