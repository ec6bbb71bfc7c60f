package com.pelnobex.cerp

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * The Flutter host. Its 13 method channels share one handler type, MethodCallDispatcher, whose
 * kind picks the static handler below; the README lists each channel's methods.
 */
class MainActivity : FlutterActivity() {

  /** The method channel of each dispatcher kind, `com.pelnobex.cerp/<name>`. */
  private val channelNames = listOf(
    "update", "foreground", "scanner", "pos_payment", "pos_devices", "p1000", "overlay", "aisino",
    "usb_devices", "usb_permission", "sky", "bixolon", "masung",
  )

  lateinit var channels: List<MethodChannel>
    private set
  lateinit var nativeSerialPortChannel: NativeSerialPortChannel
    private set
  lateinit var reportPrintBridge: ReportPrintBridge
    private set

  // region #4 POS payment result events
  /** The Dart listener of the POS payment result events, set while it listens. */
  @Volatile
  var posBroadcastEventSink: EventChannel.EventSink? = null

  fun normalizeEventValue(value: Any?): Any? = TODO("#4")

  fun safeUnregisterReceiver(receiver: BroadcastReceiver) {
    TODO("#4")
  }

  fun dumpIntentExtras(intent: Intent?): String = TODO("#4")

  fun extractP1000MifareSerial(raw: String?): String = TODO("#4")
  // endregion #4

  // region #3 update check
  /** The update server address of the last `checkForUpdate` call, and the Dart call waiting for its outcome. */
  private var updateServerAddress: String? = null
  private var updateResult: MethodChannel.Result? = null
  // endregion #3

  // region #9 USB printers
  fun isSkyUsbDevice(device: UsbDevice): Boolean = TODO("#9")

  fun isBixolonUsbDevice(device: UsbDevice): Boolean = TODO("#9")

  fun isMasungUsbDevice(device: UsbDevice): Boolean = TODO("#9")
  // endregion #9

