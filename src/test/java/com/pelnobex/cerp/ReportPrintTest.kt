package com.pelnobex.cerp

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.content.FileProvider
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
class ReportPrintTest {
  private val channel = "com.yasna.cerp.report_print"
  private val requestExtra = "com.yasna.stimuldroid.extra.PRINT_REQUEST_ID"
  private lateinit var controller: ActivityController<MainActivity>
  private lateinit var messenger: BinaryMessenger
  private var signals = 0
  private var served = 0

  private data class Failure(val code: String)

  @Before
  fun start() {
    Robolectric.setupContentProvider(FileProvider::class.java, "com.pelnobex.cerp.fileprovider")
    controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    messenger = FlutterEngine.ENGINES.last().binaryMessenger
    messenger.setDartSide(object : BinaryMessenger.DartSide {
      override fun onInvokeMethod(channel: String, method: String, arguments: Any?, result: MethodChannel.Result?) {
        if (method == "jobAvailable") signals++
      }

      override fun onEvent(channel: String, event: Any?) = Unit
      override fun onEventError(channel: String, code: String?, message: String?, details: Any?) = Unit
      override fun onEndOfStream(channel: String) = Unit
    })
  }

  @Test
  fun printsAReportTheReportAppRendered() {
    val content = "<StiSerializer>sales</StiSerializer>"
    val args = mapOf("content" to content, "title" to "Sales", "printerId" to 3, "copies" to 2, "direct" to true)
    assertEquals(true, call("renderForPrint", args))
    val request = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals("com.yasna.stimuldroid.action.RENDER_FOR_PRINT", request.action)
    val reportUri = Uri.parse(request.getStringExtra("com.yasna.stimuldroid.extra.URI"))
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    assertEquals(content, resolver.openInputStream(reportUri)!!.reader().readText())

    deliver(pdf(), request.getStringExtra(requestExtra))
    await { signals == 1 }
    val job = call("takeJob", null) as Map<*, *>
    val id = job["id"] as String
    assertEquals(mapOf("id" to id, "pages" to 2, "title" to "Sales", "printerId" to "3", "copies" to 2, "direct" to true), job)

    val png = ImageIO.read(ByteArrayInputStream(call("renderPage", mapOf("id" to id, "page" to 0, "width" to 300)) as ByteArray))
    assertEquals(300 to 400, png.width to png.height)
    assertEquals(0xff000000.toInt(), png.getRGB(150, 30))
    assertEquals(-1, png.getRGB(150, 200))
    assertEquals(true, call("releaseJob", mapOf("id" to id)))
    assertEquals(Failure("REPORT_PRINT"), call("renderPage", mapOf("id" to id, "page" to 0)))
    assertEquals(Failure("NO_CONTENT"), call("viewReport", mapOf("content" to " ")))
  }

  @Test
  fun acceptQueuesAnErrorJobForWhatIsNotAContentPdfAndDropsPastFour() {
    call("renderForPrint", mapOf("content" to "<report/>", "printerId" to 3))
    val requestId = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra(requestExtra)
    controller.newIntent(Intent(Intent.ACTION_VIEW))
    controller.newIntent(Intent("com.yasna.cerp.action.PRINT_REPORT").putExtra("com.yasna.stimuldroid.extra.PRINT_ERROR", "failed"))
    controller.newIntent(
      Intent("com.yasna.cerp.action.PRINT_REPORT").setDataAndType(Uri.parse("file:///sdcard/r.pdf"), "application/pdf"),
    )
    deliver("not a pdf".toByteArray(), requestId)
    // The failed PDF consumed the request, so this one comes without printer settings.
    deliver(pdf(), requestId)
    deliver(pdf(), null)
    // The worker keeps the order, so the jobs are all queued (and signalled) before takeJob answers.
    val jobs = List(5) { call("takeJob", null) as Map<*, *>? }
    assertEquals(4, signals)
    assertEquals(listOf(true, true, true, null), jobs.take(4).map { it!!["error"] })
    assertEquals(setOf("id", "pages", "title"), jobs[3]!!.keys)
    assertNull(jobs[4])
    val kept = File(RuntimeEnvironment.getApplication().filesDir, "report-print").list()!!.filter { it.endsWith(".pdf") }
    assertEquals(listOf("${jobs[3]!!["id"]}.pdf"), kept)
  }

  /** A 300 x 400 point, two-page PDF with a black band at the top of the first page. */
  private fun pdf(): ByteArray = PDDocument().use { document ->
    repeat(2) { document.addPage(PDPage(PDRectangle(300f, 400f))) }
    PDPageContentStream(document, document.getPage(0)).use { it.addRect(0f, 340f, 300f, 60f); it.fill() }
    ByteArrayOutputStream().also(document::save).toByteArray()
  }

  /** The report app's answer: the bytes behind a content URI of its own, in a PRINT_REPORT intent. */
  private fun deliver(bytes: ByteArray, requestId: String?) {
    val uri = Uri.parse("content://com.yasna.stimuldroid.reports/${served++}.pdf")
    shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
    controller.newIntent(
      Intent("com.yasna.cerp.action.PRINT_REPORT").setDataAndType(uri, "application/pdf")
        .putExtra(Intent.EXTRA_TITLE, "Sales").putExtra(requestExtra, requestId),
    )
  }

  private fun call(method: String, args: Any?): Any? {
    var reply: Any? = Unit
    messenger.callFromDart(channel, MethodCall(method, args), object : MethodChannel.Result {
      override fun success(result: Any?) { reply = result }
      override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = Failure(errorCode) }
      override fun notImplemented() { reply = Failure("notImplemented") }
    })
    await { reply != Unit }
    return reply
  }

  private fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(5)
    }
    assertEquals(true, done())
  }
}
