/*
 * Runs the native_serial channel against a real pseudo-terminal: socat links near, the port the
 * app opens, to far, which the test reads and writes as plain files. Port data and close reports
 * arrive as maps on native_serial_events, and DartProbe.received collects them because listen is
 * called in start before any open. call waits up to five seconds for each reply, and waitFor fails
 * the test when its condition is not met in time.
 */
package com.pelnobex.cerp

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
import org.robolectric.RobolectricTestRunner

/** The native serial ports through `com.pelnobex.cerp/native_serial` and its events, with a socat pty pair as the serial device. */
@RunWith(RobolectricTestRunner::class)
class NativeSerialTest {

  private lateinit var dart: DartProbe
  /**
   * A fresh temporary directory for each test instance, which stop deletes.
   */
  private val dir = Files.createTempDirectory("cerp-serial").toFile()
  private val near = File(dir, "near").path
  private val far = File(dir, "far").path
  private var socat: Process? = null

  @Before
  fun start() {
    dart = DartProbe()
    dart.listen("native_serial_events")
    // A new socat pair for each test, so the hang-up test can destroy its own pair.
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
    // A daemon thread copies every byte read at far into atFar until a read fails or ends, so the
    // test can wait on atFar without blocking.
    Thread {
      generateSequence { runCatching { farIn.read() }.getOrDefault(-1).takeIf { it >= 0 } }
        .forEach { atFar.append(it.toChar()) }
    }.apply { isDaemon = true }.start()
    // write replies with the number of bytes written.
    assertEquals(5, call("write", mapOf("handle" to handle, "data" to "hello".toByteArray())))
    waitFor { atFar.length >= 5 }
    assertEquals("hello", atFar.toString())

    FileOutputStream(far).use { it.write("world".toByteArray()) }
    waitFor { received().length >= 5 }
    assertEquals("world", received())
    // Every event carries the handle that open returned.
    assertTrue(events.all { it["handle"] == handle })

    assertEquals(null, call("close", mapOf("handle" to handle)))
    waitFor { events.any { it["closed"] == true } }
    // After close, the last event reports a null error and byUser true.
    assertEquals(mapOf("handle" to handle, "closed" to true, "error" to null, "byUser" to true), events.last())
    // A write on the closed handle fails with CLOSED, and the message is kept in errorMessage.
    assertEquals("error CLOSED", call("write", mapOf("handle" to handle, "data" to ByteArray(1))))
    assertEquals("port is not open", dart.errorMessage)
  }

  @Test
  fun refusesBadOpensAndReportsAHangUp() {
    assertEquals("error ARG", call("open", mapOf("baudRate" to 9600)))
    assertEquals("path is required", dart.errorMessage)
    // 12345 is refused as a baud rate, and the message names the path.
    assertEquals("error OPEN", call("open", mapOf("path" to near, "baudRate" to 12345)))
    assertEquals("open $near failed: unsupported baud rate 12345", dart.errorMessage)

    // The far end goes away while the port is open: the reader stops with the read error, not by the user.
    val handle = call("open", mapOf("path" to near)) as Int
    // Destroying socat removes the far end while the port is open.
    socat!!.destroy()
    waitFor { events.isNotEmpty() }
    val closed = mapOf("handle" to handle, "closed" to true, "error" to "read errno 5", "byUser" to false)
    // single() also shows that no data event came before the close report.
    assertEquals(closed, events.single())
  }

  private val events get() = dart.received.map { it as Map<*, *> }

  /**
   * Joins the data of every data event into one string, in the order the events arrived.
   */
  private fun received() = events.filter { it.containsKey("data") }.joinToString("") { String(it["data"] as ByteArray) }

  /** Calls [method] as Dart does: the reply, the value or "error CODE" (the message in dart.errorMessage). */
  private fun call(method: String, args: Map<String, Any>? = null): Any? = dart.call("native_serial", method, args, 5000).single()

  /**
   * On timeout, check throws IllegalStateException with the message timed out.
   */
  private fun waitFor(condition: () -> Boolean) = check(DartProbe.waitFor(5000, condition)) { "timed out" }
}
