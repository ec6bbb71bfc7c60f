/*
 * Drives the aisino channel as Dart would through DartProbe under Robolectric and checks where
 * prints land. A bound Vanstone SystemAppService records them in its printed list, and the ZCS
 * path records them in SmartPosJni.printed. Device identity comes from the ShadowBuild
 * manufacturer and model, and whether bindVanstone runs before start() decides which path the
 * first bind finds. Other tests call the ZCS Sys object directly for its update error reports,
 * install broadcasts and waits, retried printer info and bitmap display.
 */
package com.pelnobex.cerp

import android.content.ComponentName
import android.graphics.Bitmap
import cn.com.systemserverapp.SystemAppService
import com.fentavel.base.SmartPosJni
import com.fentavel.sdk.Sys
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowBuild
import vanstone.sdk.VanstoneSdkApi

@RunWith(RobolectricTestRunner::class)
class AisinoA75PrinterTest {

  /**
   * A fresh fake service for each test instance, and its printed list is what the Vanstone path is
   * checked against.
   */
  private val service = SystemAppService()
  private lateinit var dart: DartProbe

  @Before
  fun setUp() {
    // With this set to false, BitmapFactory returns null for bytes that are not an image, and the
    // INVALID_IMAGE checks depend on that.
    ShadowBitmapFactory.setAllowInvalidImageData(false)
    // printed is held on the class, so it is cleared to keep one test's ZCS prints out of the next
    // test.
    SmartPosJni.printed.clear()
  }

  @Test
  fun printsTheTestReceiptAndAnImageOnTheA75ThroughTheVanstoneService() {
    // Binding before start makes the service available for the first bind.
    StartHost.bindVanstone(service)
    ShadowBuild.setManufacturer("AISINO")
    ShadowBuild.setModel("A75")
    start()

    assertEquals(true, call("printTestReceipt"))
    // Only the first two records are compared, so the receipt may print more lines after them.
    assertEquals(listOf("text: CERP", "text: AISINO A75 TEST"), service.printed.take(2))
    service.printed.clear()
    assertEquals(true, call("printImage", mapOf("image" to File("examples/aisino-image.png").readBytes())))
    assertEquals(1, service.printed.size)
    // The record itself is the failure message, so a wrong size prefix shows what was printed.
    assertTrue(service.printed[0], service.printed[0].startsWith("bitmap 384x192"))
    // While the Vanstone service is used, nothing may reach the ZCS path.
    assertEquals(emptyList<String>(), SmartPosJni.printed)
  }

  @Test
  fun refusesOtherDevicesAndBytesThatAreNoImage() {
    StartHost.bindVanstone(service)
    start()
    // The default shadow build is not recognised as an A75, so the call is refused before anything
    // prints.
    assertEquals("error UNSUPPORTED_DEVICE", call("printTestReceipt"))

    // The model is read at call time, and a model that contains A75 passes without the AISINO
    // manufacturer, so the image check is reached.
    ShadowBuild.setModel("Aisino A75")
    assertEquals("error INVALID_IMAGE", call("printImage", mapOf("image" to ByteArray(0))))
    assertEquals("error INVALID_IMAGE", call("printImage", mapOf("image" to "not an image".toByteArray())))
    // Refused calls print nothing on either path.
    assertEquals(emptyList<String>(), service.printed + SmartPosJni.printed)
  }

  @Test
  fun fallsBackToTheZcsPrinterWithoutTheVanstoneService() {
    // Without bindVanstone, the receipt goes to the ZCS printer as one bitmap.
    ShadowBuild.setModel("A75")
    start()

    assertEquals(true, call("printTestReceipt"))
    assertEquals(1, SmartPosJni.printed.size)
    assertTrue(SmartPosJni.printed[0], SmartPosJni.printed[0].startsWith("bitmap 384x"))
  }

  @Test
  fun zcsSysReportsOneOutcomeOfAFailedUpdate() {
    val sys = Sys.getInstance(SmartPosJni())
    val heard = mutableListOf<String>()
    val listener = object : Sys.UpdateListener {
      override fun onProgressChange(donePackageNum: Long, totalPackageNum: Long) {}
      override fun onSuccess() { heard += "success" }
      override fun onError(errCode: Int, action: String?) { heard += "error $errCode" }
    }
    val unreadable = object : InputStream() {
      // available claims ten bytes so the update tries to read and then hits the IOException.
      override fun available() = 10
      override fun read(): Int = throw IOException("read failed")
    }
    // A missing file, a stream whose read throws, and a font update from that stream each give
    // exactly one onError -1 and no onSuccess.
    sys.updateFirmware(File("missing-firmware.bin"), listener)
    sys.updateFirmware(unreadable, listener)
    sys.updateFontLib(unreadable, listener)
    assertEquals(listOf("error -1", "error -1", "error -1"), heard)
  }

