/*
 * Connects Flutter method and event channels to the native serial functions. Listing and opening
 * run on new background threads, and their replies are posted back through a main-looper handler,
 * because Flutter expects results on the platform thread. Each opened port gets an integer handle
 * in a concurrent map and a daemon thread that reads bytes and forwards them as events. Closing
 * only clears the port's running flag. The read thread then closes the descriptor, removes the map
 * entry and emits a "closed" event, so a close reply can arrive before that event.
 */
package com.pelnobex.cerp

import android.os.Handler
import android.os.Looper
import android.util.Log
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class NativeSerialPortChannel(messenger: BinaryMessenger) {

  companion object {
    const val METHOD_CHANNEL = "com.pelnobex.cerp/native_serial"
    const val EVENT_CHANNEL = "com.pelnobex.cerp/native_serial_events"
    private const val TAG = "CerpNativeSerial"

    // The steps that the Java task objects run: DispatchTask kinds 0, 3, 4, TripleDispatchTask kind 0 and
    // ResultObjectTask(value, result).
    @JvmStatic
    fun runReadLoop(channel: NativeSerialPortChannel, port: OpenPort) = channel.readLoop(port)

    @JvmStatic
    fun replyList(result: MethodChannel.Result, list: List<*>) = result.success(list)

    @JvmStatic
    fun runListPorts(channel: NativeSerialPortChannel, result: MethodChannel.Result) = channel.listPortsAsync(result)

    /**
     * Despite its name, this forwards bytes to the event stream through postData and does not
     * write to the device.
     */
    @JvmStatic
    fun writeData(channel: NativeSerialPortChannel, port: OpenPort, bytes: ByteArray) = channel.postData(port, bytes)

    /** [value] is the boxed `Result<Int>` of openPort. */
    @JvmStatic
    fun replyValue(result: MethodChannel.Result, value: Any?) {
      (value as Result<*>).fold(
        onSuccess = { handle -> result.success(handle) },
        onFailure = { ex -> result.error("OPEN", ex.message, null) },
      )
    }
  }

  /**
   * Between close() and the end of the read loop, a port has running set to false but is still in
   * the ports map.
   */
  class OpenPort(val handle: Int, val path: String, val fd: Int) {
    @Volatile var running = true
    var thread: Thread? = null
  }

  /**
   * The map is concurrent because the main thread, the open worker threads and each read thread
   * all read it or remove entries from it.
   */
  private val ports = ConcurrentHashMap<Int, OpenPort>()
  /**
   * Handles start at 1 and are not reused by this instance, so the -1 fallback for a missing
   * handle never matches a port.
   */
  private val nextHandle = AtomicInteger(1)
  private val mainHandler = Handler(Looper.getMainLooper())

  @Volatile
  private var sink: EventChannel.EventSink? = null

  init {
    MethodChannel(messenger, METHOD_CHANNEL).setMethodCallHandler { call: MethodCall, result ->
      when (call.method) {
        "isAvailable" -> result.success(NativeSerialPort.isAvailable())
        "listPorts" -> Thread(DispatchTask(this, result, 4)).start()
        "open" -> {
          // A null or blank path is rejected before any thread starts.
          val path = call.argument<String>("path")
          if (path.isNullOrBlank()) {
            result.error("ARG", "path is required", null)
            return@setMethodCallHandler
          }
          // When an argument is absent, the defaults are 9600 baud, 8 data bits, parity 0 and 1
          // stop bit.
          val baudRate = call.argument<Int>("baudRate") ?: 9600
          val dataBits = call.argument<Int>("dataBits") ?: 8
          val parity = call.argument<Int>("parity") ?: 0
          val stopBits = call.argument<Int>("stopBits") ?: 1
          // Opening runs off the main thread because ensureAccess may wait for su processes.
          Thread { openPortAsync(path, baudRate, dataBits, parity, stopBits, result) }.start()
        }
        "write" -> {
          val handle = call.argument<Int>("handle") ?: -1
          val bytes = call.argument<ByteArray>("data") ?: ByteArray(0)
          val port = ports[handle]
          // The running check also rejects writes to a port that close() has flagged but whose
          // read thread has not yet finished.
          if (port == null || !port.running) {
            result.error("CLOSED", "port is not open", null)
            return@setMethodCallHandler
          }
          val written = NativeSerialPort.nativeWrite(port.fd, bytes)
          // A negative return holds the negated errno, so -5 is reported as "errno 5".
          if (written < 0) result.error("WRITE", "errno ${-written}", null)
          else result.success(written)
        }
        "close" -> {
          val handle = call.argument<Int>("handle") ?: -1
          // This always replies success, even for an unknown handle. The "closed" event comes
          // later from the read thread.
          close(handle)
          result.success(null)
        }
        else -> result.notImplemented()
      }
    }

    EventChannel(messenger, EVENT_CHANNEL).setStreamHandler(object : EventChannel.StreamHandler {
      // Only one sink is held, so a new listener replaces the previous one.
      override fun onListen(arguments: Any?, events: EventChannel.EventSink) {
        sink = events
      }
      override fun onCancel(arguments: Any?) {
        sink = null
      }
    })
  }

  /**
   * Any failure during listing produces an empty list rather than an error reply.
   */
  private fun listPortsAsync(result: MethodChannel.Result) {
    val ports = try {
      NativeSerialPort.listPorts()
    } catch (e: Throwable) {
      emptyList()
    }
    mainHandler.post(DispatchTask(result, ports, 3))
  }

  private fun openPortAsync(
    path: String,
    baudRate: Int,
    dataBits: Int,
    parity: Int,
    stopBits: Int,
    result: MethodChannel.Result,
  ) {
    val outcome = openPort(path, baudRate, dataBits, parity, stopBits)
    mainHandler.post(ResultObjectTask(outcome, result))
  }

  private fun openPort(
    path: String,
    baudRate: Int,
    dataBits: Int,
    parity: Int,
    stopBits: Int,
  ): Result<Int> {
    // If the library failed to load, the failure carries the load error message.
    if (!NativeSerialPort.isAvailable()) {
      return Result.failure(
        IllegalStateException("native serial unavailable: ${NativeSerialPort.getUnavailableReason()}")
      )
    }

    // Close any previously-opened handle on the same path.
    ports.values.filter { it.path == path }.forEach { close(it.handle) }

    if (!NativeSerialPort.ensureAccess(path)) {
      return Result.failure(
        SecurityException("no read/write permission on $path (root/chmod 666 required)")
      )
    }

    val fd = NativeSerialPort.nativeOpen(path, baudRate, dataBits, parity, stopBits)
    // For example, -22 becomes "unsupported baud rate 9600" for a 9600 request, and any other
    // value becomes "errno N".
    if (fd < 0) {
      val errno = -fd
      val detail = when (errno) {
        22 -> "unsupported baud rate $baudRate"  // EINVAL
        else -> "errno $errno"
      }
      return Result.failure(IllegalStateException("open $path failed: $detail"))
    }

    // A handle is taken only after a successful open, so failed opens use no handle.
    val handle = nextHandle.getAndIncrement()
    val openPort = OpenPort(handle, path, fd)
    // The port is registered before its thread starts, so the readLoop's later remove always has
    // an entry to find.
    ports[handle] = openPort

    // As a daemon thread, a read that is still blocked does not keep the process alive.
    val thread = Thread(
      DispatchTask(this, openPort, 0),
      "cerp-serial-$handle",
    ).apply { isDaemon = true }
    openPort.thread = thread
    thread.start()
    return Result.success(handle)
  }

  private fun readLoop(port: OpenPort) {
    val buffer = ByteArray(1024)
    var error: String? = null
    // The flag is checked only between reads, so a close() takes effect once the current
    // nativeRead returns.
    while (port.running) {
      val n = NativeSerialPort.nativeRead(port.fd, buffer)
      when {
        // No data read — loop and check `running` again.
        n == 0 -> continue
        // Read error — stop the loop and report it in the "closed" event.
        n < 0 -> {
          error = "read errno ${-n}"
          Log.e(TAG, "read failed on ${port.path}: $error")
          break
        }
        else -> {
          // Copy before posting — `buffer` is reused by the next read.
          val chunk = buffer.copyOf(n)
          mainHandler.post(TripleDispatchTask(this, port, chunk, 0))
        }
      }
    }
    // The descriptor is closed only here, on the read thread, so write must not use the fd after
    // this point.
    NativeSerialPort.nativeClose(port.fd)
    ports.remove(port.handle)
    // Capture `running` before we mark the port non-running so Dart can tell a user
    // close() apart from a read error.
    val byUser = !port.running
    // For example, a read error of -5 leaves running true, so the event has error "read errno 5"
    // and byUser false.
    port.running = false
    mainHandler.post { postClosed(port, error, byUser) }
  }

  private fun postData(port: OpenPort, bytes: ByteArray) {
    // Events are dropped when no Flutter listener is attached.
    sink?.success(mapOf("handle" to port.handle, "data" to bytes))
  }

  private fun postClosed(port: OpenPort, error: String?, byUser: Boolean) {
    sink?.success(
      mapOf(
        "handle" to port.handle,
        "closed" to true,
        "error" to error,
        "byUser" to byUser,
      )
    )
  }

  /**
   * An unknown or already removed handle is ignored.
   */
  private fun close(handle: Int) {
    val port = ports[handle] ?: return
    port.running = false
    // The readLoop thread picks up `running == false` on its next iteration, closes the
    // fd, removes the port from `ports`, and posts the "closed" event.
  }
}