  override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
    super.configureFlutterEngine(flutterEngine)
    val messenger = flutterEngine.dartExecutor.binaryMessenger
    channels = channelNames.mapIndexed { kind, name ->
      MethodChannel(messenger, "com.pelnobex.cerp/$name").apply {
        setMethodCallHandler(MethodCallDispatcher(this@MainActivity, kind))
      }
    }
    nativeSerialPortChannel = NativeSerialPortChannel(messenger)
    reportPrintBridge = ReportPrintBridge(this, messenger)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (RootDeviceGuard.isBlocked(this)) {
      RootDeviceGuard.show(this, ActivityTask(this, 0))
    } else {
      initializeActivity(this)
    }
  }

  companion object {
    private const val TAG = "MainActivity"

    // region #3 start and self-update
    private const val UPDATE_CHANNEL_ID = "cerp_app_updates"
    private const val UPDATE_NOTIFICATION_ID = 4712

    /** The start work once the root gate is passed, one step a line. */
    @JvmStatic
    fun initializeActivity(activity: MainActivity) {
    }

    /**
     * Runs on a worker thread (ActivityTask kind 1): asks the update server for its newest version
     * (`{versionCode, versionName, apkUrl}`), downloads a newer APK with a progress notification, then
     * shows the install-ready dialog. Dart's `checkForUpdate` call gets the outcome.
     */
    @JvmStatic
    fun checkForAppUpdate2(activity: MainActivity) {
      val result = activity.updateResult ?: return
      val versionCode: Int
      val versionName: String
      val apkUrl: URL
      try {
        val server = URL(activity.updateServerAddress)
        val reply = JSONObject(openUpdateConnection(server).inputStream.bufferedReader().use { it.readText() })
        versionCode = reply.getInt("versionCode")
        versionName = reply.optString("versionName", versionCode.toString())
        apkUrl = URL(server, reply.getString("apkUrl"))
      } catch (e: Exception) {
        activity.runOnUiThread { result.error("UPDATE_CHECK_FAILED", e.toString(), null) }
        return
      }
      if (versionCode <= BuildConfig.VERSION_CODE) {
        activity.runOnUiThread(ChannelStringTask(result, activity, "upToDate", 2))
        return
      }
      val file = File(activity.cacheDir, "updates/cerp-$versionCode.apk")
      try {
        downloadUpdate(activity, apkUrl, file, versionName)
      } catch (e: Exception) {
        file.delete()
        (activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(UPDATE_NOTIFICATION_ID)
        activity.runOnUiThread { result.error("UPDATE_DOWNLOAD_FAILED", e.toString(), null) }
        return
      }
      activity.runOnUiThread(FileTask(activity, file, 0))
      activity.runOnUiThread(ChannelStringTask(result, activity, "downloaded", 2))
    }

    @JvmStatic
    fun showInstallReadyDialog2(activity: MainActivity, file: File) {
      AlertDialog.Builder(activity)
        .setTitle("Update downloaded")
        .setMessage("A new version of CERP is ready. Install it now?")
        .setPositiveButton("Install") { _, _ -> FileTask(activity, file, 1).run() }
        .setNegativeButton("Later", null)
        .show()
    }

    @JvmStatic
    fun promptInstall2(activity: MainActivity, file: File) {
      val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
      activity.startActivity(
        Intent(Intent.ACTION_VIEW)
          .setDataAndType(uri, "application/vnd.android.package-archive")
          .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION),
      )
    }

    private fun openUpdateConnection(url: URL): HttpURLConnection {
      val connection = url.openConnection() as HttpURLConnection
      connection.connectTimeout = 10_000
      connection.readTimeout = 15_000
      if (connection.responseCode != HttpURLConnection.HTTP_OK) {
        throw IOException("HTTP ${connection.responseCode} from $url")
      }
      return connection
    }

    /** Downloads the APK into [file], showing the progress on the update channel. */
    private fun downloadUpdate(activity: MainActivity, url: URL, file: File, versionName: String) {
      val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationHelper.createUpdateChannel(UPDATE_CHANNEL_ID).apply {
          NotificationHelper.setBackgroundUpdateDescription(this)
          NotificationHelper.disableVibration(this)
        }
        manager.createNotificationChannel(channel)
      }
      val notification = NotificationCompat.Builder(activity, UPDATE_CHANNEL_ID)
        .setSmallIcon(ResourceIds.mipmap.ic_launcher)
        .setContentTitle("CERP $versionName")
        .setContentText("Downloading update")
        .setOngoing(true)
        .setPriority(NotificationCompat.PRIORITY_LOW)
      val connection = openUpdateConnection(url)
      val total = connection.contentLengthLong
      var done = 0L
      var shown = -1
      file.parentFile?.mkdirs()
      connection.inputStream.use { input ->
        file.outputStream().use { output ->
          val buffer = ByteArray(8192)
          while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
            done += read
            val percent = if (total > 0) (done * 100 / total).toInt() else 0
            if (percent != shown) {
              shown = percent
              manager.notify(UPDATE_NOTIFICATION_ID, notification.setProgress(100, percent, total <= 0).build())
            }
          }
        }
      }
      manager.notify(
        UPDATE_NOTIFICATION_ID,
        notification.setProgress(0, 0, false).setOngoing(false).setContentText("Update downloaded").build(),
      )
    }
    // endregion #3

    // region #4 scanner
    @JvmStatic
    fun handleActivityMessage(text: String?, activity: MainActivity) {
      TODO("#4")
    }
    // endregion #4

    // region #9 USB
    @JvmStatic
    fun createUsbPermissionIntent(activity: MainActivity): Any? = TODO("#9")

    @JvmStatic
    fun provideActivityValue(activity: MainActivity): Any? = TODO("#9")

    @JvmStatic
    fun handleListResult(activity: MainActivity, list: List<*>, text: String?) {
      TODO("#9")
    }
    // endregion #9

    /** Kind 0 (#3 update): the installed version and the update check. */
    @JvmStatic
    fun handleFirstChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "getAppVersion" -> result.success(
          mapOf("versionCode" to BuildConfig.VERSION_CODE, "versionName" to BuildConfig.VERSION_NAME),
        )
        "checkForUpdate" -> {
          activity.updateServerAddress = call.argument<String>("url")
          activity.updateResult = result
          Thread(ActivityTask(activity, 1), "cerp-update").start()
        }
        else -> result.notImplemented()
      }
    }

    /** Kind 1 (#3 foreground): starts and stops the "live connection" service. */
    @JvmStatic
    fun handleSecondChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
        "start" -> {
          CerpForegroundService.start(activity)
          result.success(null)
        }
        "stop" -> {
          CerpForegroundService.stop(activity)
          result.success(null)
        }
        else -> result.notImplemented()
      }
    }

    /** Kind 2 (#4 scanner). */
    @JvmStatic
    fun handleThirdChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 3 (#4 pos payment). */
    @JvmStatic
    fun handleFourthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 4 (#4 pos devices). */
    @JvmStatic
    fun handleFifthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 5 (#4 p1000). */
    @JvmStatic
    fun handleSixthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 6 (#5 overlay). */
    @JvmStatic
    fun handleSeventhChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 7 (#8 aisino). */
    @JvmStatic
    fun handleEighthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 8 (#9 usb). */
    @JvmStatic
    fun handleNinthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 9 (#9 usb). */
    @JvmStatic
    fun handleTenthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 10 (#9 usb). */
    @JvmStatic
    fun handleEleventhChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 11 (#9 usb). */
    @JvmStatic
    fun handleTwelfthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** Kind 12 (#9 usb). */
    @JvmStatic
    fun handleThirteenthChannelCall(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
      result.notImplemented()
    }

    /** MapResultCallable kind 0 (#8). */
    @JvmStatic
    fun runCerpMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#8")

    /** MapResultCallable kind 1 (#8). */
    @JvmStatic
    fun runSecondMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#8")

    /** MapResultCallable kind 2 (#9). */
    @JvmStatic
    fun runThirdMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 3 (#9). */
    @JvmStatic
    fun runFourthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 4 (#9). */
    @JvmStatic
    fun runFifthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 5 (#9). */
    @JvmStatic
    fun runSixthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 6 (#9). */
    @JvmStatic
    fun runSeventhMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 7 (#9). */
    @JvmStatic
    fun runEighthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 8 (#9). */
    @JvmStatic
    fun runNinthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** MapResultCallable kind 9 (#9). */
    @JvmStatic
    fun runTenthMapHandler(activity: MainActivity, map: Map<*, *>, result: MethodChannel.Result): Any? = TODO("#9")

    /** ChannelResultTask kind 0 (#8). */
    @JvmStatic
    fun sendFirstMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#8")
    }

    /** ChannelResultTask kind 1 (#8). */
    @JvmStatic
    fun sendSecondMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#8")
    }

    /** ChannelResultTask kind 2 (#9). */
    @JvmStatic
    fun sendThirdMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 3 (#9). */
    @JvmStatic
    fun sendFourthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 4 (#9). */
    @JvmStatic
    fun sendFifthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 5 (#9). */
    @JvmStatic
    fun sendSixthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 6 (#9). */
    @JvmStatic
    fun sendSeventhMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 7 (#9). */
    @JvmStatic
    fun sendEighthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 8 (#9). */
    @JvmStatic
    fun sendNinthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 9 (#9). */
    @JvmStatic
    fun sendTenthMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#9")
    }

    /** ChannelResultTask kind 10 (#4). */
    @JvmStatic
    fun sendEleventhMapResult(result: MethodChannel.Result, map: Map<*, *>) {
      TODO("#4")
    }

    /** ChannelStringTask kind 0 (#4). */
    @JvmStatic
    fun sendFirstTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#4")
    }

    /** ChannelStringTask kind 1 (#4). */
    @JvmStatic
    fun sendSecondTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#4")
    }

    /** ChannelStringTask kind 2 (#3): the outcome of the update check. */
    @JvmStatic
    fun sendThirdTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      result.success(text)
    }

    /** ChannelStringTask kind 3 (#9). */
    @JvmStatic
    fun sendFourthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#9")
    }

    /** ChannelStringTask kind 4 (#9). */
    @JvmStatic
    fun sendFifthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#9")
    }

    /** ChannelStringTask kind 5 (#9). */
    @JvmStatic
    fun sendSixthTextResult(result: MethodChannel.Result, activity: MainActivity, text: String?) {
      TODO("#9")
    }
  }
}
