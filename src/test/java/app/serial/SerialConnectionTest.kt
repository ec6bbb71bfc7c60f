/*
 * Opens a SerialConnection on one end of a socat pseudo-terminal pair and writes to the other end.
 * It then checks that the bytes are read and that disconnecting clears connected.
 */
package app.serial

import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** The serial kind of app.serial.SerialConnection on a socat pty pair standing in for the device. */
class SerialConnectionTest {

  @Test
  fun readsWhatArrivesOnAnOpenedPortAndDisconnectsIt() {
    val dir = Files.createTempDirectory("cerp-serial").toFile()
    // socat creates two linked pseudo-terminals as the symlinks near and far, and raw with echo=0
    // passes the bytes through unchanged and unechoed.
    val socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$dir/near", "pty,raw,echo=0,link=$dir/far").start()
    try {
      // The links exist only once socat is up, so opening the port earlier would fail.
      while (!File(dir, "near").exists() || !File(dir, "far").exists()) Thread.sleep(10)
      val port = SerialConnection(0).apply { stream = "$dir/near"; baudRate = 9600 }
      port.openPort()
      FileOutputStream(File(dir, "far")).use { it.write("world".toByteArray()) }
      port.waitForData(5000)
      assertEquals("world", String(port.read()!!))
      port.disconnectSerial()
      assertFalse(port.connected)
    } finally {
      socat.destroy()
      dir.deleteRecursively()
    }
  }
}
