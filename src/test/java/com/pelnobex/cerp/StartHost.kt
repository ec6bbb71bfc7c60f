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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings

/**
 * The start: runs MainActivity under Robolectric and plays the Dart side from the script file that
 * -Dscript names (see README). Not matched by surefire's includes, so it runs only with -Dtest=StartHost.
 */
@RunWith(RobolectricTestRunner::class)
class StartHost {

  private lateinit var controller: ActivityController<MainActivity>
  private lateinit var messenger: BinaryMessenger

  @Test
  fun run() {
    val script = System.getProperty("script") ?: error("give the script with -Dscript=<file>")
    val lines = File(script).readLines()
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
        // #5 the stand-in hub; the user allowing the overlay in the system's setting
        "hub" -> hubCommand(parts[1])
        "allow-overlay" -> ShadowSettings.setCanDrawOverlays(true).also { println("overlay permission granted") }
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
      Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** Prints what the app started since the last report, and what the stand-in devices received. */
  private fun report() {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
      val started = app.nextStartedActivity ?: break
      println("started activity: ${describe(started)}")
    }
    while (true) {
      val started = app.nextStartedService ?: break
      println("started service: ${describe(started)}")
      overlayServices.handle(started, started = true) // #5
    }
    while (true) {
      val stopped = app.nextStoppedService ?: break
      println("stopped service: ${describe(stopped)}")
      overlayServices.handle(stopped, started = false) // #5
    }
    // #5 the overlay window, when it changes
    val overlay = overlayServices.overlay()
    if (overlay != shownOverlay) {
      println(overlay?.let { "overlay: phone=\"${it.first}\" name=\"${it.second}\"" } ?: "overlay: removed")
      shownOverlay = overlay
    }
  }

  // #5 incoming-call overlay: the stand-in hub at the setting cerp.hub.url, the system's part for the service
  private val overlayServices = OverlayServiceHost()
  private var shownOverlay: Pair<String, String>? = null
  private var hub: StandInHub? = null

  private fun hubCommand(what: String) {
    hub?.close()
    hub = null
    if (what != "start") return println("stand-in hub stopped")
    hub = StandInHub(log = ::println).also { System.setProperty(A5.D_2.HUB_URL_SETTING, it.start()) }
    println("stand-in hub at ${System.getProperty(A5.D_2.HUB_URL_SETTING)}")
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
