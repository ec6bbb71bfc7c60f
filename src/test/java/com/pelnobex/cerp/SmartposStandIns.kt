package com.pelnobex.cerp

import android.content.ComponentName
import android.content.Intent
import android.hardware.usb.UsbConstants
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import woyou.aidlservice.jiuiv5.WoyouService

/**
 * #10 The start's stand-in devices for the smartposplugin printers: the Sunmi printer service (bound for its
 * intent), and on command a TCP printer, a USB device and a serial pseudo-terminal. report() prints what each got.
 */
class SmartposStandIns {
  private val sunmi = WoyouService()
  private var sunmiShown = 0
  private val lines = ConcurrentLinkedQueue<String>()

  init {
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
      Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
      ComponentName("woyou.aidlservice.jiuiv5", "IWoyouService"), sunmi,
    )
  }

  /** device <manufacturer> | tcp-printer <port> | usb <name> <vendorId> <productId> [class] | serial <device> */
  fun command(words: List<String>) {
    when (words[0]) {
      "device" -> ShadowBuild.setManufacturer(words[1])
      "tcp-printer" -> tcpPrinter(words[1].toInt())
      "usb" -> RecordingUsbConnection.attach(words[1], words[2].toInt(), words[3].toInt(),
        words.getOrNull(4)?.toInt() ?: UsbConstants.USB_CLASS_PRINTER, true)
      "serial" -> serial(words[1])
    }
  }

  fun report() {
    while (sunmiShown < sunmi.received.size) println("sunmi service <- ${sunmi.received[sunmiShown++]}")
    for ((name, bytes) in RecordingUsbConnection.take()) println("usb $name <- ${hex(bytes)}")
    while (true) println(lines.poll() ?: break)
  }

  /** A network printer on 127.0.0.1:port; each connection's bytes are shown when it closes. */
  private fun tcpPrinter(port: Int) {
    val server = ServerSocket(port, 5, InetAddress.getLoopbackAddress())
    thread(isDaemon = true) {
      while (true) server.accept().use { lines.add("tcp printer :$port <- ${hex(it.getInputStream().readBytes())}") }
    }
  }

  /** A pseudo-terminal pair (socat): the app's serial device opens one end, the host reads the other. */
  private fun serial(device: String) {
    val dir = File(System.getProperty("java.io.tmpdir"), "cerp-serial-${ProcessHandle.current().pid()}").apply { mkdirs() }
    val socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$dir/app", "pty,raw,echo=0,link=$dir/printer").start()
    Runtime.getRuntime().addShutdownHook(Thread { socat.destroy(); dir.deleteRecursively() })
    while (!File(dir, "printer").exists()) Thread.sleep(20)
    System.setProperty("android_serialport_api.$device", "$dir/app")
    thread(isDaemon = true) {
      val buffer = ByteArray(4096)
      // Reading stops with an error once the app's end is closed.
      runCatching {
        FileInputStream(File(dir, "printer")).use { input ->
          while (true) lines.add("serial $device <- ${hex(buffer.copyOf(input.read(buffer).takeIf { it >= 0 } ?: break))}")
        }
      }
    }
  }

  private fun hex(bytes: ByteArray) =
    "bytes[${bytes.size}] " + bytes.take(40).joinToString(" ") { "%02x".format(it) } + if (bytes.size > 40) " ..." else ""
}
