package com.pelnobex.cerp

import android.content.ComponentName
import android.content.Intent
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import woyou.aidlservice.jiuiv5.WoyouService

/**
 * The start's stand-in devices for the smartposplugin printers: the Sunmi printer service (bound for its
 * intent), and on command network printers and a serial pseudo-terminal (a pair [startPty] starts, as for `pty`).
 * report() prints what each got, and what USB devices got through RecordingUsbConnection (the host's shadow).
 */
class SmartposStandIns(private val startPty: (path: String, received: (ByteArray) -> Unit) -> Unit) {
  private val sunmi = bindSunmi()
  private var sunmiShown = 0
  private val lines = ConcurrentLinkedQueue<String>()

  /** tcp-printer <port> | text-printer <port> | serial <device> */
  fun command(words: List<String>) {
    when (words[0]) {
      "tcp-printer" -> networkPrinter(words[1].toInt()) { port, bytes ->
        if (bytes.startsWith("^XA")) zpl("tcp printer :$port", bytes) else received("tcp printer :$port", bytes)
      }
      "text-printer" -> networkPrinter(words[1].toInt(), ::text)
      "serial" -> serial(words[1])
    }
  }

  fun report() {
    while (sunmiShown < sunmi.received.size) println("sunmi service <- ${sunmi.received[sunmiShown++]}")
    for ((path, bytes) in RecordingUsbConnection.take()) println(if (bytes.startsWith("^XA")) zpl("usb $path", bytes) else received("usb $path", bytes))
    while (true) println(lines.poll() ?: break)
  }

  /** A network printer on 127.0.0.1:port; each connection's bytes are shown by [show] when it closes. */
  private fun networkPrinter(port: Int, show: (port: Int, bytes: ByteArray) -> String) {
    val server = ServerSocket(port, 5, InetAddress.getLoopbackAddress())
    thread(isDaemon = true) {
      while (true) server.accept().use { lines.add(show(port, it.getInputStream().readBytes())) }
    }
  }

  /** What a text printer shows: the bytes as text (other bytes as \xNN). */
  private fun text(port: Int, bytes: ByteArray): String {
    val text = bytes.joinToString("") {
      when (val c = it.toInt() and 0xff) {
        10 -> "\\n"
        13 -> "\\r"
        '\\'.code -> "\\\\"
        in 0x20..0x7e -> c.toChar().toString()
        else -> "\\x%02x".format(c)
      }
    }
    return "text printer :$port <- bytes[${bytes.size}] " + if (text.length > 400) text.take(400) + "..." else text
  }

  /** The serial device's stand-in: the app opens one end of a pty pair, the host reads the other. */
  private fun serial(device: String) {
    val path = File(System.getProperty("java.io.tmpdir"), "cerp-serial-${ProcessHandle.current().pid()}${device.replace('/', '-')}").path
    startPty(path) { lines.add(received("serial $device", it)) }
    System.setProperty("android_serialport_api.$device", path)
  }

  /** A device's bytes: hex, then the bytes as text (others as '.'). */
  private fun received(device: String, bytes: ByteArray): String {
    val hex = bytes.take(48).joinToString(" ") { "%02x".format(it) } + if (bytes.size > 48) " ..." else ""
    val text = String(bytes.take(48).map { if (it in 32..126) it else '.'.code.toByte() }.toByteArray())
    return "$device received ${bytes.size} bytes: $hex |$text|"
  }

  // ZPL labels: the text line by line, other bytes as \xNN, and each ^GFB bitmap drawn row by row (# = black)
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

  companion object {
    /** Binds [service] as the Sunmi printer service, for its intent. */
    fun bindSunmi(service: WoyouService = WoyouService()): WoyouService {
      shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        Intent("woyou.aidlservice.jiuiv5.IWoyouService").setPackage("woyou.aidlservice.jiuiv5"),
        ComponentName("woyou.aidlservice.jiuiv5", "IWoyouService"), service,
      )
      return service
    }
  }
}
