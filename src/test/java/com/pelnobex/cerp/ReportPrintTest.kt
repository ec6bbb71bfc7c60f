/*
 * Drives the report_print channel as Dart would. renderForPrint hands the report content to the
 * report app through a FileProvider URI in a started activity. The test then plays back the report
 * app's answers as PRINT_REPORT intents carrying a PDF, and the app queues print jobs that
 * takeJob, renderPage and releaseJob read. ShadowPdfRenderer lets those PDFs really load and
 * render through PDFBox, and a fresh DartProbe before each test carries every call and records
 * what the app pushes to Dart.
 */
package com.pelnobex.cerp

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class])
class ReportPrintTest {
  private lateinit var dart: DartProbe
  /**
   * Counted afresh on each read over everything received since the probe was made, so it is the
   * running total of jobAvailable pushes; each received item is taken to be a list whose first
   * element is the method name.
   */
  private val signals get() = dart.received.count { (it as List<*>)[0] == "jobAvailable" }

  @Before
  fun start() {
    // Registers the provider under the app's authority, which renderForPrint needs to hand out the
    // content URI that the resolver opens below.
    Robolectric.setupContentProvider(FileProvider::class.java, "com.pelnobex.cerp.fileprovider")
    dart = DartProbe()
  }

  @Test
  fun printsAReportTheReportAppRendered() {
    val content = "<StiSerializer>sales</StiSerializer>"
    val args = mapOf("content" to content, "title" to "Sales", "printerId" to 3, "copies" to 2, "direct" to true)
    // The started request carries the content URI and a request id, and an answer must echo that
    // id to pick up the printer settings sent here.
    assertEquals(true, call("renderForPrint", args))
    val request = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    assertEquals("com.yasna.stimuldroid.action.RENDER_FOR_PRINT", request.action)
    val reportUri = Uri.parse(request.getStringExtra("com.yasna.stimuldroid.extra.URI"))
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    assertEquals(content, resolver.openInputStream(reportUri)!!.reader().readText())

    deliver(ShadowPdfRenderer.pdf(), request.getStringExtra(ShadowPdfRenderer.REQUEST_EXTRA))
    // Jobs are signalled asynchronously, so wait up to ten seconds for exactly one push before
    // taking the job.
    assertTrue(DartProbe.waitFor(10_000) { signals == 1 })
    val job = call("takeJob", null) as Map<*, *>
    val id = job["id"] as String
    // The job joins the PDF's page count (2) and the answer's title with the request's settings;
    // printerId comes back as the string "3" though the Int 3 was sent.
    assertEquals(mapOf("id" to id, "pages" to 2, "title" to "Sales", "printerId" to "3", "copies" to 2, "direct" to true), job)

    val png = ImageIO.read(ByteArrayInputStream(call("renderPage", mapOf("id" to id, "page" to 0, "width" to 300)) as ByteArray))
    assertEquals(300 to 400, png.width to png.height)
    // At width 300 the 300 x 400 point page scales 1:1, so the height is 400; pdf() fills y
    // 340..400 from the bottom, i.e. the top 60 pixel rows, so (150, 30) is opaque black and (150,
    // 200) is white (-1).
    assertEquals(0xff000000.toInt(), png.getRGB(150, 30))
    assertEquals(-1, png.getRGB(150, 200))
    assertEquals(true, call("releaseJob", mapOf("id" to id)))
    // Once released, the id is unknown, so renderPage answers with the REPORT_PRINT error; content
    // of only a blank counts as none.
    assertEquals("error REPORT_PRINT", call("renderPage", mapOf("id" to id, "page" to 0)))
    assertEquals("error NO_CONTENT", call("viewReport", mapOf("content" to " ")))
  }

  @Test
  fun acceptQueuesAnErrorJobForWhatIsNotAContentPdfAndDropsPastFour() {
    // This request id is consumed by the first PDF delivered with it, whether or not that PDF
    // loads.
    call("renderForPrint", mapOf("content" to "<report/>", "printerId" to 3))
    val requestId = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra(ShadowPdfRenderer.REQUEST_EXTRA)
    dart.controller.newIntent(Intent(Intent.ACTION_VIEW))
    // An answer with the print-error extra becomes the first error job, and a file: URI rather
    // than a content one becomes the second.
    dart.controller.newIntent(Intent("com.yasna.cerp.action.PRINT_REPORT").putExtra("com.yasna.stimuldroid.extra.PRINT_ERROR", "failed"))
    dart.controller.newIntent(
      Intent("com.yasna.cerp.action.PRINT_REPORT").setDataAndType(Uri.parse("file:///sdcard/r.pdf"), "application/pdf"),
    )
    // PDFBox cannot load these bytes, so ShadowPdfRenderer's constructor throws and a third error
    // job is queued.
    deliver("not a pdf".toByteArray(), requestId)
    // The failed PDF consumed the request, so this one comes without printer settings.
    deliver(ShadowPdfRenderer.pdf(), requestId)
    // A fifth answer, past the four queued jobs, is dropped without a signal.
    deliver(ShadowPdfRenderer.pdf(), null)
    // The worker keeps the order, so the jobs are all queued (and signalled) before takeJob answers.
    val jobs = List(5) { call("takeJob", null) as Map<*, *>? }
    assertEquals(4, signals)
    assertEquals(listOf(true, true, true, null), jobs.take(4).map { it!!["error"] })
    assertEquals(setOf("id", "pages", "title"), jobs[3]!!.keys)
    assertNull(jobs[4])
    // Only the one good job keeps its PDF, named by its id; the error jobs leave no .pdf file
    // behind.
    val kept = File(RuntimeEnvironment.getApplication().filesDir, "report-print").list()!!.filter { it.endsWith(".pdf") }
    assertEquals(listOf("${jobs[3]!!["id"]}.pdf"), kept)
  }

  /** The report app's answer: the bytes in a PRINT_REPORT intent. */
  private fun deliver(bytes: ByteArray, requestId: String?) =
    dart.controller.newIntent(ShadowPdfRenderer.reportAppAnswer(bytes, requestId).putExtra(Intent.EXTRA_TITLE, "Sales"))

  /**
   * Waits up to ten seconds and expects exactly one reply, so single() throws on none or on
   * several.
   */
  private fun call(method: String, args: Any?): Any? = dart.call("com.yasna.cerp.report_print", method, args, 10_000, prefix = "").single()
}
