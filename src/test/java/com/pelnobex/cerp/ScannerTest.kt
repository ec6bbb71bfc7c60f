/*
 * Checks that a scanner's decode broadcast reaches Dart. Its data extra arrives both as an onScan
 * push and as the answer to scanner.getLastScan once the forwarded intent reaches the running
 * activity.
 */
package com.pelnobex.cerp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScannerTest {

  @Test
  fun scanBroadcastReachesDart() {
    val dart = DartProbe()
    dart.broadcast("com.android.receive_scan_action", "data" to "ABC-123")
    // DecodeBroadcastReceiver starts MainActivity; singleTop and on top, the running one gets the new intent.
    val forward = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals(MainActivity::class.java.name, forward.component?.className)
    dart.controller.newIntent(forward)
    // Runs the queued work, so onScan has been sent before received is read.
    dart.idle()
    assertEquals(listOf(listOf("onScan", "ABC-123")), dart.received)
    assertEquals(listOf("ABC-123"), dart.call("scanner", "getLastScan"))
  }
}
