package com.pelnobex.cerp

import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import hubclient.HubConfig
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

/** The incoming-call customer overlay: a PHONE_STATE broadcast puts the overlay up with the caller's number and the name the hub looks up. */
@RunWith(RobolectricTestRunner::class)
class CustomerOverlayTest {
  private val app = RuntimeEnvironment.getApplication()
  private val services = OverlayServiceHost()

  @After
  fun clearSetting() {
    System.clearProperty(HubConfig.HUB_URL_SETTING)
  }

  @Test
  fun ringingShowsNumberAndLookedUpNameAndIdleRemovesIt() {
    ShadowSettings.setCanDrawOverlays(true)
    val heard = StringBuffer()
    StandInHub { heard.append(it) }.use { hub ->
      System.setProperty(HubConfig.HUB_URL_SETTING, hub.start())
      hub.replyGate = CountDownLatch(1)
      phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567")
      // The overlay is up and laid out before the hub's reply comes in, as on a device.
      assertEquals("09121234567" to "", services.overlay())
      DartProbe.waitFor(300) { false }
      hub.replyGate.countDown()
      DartProbe.waitFor(10_000) { services.overlay()?.second?.isNotEmpty() == true }
      assertEquals("09121234567" to "Sara Karimi", services.overlay())
      // Having the name, the service stops its hub connection.
      assertTrue(DartProbe.waitFor(10_000) { hub.closedByApp })

      phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)
      assertNull(services.overlay())

      // A call that ends before its name comes: the service's end closes its hub connection.
      hub.closedByApp = false
      hub.replyGate = CountDownLatch(1)
      phoneState(TelephonyManager.EXTRA_STATE_RINGING, "02144556677")
      assertTrue(DartProbe.waitFor(10_000) { "RequestCustomerInfo 02144556677" in heard })
      phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)
      assertTrue(DartProbe.waitFor(10_000) { hub.closedByApp })
      hub.replyGate.countDown()
    }
  }

  @Test
  fun aHubThatIsNotRunningLeavesTheNumberShown() {
    ShadowSettings.setCanDrawOverlays(true)
    System.setProperty(HubConfig.HUB_URL_SETTING, StandInHub().use { it.start() })
    phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567")
    DartProbe.waitFor(1000) { false }
    assertEquals("09121234567" to "", services.overlay())
  }

  private fun phoneState(state: String, number: String?) {
    app.sendBroadcast(
      Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, state)
        .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number),
    )
    shadowOf(Looper.getMainLooper()).idle()
    val system = shadowOf(app)
    var handled = false
    while (true) handled = services.handle(system.nextStartedService ?: break, started = true) || handled
    while (true) handled = services.handle(system.nextStoppedService ?: break, started = false) || handled
    assertTrue("CustomerOverlayService was neither started nor stopped", handled)
  }
}