  @Test
  fun zcsSysInstallsWithAuthAndWaitsForNoBindThatCannotReport() {
    val app = RuntimeEnvironment.getApplication()
    val sys = Sys.getInstance(SmartPosJni())
    sys.installApp2(app, "a.apk")
    sys.installApp2NoAuth(app, "b.apk")
    // installApp2's broadcast carries installauth silenceinstall, and the NoAuth variant's
    // broadcast has no such extra.
    assertEquals(listOf("silenceinstall", null), shadowOf(app).broadcastIntents.map { it.getStringExtra("installauth") })

    // On the main thread the connection can only report after installApp returns.
    val main = Thread.currentThread()
    // Interrupts the main thread after five seconds so that a wait which cannot end still ends the
    // test. The daemon flag keeps this thread from holding the JVM open.
    val watchdog = thread(isDaemon = true) { try { Thread.sleep(5_000); main.interrupt() } catch (_: InterruptedException) {} }
    assertEquals(-1, sys.installApp(app, "a.apk"))
    // A watchdog that is still alive shows that installApp returned -1 by itself and not because
    // of the interrupt.
    assertTrue("installApp waited on the main thread", watchdog.isAlive)
    watchdog.interrupt()
    // On another thread, with the bind refused.
    shadowOf(app).declareComponentUnbindable(ComponentName("com.fentavel.customized", "com.fentavel.customized.SilenceService"))
    var status = 0
    // join caps the wait at five seconds. If it times out, status stays 0 and the assertion fails.
    thread(isDaemon = true) { status = sys.installApp(app, "a.apk") }.join(5_000)
    assertEquals(-1, status)
  }

  @Test
  fun zcsSysShowsAnyBitmapHeightAndTakesTheRetriedPrinterInfo() {
    val sys = Sys.getInstance(object : SmartPosJni() {
      var reads = 0
      // Only the first read fails, so the 0 from getPrinterInfo shows that it retried.
      override fun sdkPrnGetInfo(info: ByteArray) = if (reads++ == 0) -1 else 0
    })
    assertEquals(0, sys.getPrinterInfo(ByteArray(4)))
    // The 16x10 bitmap checks that an arbitrary height is accepted.
    assertEquals(0, sys.showBitmapOnLcd(Bitmap.createBitmap(16, 10, Bitmap.Config.ARGB_8888), false))
  }

  @Test
  fun bindsTheVanstoneServiceThatComesUpAfterTheFirstBind() {
    ShadowBuild.setModel("A75")
    start()
    // waitMs -1 only sends the call and does not run the looper, so the first bind is still
    // pending.
    val reply = dart.call("aisino", "printTestReceipt", waitMs = -1)
    // The system server app's service is not there for the SDK's first bind, only for the app's next one. The main
    // looper is not run until the first bind was made, so it answers that bind with no service.
    val app = RuntimeEnvironment.getApplication()
    val end = System.currentTimeMillis() + 10_000
    // Polls for up to ten seconds until a service with the Vanstone SDK action has been started,
    // which marks the first bind as made.
    while (shadowOf(app).allStartedServices.none { it.action == VanstoneSdkApi.ACTION } && System.currentTimeMillis() < end) {
      Thread.sleep(5)
    }
    // Bound only now, the service is there for the app's later bind and not for the first one.
    StartHost.bindVanstone(service)

    // Allows up to 60 seconds for the retried bind to print and reply.
    DartProbe.waitFor(60_000) { reply.isNotEmpty() }
    assertEquals(listOf(true), reply)
    assertEquals(listOf("text: CERP", "text: AISINO A75 TEST"), service.printed.take(2))
    assertEquals(emptyList<String>(), SmartPosJni.printed)
  }

  private fun start() {
    // Each call builds a new DartProbe, so a fresh MainActivity is set up.
    dart = DartProbe()
  }

  /** Calls the aisino channel as Dart would and waits for the reply: the value or "error <code>". */
  private fun call(method: String, args: Any? = null): Any? = dart.call("aisino", method, args, 60_000).single()
}
