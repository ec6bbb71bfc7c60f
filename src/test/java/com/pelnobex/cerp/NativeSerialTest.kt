package com.pelnobex.cerp

import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9 through `com.pelnobex.cerp/native_serial` and its events, with a socat pty pair as the serial device. */
@RunWith(RobolectricTestRunner::class)
class NativeSerialTest {

  private lateinit var messenger: BinaryMessenger
  private val events = mutableListOf<Map<*, *>>()
  private val dir = Files.createTempDirectory("cerp-serial").toFile()
  private val near = File(dir, "near").path
  private val far = File(dir, "far").path
  private var socat: Process? = null

  @Before
  fun start() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    messenger = FlutterEngine.ENGINES.last().binaryMessenger
    messenger.setDartSide(object : BinaryMessenger.DartSide {
      override fun onInvokeMethod(channel: String, method: String, args: Any?, result: MethodChannel.Result?) = Unit
      override fun onEvent(channel: String, event: Any?) { events.add(event as Map<*, *>) }
      override fun onEventError(channel: String, code: String?, message: String?, details: Any?) = Unit
      override fun onEndOfStream(channel: String) = Unit
    })
    messenger.listenFromDart(NativeSerialPortChannel.EVENT_CHANNEL, null)
    socat = ProcessBuilder("socat", "pty,raw,echo=0,link=$near", "pty,raw,echo=0,link=$far").start()
    waitFor { File(near).exists() && File(far).exists() }
  }

  @After
  fun stop() {
    socat?.destroy()
    dir.deleteRecursively()
  }

  @Test
  fun opensWritesReceivesAndClosesAPort() {
    assertEquals(true, call("isAvailable"))
    val ports = call("listPorts") as List<*>
    assertTrue(ports.none { ((it as Map<*, *>)["driver"] as String).startsWith("/dev") })
    val handle = call("open", mapOf("path" to near, "baudRate" to 9600)) as Int
    val atFar = StringBuffer()
    val farIn = FileInputStream(far)
    Thread {
      generateSequence { runCatching { farIn.read() }.getOrDefault(-1).takeIf { it >= 0 } }
        .forEach { atFar.append(it.toChar()) }
    }.apply { isDaemon = true }.start()
    assertEquals(5, call("write", mapOf("handle" to handle, "data" to "hello".toByteArray())))
    waitFor { atFar.length >= 5 }
    assertEquals("hello", atFar.toString())

    FileOutputStream(far).use { it.write("world".toByteArray()) }
    waitFor { received().length >= 5 }
    assertEquals("world", received())
    assertTrue(events.all { it["handle"] == handle })

    assertEquals(null, call("close", mapOf("handle" to handle)))
    waitFor { events.any { it["closed"] == true } }
    assertEquals(mapOf("handle" to handle, "closed" to true, "error" to null, "byUser" to true), events.last())
    assertEquals("CLOSED port is not open", call("write", mapOf("handle" to handle, "data" to ByteArray(1))))
  }

  @Test
  fun refusesBadOpensAndReportsAHangUp() {
    assertEquals("ARG path is required", call("open", mapOf("baudRate" to 9600)))
    assertEquals(
      "OPEN open $near failed: unsupported baud rate 12345",
      call("open", mapOf("path" to near, "baudRate" to 12345)),
    )

    // The far end goes away while the port is open: the reader stops with the read error, not by the user.
    val handle = call("open", mapOf("path" to near)) as Int
    socat!!.destroy()
    waitFor { events.isNotEmpty() }
    val closed = mapOf("handle" to handle, "closed" to true, "error" to "read errno 5", "byUser" to false)
    assertEquals(closed, events.single())
  }

  private fun received() = events.filter { it.containsKey("data") }.joinToString("") { String(it["data"] as ByteArray) }

  /** Calls [method] as Dart does and runs the main looper until the reply: the value, or "code message". */
  private fun call(method: String, args: Map<String, Any>? = null): Any? {
    var reply: Any? = null
    var done = false
    val result = object : MethodChannel.Result {
      override fun success(result: Any?) { reply = result; done = true }
      override fun error(code: String, message: String?, details: Any?) { reply = "$code $message"; done = true }
      override fun notImplemented() { done = true }
    }
    messenger.callFromDart(NativeSerialPortChannel.METHOD_CHANNEL, MethodCall(method, args), result)
    waitFor { done }
    return reply
  }

  private fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (!condition()) {
      check(System.currentTimeMillis() < end) { "timed out" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }
}
