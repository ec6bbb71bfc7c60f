package com.pelnobex.cerp

import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Job 4: a PHONE_STATE broadcast puts the overlay up with the caller's number and the name the hub looks up. */
@RunWith(RobolectricTestRunner::class)
class CustomerOverlayTest {
  private val app = RuntimeEnvironment.getApplication()
  private val services = OverlayServiceHost()

  @After
  fun clearSetting() {
    System.clearProperty(A5.D_2.HUB_URL_SETTING)
  }

  @Test
  fun ringingShowsNumberAndLookedUpNameAndIdleRemovesIt() {
    ShadowSettings.setCanDrawOverlays(true)
    StandInHub().use { hub ->
      System.setProperty(A5.D_2.HUB_URL_SETTING, hub.start())
      hub.replyGate = CountDownLatch(1)
      phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567")
      // The overlay is up and laid out before the hub's reply comes in, as on a device.
      assertEquals("09121234567" to "", services.overlay())
      idle(300)
      hub.replyGate.countDown()
      assertEquals("09121234567" to "Sara Karimi", waitFor { services.overlay()?.takeIf { it.second.isNotEmpty() } })
      // Having the name, the service stops its hub connection.
      assertEquals(true, waitFor { hub.closedByApp.takeIf { it } })

      phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)
      assertNull(services.overlay())
    }
  }

  @Test
  fun aHubThatIsNotRunningLeavesTheNumberShown() {
    ShadowSettings.setCanDrawOverlays(true)
    System.setProperty(A5.D_2.HUB_URL_SETTING, StandInHub().use { it.start() })
    phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567")
    idle(1000)
    assertEquals("09121234567" to "", services.overlay())
  }

  private fun phoneState(state: String, number: String?) {
    app.sendBroadcast(
      Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, state)
        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number),
    )
    idle(0)
    val system = shadowOf(app)
    var handled = false
    while (true) handled = services.handle(system.nextStartedService ?: break, started = true) || handled
    while (true) handled = services.handle(system.nextStoppedService ?: break, started = false) || handled
    assertTrue("CustomerOverlayService was neither started nor stopped", handled)
  }

  private fun idle(ms: Long) {
    val end = System.currentTimeMillis() + ms
    do {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    } while (System.currentTimeMillis() < end)
  }

  private fun <T> waitFor(value: () -> T?): T? {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
      value()?.let { return it }
      idle(20)
    }
    return null
  }
}
