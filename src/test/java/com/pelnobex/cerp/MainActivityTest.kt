package com.pelnobex.cerp

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

  @Test
  fun startsAndAnswersOnItsChannels() {
    Robolectric.buildActivity(MainActivity::class.java).setup()
    var reply: Any? = null
    FlutterEngine.ENGINES.last().binaryMessenger.callFromDart(
      "com.pelnobex.cerp/update",
      MethodCall("getAppVersion", null),
      object : MethodChannel.Result {
        override fun success(result: Any?) { reply = result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = Unit
        override fun notImplemented() = Unit
      },
    )
    assertEquals(mapOf("versionCode" to BuildConfig.VERSION_CODE, "versionName" to BuildConfig.VERSION_NAME), reply)
  }
}
