package com.pelnobex.cerp

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import cn.com.systemserverapp.SystemAppService
import com.fentavel.base.SmartPosJni
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowBuild
import s6.VanstoneSdkApi

@RunWith(RobolectricTestRunner::class)
class AisinoA75PrinterTest {

  private val service = SystemAppService()

  @Before
  fun setUp() {
    ShadowBitmapFactory.setAllowInvalidImageData(false)
    SmartPosJni.printed.clear()
  }

  @Test
  fun printsTheTestReceiptAndAnImageOnTheA75ThroughTheVanstoneService() {
    installVanstoneService()
    ShadowBuild.setManufacturer("AISINO")
    ShadowBuild.setModel("A75")
    start()

    assertEquals("success true", call("printTestReceipt"))
    assertEquals(listOf("text: CERP", "text: AISINO A75 TEST"), service.printed.take(2))
    service.printed.clear()
    assertEquals("success true", call("printImage", mapOf("image" to File("examples/aisino-image.png").readBytes())))
    assertEquals(1, service.printed.size)
    assertTrue(service.printed[0], service.printed[0].startsWith("bitmap 384x192"))
    assertEquals(emptyList<String>(), SmartPosJni.printed)
  }

  @Test
  fun refusesOtherDevicesAndBytesThatAreNoImage() {
    installVanstoneService()
    start()
    assertEquals("error UNSUPPORTED_DEVICE", call("printTestReceipt"))

    ShadowBuild.setModel("Aisino A75")
    assertEquals("error INVALID_IMAGE", call("printImage", mapOf("image" to ByteArray(0))))
    assertEquals("error INVALID_IMAGE", call("printImage", mapOf("image" to "not an image".toByteArray())))
    assertEquals(emptyList<String>(), service.printed + SmartPosJni.printed)
  }

  @Test
  fun fallsBackToTheZcsPrinterWithoutTheVanstoneService() {
    ShadowBuild.setModel("A75")
    start()

    assertEquals("success true", call("printTestReceipt"))
    assertEquals(1, SmartPosJni.printed.size)
    assertTrue(SmartPosJni.printed[0], SmartPosJni.printed[0].startsWith("bitmap 384x"))
  }

  private fun installVanstoneService() {
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
      Intent(VanstoneSdkApi.ACTION).setPackage(VanstoneSdkApi.PACKAGE),
      ComponentName(VanstoneSdkApi.PACKAGE, "SystemAppService"),
      service,
    )
  }

  private fun start() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
  }

  /** Calls the aisino channel as Dart would and waits for the reply: "success <value>" or "error <code>". */
  private fun call(method: String, args: Any? = null): String {
    var reply: String? = null
    FlutterEngine.ENGINES.last().binaryMessenger.callFromDart(
      "com.pelnobex.cerp/aisino",
      MethodCall(method, args),
      object : MethodChannel.Result {
        override fun success(result: Any?) { reply = "success $result" }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
        override fun notImplemented() { reply = "notImplemented" }
      },
    )
    val end = System.currentTimeMillis() + 60_000
    while (reply == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
    return reply ?: "no reply"
  }
}
