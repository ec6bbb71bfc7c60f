package com.pelnobex.cerp

import android.util.Log
import java.io.File

object NativeSerialPort {

  private const val TAG = "CerpNativeSerial"

  @Volatile
  private var loaded = false
  private var loadError: String? = null

  init {
    try {
      System.loadLibrary("cerp_serial")
      loaded = true
    } catch (e: Throwable) {
      loadError = e.message
      Log.e(TAG, "loadLibrary cerp_serial failed", e)
    }
  }

  /**
   * When this is false, every external call below would throw, so openPort checks it first.
   */
  fun isAvailable(): Boolean = loaded

  fun getUnavailableReason(): String? = loadError

  // Name prefixes of serial character devices under /dev.
  private val devicePrefixes = listOf(
    "ttyS", "ttyHS", "ttyHSL", "ttyMSM", "ttyMT", "ttyAMA", "ttySAC", "ttyO",
    "ttymxc", "ttyFIQ", "ttyUSB", "ttyACM", "ttyWCH", "ttysWK",
    "ttyXRUSB", "ttyGS", "ttyTHS", "ttySC"
  )

  // Ensure the serial device is read/write for the app uid. If it is not, try a
  // one-shot `chmod 666` through each known su binary.
  fun ensureAccess(path: String): Boolean {
    val f = File(path)
    if (f.canRead() && f.canWrite()) return true

    // Quote the path for the shell so it is passed to chmod as a single argument.
    val quotedPath = "'" + path.replace("'", "'\\''") + "'"
    val suCandidates = listOf("/system/xbin/su", "/system/bin/su", "su")
    for (suBin in suCandidates) {
      try {
        val proc = Runtime.getRuntime().exec(suBin)
        try {
          // Closing stdin after the trailing exit lets the su shell end, so waitFor returns.
          proc.outputStream.use { it.write("chmod 666 $quotedPath\nexit\n".toByteArray()) }
          proc.waitFor()
        } finally {
          // Releases the process and closes its output and error streams.
          proc.destroy()
        }
        // Stop at the first su binary that grants access; a failed or missing one just moves on to
        // the next.
        if (f.canRead() && f.canWrite()) return true
      } catch (e: Throwable) {
      }
    }
    // Reports the real access state even when every su attempt threw.
    return f.canRead() && f.canWrite()
  }

  // /proc/tty/drivers lines look like the text below; columns are whitespace-separated:
  //   serial               /dev/ttyS        4 64-95 serial
  //   usb-serial           /dev/ttyUSB    188 0-511 serial:usbserial
  // Lines with at least 5 fields whose last field is "serial" are used; every /dev entry
  // starting with the line's device path is recorded with the line's driver text.
  private fun parseDriverLine(map: MutableMap<String, String>, line: String) {
    val driverName = line.take(21).trim()
    val fields = line.trim().split(Regex("\\s+"))
    if (fields.size < 5 || fields.last() != "serial") return
    // Counting from the end picks the /dev path column: with exactly 5 fields, size - 4 is index
    // 1. A driver name with extra words still lands on the path.
    val devicePath = fields[fields.size - 4]
    File("/dev").listFiles()?.forEach { f ->
      if (f.absolutePath.startsWith(devicePath)) {
        map[f.absolutePath] = driverName
      }
    }
  }

  // Collects candidate serial ports from the driver table, the /dev listing and,
  // if both yield nothing, by probing well-known device names directly.
  fun listPorts(): List<Map<String, Any>> {
    val map = mutableMapOf<String, String>()

    try {
      File("/proc/tty/drivers").forEachLine { parseDriverLine(map, it) }
    } catch (e: Throwable) {
    }

    // Second pass: pick up any devices whose name matches one of our known prefixes,
    // regardless of what the driver table says about them.
    try {
      File("/dev").listFiles()?.forEach { f ->
        val name = f.name
        if (devicePrefixes.any { name.startsWith(it) }) {
          // putIfAbsent keeps any driver text already recorded by the first pass.
          map.putIfAbsent(f.absolutePath, "")
        }
      }
    } catch (e: Throwable) {
    }

    // Last-resort fallback: probe /dev/<prefix>0 to /dev/<prefix>9 directly.
    if (map.isEmpty()) {
      for (prefix in devicePrefixes) {
        for (n in 0..9) {
          val f = File("/dev/$prefix$n")
          // Only tried when both passes above found nothing.
          if (f.exists()) map.putIfAbsent(f.absolutePath, "")
        }
      }
    }

    // Sort by the path without its trailing digits, then by the numeric suffix of the
    // file name, so ttyS2 comes before ttyS10. A missing number counts as 0.
    fun portNumber(path: String): Int = path
      .substringAfterLast('/')
      .replace(Regex("^\\D+"), "")
      .toIntOrNull() ?: 0
    // "/dev/ttyS10" becomes "/dev/ttyS"; a path without trailing digits is its own base.
    fun portBaseName(path: String): String = path.replace(Regex("\\d+$"), "")
    return map.entries
      .sortedWith(compareBy({ portBaseName(it.key) }, { portNumber(it.key) }))
      .map { (path, driver) ->
        val f = File(path)
        mapOf(
          "path" to path,
          "driver" to driver,
          "readable" to f.canRead(),
          "writable" to f.canWrite()
        )
      }
  }

  @JvmStatic
  external fun nativeOpen(path: String, baudRate: Int, dataBits: Int, parity: Int, stopBits: Int): Int
  @JvmStatic
  external fun nativeRead(fd: Int, buffer: ByteArray): Int
  @JvmStatic
  external fun nativeWrite(fd: Int, data: ByteArray): Int
  @JvmStatic
  external fun nativeClose(fd: Int)
}
