/*
 * Checks the foreground channel. start makes the app start CerpForegroundService, which posts its
 * notification on its own channel once it is created and given a start command, and stop then
 * stops that service.
 */
package com.pelnobex.cerp

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {

  @Test
  fun dartStartsAndStopsTheLiveConnectionService() {
    val dart = DartProbe()
    val activity = dart.controller.get()
    val app = shadowOf(RuntimeEnvironment.getApplication())
    val notifications = shadowOf(activity.getSystemService(NotificationManager::class.java))
    // Both start and stop reply with a null success value.
    assertEquals(listOf(null), dart.call("foreground", "start"))
    val started = app.nextStartedService
    assertEquals(CerpForegroundService::class.java.name, started.component?.className)
    // Robolectric only records the start intent, so the service is built from that intent and run
    // here to produce its notification.
    Robolectric.buildService(CerpForegroundService::class.java, started).create().startCommand(0, 1)
    val notification = notifications.getNotification(CerpForegroundService.NOTIFICATION_ID)
    assertEquals(CerpForegroundService.CHANNEL_ID, notification.channelId)
    assertEquals(listOf(null), dart.call("foreground", "stop"))
    assertEquals(CerpForegroundService::class.java.name, app.nextStoppedService.component?.className)
  }
}
