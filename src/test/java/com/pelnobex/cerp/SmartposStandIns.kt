package com.pelnobex.cerp

import android.content.ComponentName
import android.content.Intent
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
 * intent), and on command a TCP printer and a serial pseudo-terminal. report() prints what each got, and what USB
 * devices got through RecordingUsbConnection (the host's shadow).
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

  /** device <manufacturer> | tcp-printer <port> | serial <device> */
  fun command(words: List<String>) {
    when (words[0]) {
      "tcp-printer" -> tcpPrinter(words[1].toInt())
      "serial" -> serial(words[1])
    }
  }

  fun report() {
    while (sunmiShown < sunmi.received.size) println("sunmi service <- ${sunmi.received[sunmiShown++]}")
    for ((path, bytes) in RecordingUsbConnection.take()) println(if (bytes.startsWith("^XA")) zpl("usb $path", bytes) else received("usb $path", bytes)) // #12
    while (true) println(lines.poll() ?: break)
  }

  /** A network printer on 127.0.0.1:port; each connection's bytes are shown when it closes. */
  private fun tcpPrinter(port: Int) {
    val server = ServerSocket(port, 5, InetAddress.getLoopbackAddress())
    thread(isDaemon = true) {
      while (true) server.accept().use {
        val bytes = it.getInputStream().readBytes()
        lines.add(if (bytes.startsWith("^XA")) zpl("tcp printer :$port", bytes) else received("tcp printer :$port", bytes)) // #12
      }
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
          while (true) lines.add(received("serial $device", buffer.copyOf(input.read(buffer).takeIf { it >= 0 } ?: break)))
        }
      }
    }
  }

  /** As the #9 block shows USB bytes: hex, then the bytes as text (others as '.'). */
  private fun received(device: String, bytes: ByteArray): String {
    val hex = bytes.take(48).joinToString(" ") { "%02x".format(it) } + if (bytes.size > 48) " ..." else ""
    val text = String(bytes.take(48).map { if (it in 32..126) it else '.'.code.toByte() }.toByteArray())
    return "$device received ${bytes.size} bytes: $hex |$text|"
  }

  // #12 ZPL labels: the text line by line, other bytes as \xNN, and each ^GFB bitmap drawn row by row (# = black)
  private fun ByteArray.startsWith(text: String) = size >= text.length && String(this, 0, text.length, Charsets.ISO_8859_1) == text

  private fun zpl(device: String, bytes: ByteArray): String = buildString {
    append("$device received ${bytes.size} bytes of ZPL:\n  ")
    val text = String(bytes, Charsets.ISO_8859_1)
    var i = 0
    while (i < bytes.size) {
      val graphic = Regex("""\^GFB,(\d+),\d+,(\d+),""").matchAt(text, i)
      if (graphic != null) {
        val (size, row) = graphic.destructured.toList().map { it.toInt() }
        append(graphic.value).append("<${size} bytes, ${size / row} rows of ${row * 8} dots>")
        bytes.copyOfRange(i + graphic.value.length, minOf(bytes.size, i + graphic.value.length + size)).toList().chunked(row)
          .take(40).forEach { line -> append("\n    ").append(line.joinToString("") { b -> (7 downTo 0).joinToString("") { if (b.toInt() shr it and 1 == 1) "#" else "." } }) }
        i += graphic.value.length + size
        continue
      }
      val b = bytes[i++].toInt() and 0xff
      when {
        b == 10 -> append("\n  ")
        b == 13 && bytes.getOrNull(i)?.toInt() == 10 -> {}
        b in 32..126 -> append(b.toChar())
        else -> append("\\x%02x".format(b))
      }
    }
  }
}
