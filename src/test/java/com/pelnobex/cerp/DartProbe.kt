package com.pelnobex.cerp

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Test helper: starts MainActivity and plays Dart, keeping what reaches it. */
class DartProbe {
  val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val messenger = FlutterEngine.ENGINES.last().binaryMessenger

  /** Methods Android invoked on Dart (`[method, arguments]`) and events, in order. */
  val received = mutableListOf<Any?>()

  init {
    messenger.setDartSide(object : BinaryMessenger.DartSide {
      override fun onInvokeMethod(channel: String, method: String, arguments: Any?, result: MethodChannel.Result?) {
        received.add(listOf(method, arguments))
      }

      override fun onEvent(channel: String, event: Any?) {
        received.add(event)
      }

      override fun onEventError(channel: String, code: String?, message: String?, details: Any?) = Unit

      override fun onEndOfStream(channel: String) = Unit
    })
  }

  /** The message of the last error reply. */
  var errorMessage: String? = null

  /**
   * Calls `<prefix><channel>`; the list fills with its replies: the value, or "error CODE". Runs the main looper
   * until a reply comes, at most [waitMs] (0: once; below 0: not at all).
   */
  fun call(channel: String, method: String, args: Any? = null, waitMs: Long = 0, prefix: String = "com.pelnobex.cerp/"): List<Any?> {
    val replies = mutableListOf<Any?>()
    messenger.callFromDart("$prefix$channel", MethodCall(method, args), object : MethodChannel.Result {
      override fun success(result: Any?) {
        replies.add(result)
      }

      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        this@DartProbe.errorMessage = errorMessage
        replies.add("error $errorCode")
      }

      override fun notImplemented() {
        replies.add("notImplemented")
      }
    })
    if (waitMs >= 0) waitFor(waitMs) { replies.isNotEmpty() }
    return replies
  }

  fun listen(channel: String) = messenger.listenFromDart("com.pelnobex.cerp/$channel", null)

  fun broadcast(action: String, vararg extras: Pair<String, Any>) {
    RuntimeEnvironment.getApplication().sendBroadcast(Intent(action).putExtras(bundle(*extras)))
    idle()
  }

  fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

  companion object {
    /** Runs the main looper in real time until [done], at most [ms] (at least once); whether [done]. */
    fun waitFor(ms: Long, done: () -> Boolean): Boolean {
      val end = System.currentTimeMillis() + ms
      while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        if (System.currentTimeMillis() >= end) return false
        Thread.sleep(5)
      }
    }

    fun bundle(vararg extras: Pair<String, Any>) = Bundle().apply {
      for ((key, value) in extras) {
        when (value) {
          is String -> putString(key, value)
          is Boolean -> putBoolean(key, value)
          is Int -> putInt(key, value)
          is Long -> putLong(key, value)
          is Float -> putFloat(key, value)
          is Bundle -> putBundle(key, value)
          is Array<*> -> putStringArray(key, value.map { it.toString() }.toTypedArray())
        }
      }
    }
  }
}
