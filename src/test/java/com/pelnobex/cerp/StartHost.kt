package com.pelnobex.cerp

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The start: runs MainActivity under Robolectric and plays the Dart side from the script file that
 * -Dscript names (see README). Not matched by surefire's includes, so it runs only with -Dtest=StartHost.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingUsbConnection::class]) // #10 USB devices keep what they are sent
class StartHost {

  private lateinit var controller: ActivityController<MainActivity>
  private lateinit var messenger: BinaryMessenger
  private var smartpos: SmartposStandIns? = null // #10
  private val usb by lazy { UsbStandIn() } // #9 the stand-in USB printers

  @Test
  fun run() {
    val script = System.getProperty("script") ?: error("give the script with -Dscript=<file>")
    val lines = File(script).readLines()
    smartpos = SmartposStandIns() // #10
    controller = Robolectric.buildActivity(MainActivity::class.java)
    controller.setup()
    messenger = FlutterEngine.ENGINES.last().binaryMessenger
    messenger.setDartSide(object : BinaryMessenger.DartSide {
      override fun onInvokeMethod(channel: String, method: String, arguments: Any?, result: MethodChannel.Result?) {
        println("dart <- $channel $method ${show(arguments)}")
        result?.success(null)
      }

      override fun onEvent(channel: String, event: Any?) = println("event $channel: ${show(event)}")

      override fun onEventError(channel: String, code: String?, message: String?, details: Any?) =
        println("event $channel: error $code $message ${show(details)}")

      override fun onEndOfStream(channel: String) = println("event $channel: end of stream")
    })
    println("started ${controller.get().javaClass.simpleName}")
    report()
    for (raw in lines) {
      val line = raw.trim()
      if (line.isEmpty() || line.startsWith("#")) continue
      println("> $line")
      val parts = line.split(Regex("\\s+"), limit = 3)
      val rest = parts.getOrNull(2)
      when (parts[0]) {
        "call" -> {
          val words = line.split(Regex("\\s+"), limit = 4)
          val args = words.getOrNull(3)?.let { parse(it) }
          val channel = words[1]
          val method = words[2]
          val handled = messenger.callFromDart(channel, MethodCall(method, args), printingResult("$channel $method"))
          if (!handled) println("reply $channel $method: no handler on this channel")
        }
        "listen" -> if (!messenger.listenFromDart(parts[1], null)) println("listen ${parts[1]}: no stream handler")
        "broadcast" -> RuntimeEnvironment.getApplication().sendBroadcast(intent(parts[1], rest))
        "intent" -> controller.newIntent(intent(parts[1], rest))
        "idle" -> idle(parts.getOrNull(1)?.toLong() ?: 0)
        // #9 `usb <path> {vendorId, productId, manufacturer, product, permission}` attaches a USB device;
        // `usb-answer <path> true|false` is the system's answer to a USB permission request.
        "usb" -> JSONObject(rest ?: "{}").let {
          usb.attach(
            parts[1], it.optInt("vendorId"), it.optInt("productId"), it.optString("manufacturer", null),
            it.optString("product", null), it.optBoolean("permission"),
          )
        }
        "usb-answer" -> usb.answer(controller.get(), parts[1], rest.toBoolean())
        // #10 smartposplugin stand-ins: device <manufacturer>, tcp-printer <port>, serial <device>
        "device", "tcp-printer", "serial" -> smartpos!!.command(parts)
        else -> println("unknown command: ${parts[0]}")
      }
      idle(50)
      report()
    }
    idle(200)
    report()
  }

  /** Runs the main looper for ms of real time, so background threads' posts are handled. */
  private fun idle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    do {
      shadowOf(Looper.getMainLooper()).idle()
      usb.pump() // #9
      Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** Prints what the app started since the last report, and what the stand-in devices received. */
  private fun report() {
    smartpos?.report() // #10
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
      val started = app.nextStartedActivity ?: break
      println("started activity: ${describe(started)}")
    }
    while (true) {
      val started = app.nextStartedService ?: break
      println("started service: ${describe(started)}")
    }
    while (true) {
      val stopped = app.nextStoppedService ?: break
      println("stopped service: ${describe(stopped)}")
    }
    // #9 what each stand-in USB device received: hex, then the bytes as text (others as '.')
    for ((path, bytes) in usb.take()) {
      val hex = bytes.take(48).joinToString(" ") { "%02x".format(it) } + if (bytes.size > 48) " ..." else ""
      val text = String(bytes.take(48).map { if (it in 32..126) it else '.'.code.toByte() }.toByteArray())
      println("usb $path received ${bytes.size} bytes: $hex |$text|")
    }
  }

  private fun printingResult(what: String) = object : MethodChannel.Result {
    override fun success(result: Any?) = println("reply $what: success ${show(result)}")

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
      println("reply $what: error $errorCode $errorMessage${errorDetails?.let { " " + show(it) } ?: ""}")

    override fun notImplemented() = println("reply $what: notImplemented")
  }

  private fun intent(action: String, extras: String?): Intent {
    val intent = Intent(action)
    extras?.let { intent.putExtras(bundle(JSONObject(it))) }
    return intent
  }

  private fun bundle(json: JSONObject): Bundle {
    val bundle = Bundle()
    for (key in json.keys()) {
      when (val value = value(json.get(key))) {
        is String -> bundle.putString(key, value)
        is Int -> bundle.putInt(key, value)
        is Long -> bundle.putLong(key, value)
        is Double -> bundle.putDouble(key, value)
        is Boolean -> bundle.putBoolean(key, value)
        is ByteArray -> bundle.putByteArray(key, value)
        is Map<*, *> -> bundle.putBundle(key, bundle(json.getJSONObject(key)))
        is List<*> -> bundle.putStringArrayList(key, ArrayList(value.map { it.toString() }))
      }
    }
    return bundle
  }

  private fun parse(text: String): Any? = value(JSONArray("[$text]").get(0))

  /** JSON to channel values; a string "base64:<data>" or "bytes:<file>" becomes a byte array. */
  private fun value(json: Any?): Any? = when (json) {
    JSONObject.NULL, null -> null
    is JSONObject -> json.keys().asSequence().associateWith { value(json.get(it)) }
    is JSONArray -> (0 until json.length()).map { value(json.get(it)) }
    is String -> when {
      json.startsWith("base64:") -> Base64.decode(json.removePrefix("base64:"), Base64.DEFAULT)
      json.startsWith("bytes:") -> File(json.removePrefix("bytes:")).readBytes()
      else -> json
    }
    else -> json
  }

  companion object {
    fun show(value: Any?): String = when (value) {
      null -> "null"
      is ByteArray -> "bytes[${value.size}]"
      is String -> if (value.length > 300) "\"${value.take(300)}...\"(${value.length} chars)" else "\"$value\""
      is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${show(it.value)}" }
      is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
      is Bundle -> value.keySet().sorted().joinToString(", ", "{", "}") {
        @Suppress("DEPRECATION")
        "$it=${show(value.get(it))}"
      }
      else -> value.toString()
    }

    fun describe(intent: Intent): String = buildString {
      append(intent.action ?: "(no action)")
      intent.component?.let { append(" component=").append(it.className) }
      intent.data?.let { append(" data=").append(it) }
      intent.type?.let { append(" type=").append(it) }
      intent.extras?.let { append(" extras=").append(show(it)) }
    }
  }
}
