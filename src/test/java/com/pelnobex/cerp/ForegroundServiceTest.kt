package com.pelnobex.cerp

import android.app.NotificationManager
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {

  private fun call(method: String) {
    var reply: Any? = "no reply"
    FlutterEngine.ENGINES.last().binaryMessenger.callFromDart(
      "com.pelnobex.cerp/foreground",
      MethodCall(method, null),
      object : MethodChannel.Result {
        override fun success(result: Any?) { reply = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = errorCode }
        override fun notImplemented() { reply = "notImplemented" }
      },
    )
    assertNull(reply)
  }

  @Test
  fun dartStartsAndStopsTheLiveConnectionService() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val app = shadowOf(RuntimeEnvironment.getApplication())
    val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
    call("start")
    val started = app.nextStartedService
    assertEquals(CerpForegroundService::class.java.name, started.component?.className)
    Robolectric.buildService(CerpForegroundService::class.java, started).create().startCommand(0, 1)
    val notification = notifications.getNotification(CerpForegroundService.NOTIFICATION_ID)
    assertEquals(CerpForegroundService.CHANNEL_ID, notification.channelId)
    call("stop")
    assertEquals(CerpForegroundService::class.java.name, app.nextStoppedService.component?.className)
  }
}
