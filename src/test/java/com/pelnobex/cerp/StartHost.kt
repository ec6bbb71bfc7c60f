package com.pelnobex.cerp

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import androidx.core.content.FileProvider
import cn.com.systemserverapp.SystemAppService
import com.fentavel.base.SmartPosJni
import hubclient.HubConfig
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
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
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSettings
import vanstone.sdk.VanstoneSdkApi

/**
 * The start: runs MainActivity under Robolectric and plays the Dart side from the script file that
 * -Dscript names (see README). Not matched by surefire's includes, so it runs only with -Dtest=StartHost.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingUsbConnection::class, ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class]) // USB devices keep what they are sent; the PDF renderer
class StartHost {

  private lateinit var controller: ActivityController<MainActivity>
  private lateinit var messenger: BinaryMessenger
  private val usb by lazy { UsbStandIn() } // the stand-in USB printers
  // the SDK service of the A75's system server app, bound through its intent
  private val a75Service = SystemAppService()
  private var smartpos: SmartposStandIns? = null

  @Test
  fun run() {
    val script = System.getProperty("script") ?: error("give the script with -Dscript=<file>")
    val lines = File(script).readLines()
    Robolectric.setupContentProvider(FileProvider::class.java, "com.pelnobex.cerp.fileprovider")
    bindVanstone(a75Service)
    ShadowBitmapFactory.setAllowInvalidImageData(false) // bytes that are no image decode to null, as on a device
    smartpos = SmartposStandIns(::startPty)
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
      val line = raw.trim().replace("\$UPDATE_SERVER", updateServer?.address ?: "")
        .let { text -> reportJob?.let { text.replace("\$job", it) } ?: text } // the last job takeJob gave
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
        "report" -> sendReport(line.removePrefix("report").trim().ifEmpty { null })
        "wait" -> { // like Dart's await: idles until every call so far has its reply (at most ms, 30000 if none)
          val end = System.currentTimeMillis() + (parts.getOrNull(1)?.toLong() ?: 30_000)
          while (awaited > 0 && System.currentTimeMillis() < end) idle(10)
        }
        // the serial device's stand-in
        "pty" -> {
          startPty(parts[1]) { synchronized(ptyReceived) { ptyReceived.write(it) } }
          ptyFar = FileOutputStream("${parts[1]}-far")
        }
        "ptywrite" -> ptyFar?.write(line.removePrefix("ptywrite").trim().toByteArray())
        // update-server <versionCode> [missing-apk]: starts the stand-in update server ($UPDATE_SERVER);
        // press <button text>: presses a button of the dialog on screen
        "update-server" -> {
          updateServer?.close()
          served = 0
          updateServer = UpdateServerStandIn(parts[1].toInt(), apkMissing = rest == "missing-apk")
          println("update server at ${updateServer?.address}")
        }
        "press" -> listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL)
          .mapNotNull { ShadowAlertDialog.getLatestAlertDialog()?.getButton(it) }
          .firstOrNull { it.text.toString() == parts[1] }?.performClick() ?: println("no button ${parts[1]}")
        // `usb <path> {vendorId, productId, manufacturer, product, permission}` attaches a USB device;
        // `usb-answer <path> true|false` is the system's answer to a USB permission request.
        "usb" -> JSONObject(rest ?: "{}").let {
          usb.attach(
            parts[1], it.optInt("vendorId"), it.optInt("productId"), it.optString("manufacturer", null),
            it.optString("product", null), it.optBoolean("permission"),
          )
        }
        "usb-answer" -> usb.answer(controller.get(), parts[1], rest.toBoolean())
        "device" -> { ShadowBuild.setManufacturer(parts[1]); rest?.let { ShadowBuild.setModel(it) } } // device <manufacturer> [model]
        // the stand-in hub; the user allowing the overlay in the system's setting
        "hub" -> hubCommand(parts[1])
        "allow-overlay" -> ShadowSettings.setCanDrawOverlays(true).also { println("overlay permission granted") }
        // smartposplugin stand-ins: tcp-printer <port>, text-printer <port>, serial <device>
        "tcp-printer", "text-printer", "serial" -> smartpos!!.command(parts)
        else -> println("unknown command: ${parts[0]}")
      }
      idle(50)
      report()
    }
    idle(200)
    report()
    ptys.forEach { it.destroy() }
    updateServer?.close()
  }

  // a socat pty pair stands in for a serial device: `pty <path>` links one end at <path> and the host holds the
  // other (<path>-far); `ptywrite <text>` writes the text there, and report() prints what arrived there.
  private val ptys = mutableListOf<Process>()
  private var ptyFar: FileOutputStream? = null
  private val ptyReceived = ByteArrayOutputStream()

  /** Starts a pair linked at [path] and [path]-far; [received] gets what arrives at the far end, as it comes. */
  private fun startPty(path: String, received: (ByteArray) -> Unit) {
    val far = "$path-far"
    File(path).delete()
    File(far).delete()
    ptys += ProcessBuilder("socat", "pty,raw,echo=0,link=$path", "pty,raw,echo=0,link=$far").inheritIO().start()
    while (!File(path).exists() || !File(far).exists()) Thread.sleep(10)
    val input = FileInputStream(far)
    Thread {
      val buffer = ByteArray(4096)
      while (true) {
        val n = try { input.read(buffer) } catch (e: java.io.IOException) { -1 }
        if (n < 0) break
        received(buffer.copyOf(n))
      }
    }.apply { isDaemon = true }.start()
  }

  // CerpForegroundService runs when started (Robolectric only records it); notifications, dialogs and the
  // update server's answers are shown
  private var foregroundService: ServiceController<CerpForegroundService>? = null
  private val notifications = mutableMapOf<Int, String>()
  private var dialog: AlertDialog? = null
  private var updateServer: UpdateServerStandIn? = null
  private var served = 0

  private fun reportNotificationsAndDialogs() {
    val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
    val now = manager.activeNotifications.associate {
      val extras = it.notification.extras
      it.id to "[${it.notification.channelId}] ${extras.getCharSequence("android.title")}: ${extras.getCharSequence("android.text")}"
    }
    now.filter { notifications[it.key] != it.value }.forEach { println("notification ${it.key} ${it.value}") }
    (notifications.keys - now.keys).forEach { println("notification $it removed") }
    notifications.clear()
    notifications.putAll(now)
    val latest = ShadowAlertDialog.getLatestAlertDialog()
    if (latest != null && latest != dialog && latest.isShowing) {
      dialog = latest
      val buttons = listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE).mapNotNull { latest.getButton(it)?.text }
      println("dialog: ${shadowOf(latest).title}: ${shadowOf(latest).message} $buttons")
    }
    updateServer?.served?.let { list ->
      synchronized(list) {
        list.drop(served).forEach { println("update server: $it") }
        served = list.size
      }
    }
  }

  /** Runs the main looper for ms of real time, so background threads' posts are handled. */
  private fun idle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    do {
      // the looper's clock moves with real time, so delayed posts (the reply timeouts) run
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
      Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** Prints what the app started since the last report, and what the stand-in devices received. */
  private fun report() {
    smartpos?.report()
    val app = shadowOf(RuntimeEnvironment.getApplication())
    while (true) {
      val started = app.nextStartedActivity ?: break
      println("started activity: ${describe(started)}")
      started.getStringExtra(ShadowPdfRenderer.REQUEST_EXTRA)?.let { reportRequest = it }
      // MainActivity is singleTop and on top: a start of it (DecodeBroadcastReceiver's forward) reaches onNewIntent
      if (started.component?.className == MainActivity::class.java.name) controller.newIntent(started)
    }
    while (true) {
      val started = app.nextStartedService ?: break
      println("started service: ${describe(started)}")
      if (started.component?.className == CerpForegroundService::class.java.name) {
        foregroundService = (foregroundService ?: Robolectric.buildService(CerpForegroundService::class.java, started).create())
          .apply { startCommand(0, 1) }
      }
      overlayServices.handle(started, started = true)
    }
    while (true) {
      val stopped = app.nextStoppedService ?: break
      println("stopped service: ${describe(stopped)}")
      if (stopped.component?.className == CerpForegroundService::class.java.name) {
        foregroundService?.destroy()
        foregroundService = null
      }
      overlayServices.handle(stopped, started = false)
    }
    synchronized(ptyReceived) {
      if (ptyReceived.size() > 0) println("pty far end received: ${show(ptyReceived.toString(Charsets.ISO_8859_1))}")
      ptyReceived.reset()
    }
    reportNotificationsAndDialogs()
    // what the A75's printers (Vanstone service, ZCS device) printed
    for ((name, lines) in listOf("a75 printer" to a75Service.printed, "zcs printer" to SmartPosJni.printed)) {
      synchronized(lines) { lines.forEach { println("$name: $it") }; lines.clear() }
    }
    // the overlay window, when it changes
    val overlay = overlayServices.overlay()
    if (overlay != shownOverlay) {
      println(overlay?.let { "overlay: phone=\"${it.first}\" name=\"${it.second}\"" } ?: "overlay: removed")
      shownOverlay = overlay
    }
  }

  // incoming-call overlay: the stand-in hub at the setting cerp.hub.url, the system's part for the service
  private val overlayServices = OverlayServiceHost()
  private var shownOverlay: Pair<String, String>? = null
  private var hub: StandInHub? = null

  private fun hubCommand(what: String) {
    hub?.close()
    hub = null
    if (what != "start") return println("stand-in hub stopped")
    hub = StandInHub(log = ::println).also { System.setProperty(HubConfig.HUB_URL_SETTING, it.start()) }
    println("stand-in hub at ${System.getProperty(HubConfig.HUB_URL_SETTING)}")
  }

  private fun printingResult(what: String) = object : MethodChannel.Result {
    init { awaited++ }

    override fun success(result: Any?) {
      awaited--
      if (what.endsWith(" takeJob")) (result as? Map<*, *>)?.get("id")?.let { reportJob = it.toString() }
      println("reply $what: success ${show(result)}")
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
      println("reply $what: error $errorCode $errorMessage${errorDetails?.let { " " + show(it) } ?: ""}")
        .also { awaited-- }

    override fun notImplemented() = println("reply $what: notImplemented").also { awaited-- }
  }

  // the report app: it answers the last print request it was started with (its request id) by a small
  // two-page PDF behind a content URI of its own, in a PRINT_REPORT intent with the given extras.
  private var reportRequest: String? = null
  private var awaited = 0
  private var reportJob: String? = null

  private fun sendReport(extras: String?) {
    val intent = ShadowPdfRenderer.reportAppAnswer(ShadowPdfRenderer.pdf(), reportRequest)
    extras?.let { intent.putExtras(bundle(JSONObject(it))) }
    reportRequest = null
    println("report app sends ${describe(intent)}")
    controller.newIntent(intent)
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
    /** Binds [service] as the Vanstone SDK service of the A75's system server app, for its intent. */
    fun bindVanstone(service: SystemAppService) {
      shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
        Intent(VanstoneSdkApi.ACTION).setPackage(VanstoneSdkApi.PACKAGE),
        ComponentName(VanstoneSdkApi.PACKAGE, SystemAppService::class.java.name), service,
      )
    }

    fun show(value: Any?): String = when (value) {
      null -> "null"
      is ByteArray -> "bytes[${value.size}]" + png(value) +
        if (value.size <= 64 && value.all { it in 32..126 }) " \"${String(value)}\"" else ""
      is String -> if (value.length > 300) "\"${value.take(300)}...\"(${value.length} chars)" else "\"$value\""
      is Map<*, *> -> value.entries.joinToString(", ", "{", "}") { "${it.key}=${show(it.value)}" }
      is List<*> -> value.joinToString(", ", "[", "]") { show(it) }
      is Bundle -> value.keySet().sorted().joinToString(", ", "{", "}") {
        @Suppress("DEPRECATION")
        "$it=${show(value.get(it))}"
      }
      else -> value.toString()
    }

    /** a PNG's size, from its header. */
    private fun png(bytes: ByteArray): String {
      if (bytes.size < 24 || String(bytes, 1, 3) != "PNG") return ""
      val header = java.nio.ByteBuffer.wrap(bytes, 16, 8)
      return " png ${header.int}x${header.int}"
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
