/*
 * Bridges a Flutter method channel to an external report app and turns the PDFs it returns into
 * print jobs the Dart side can pull. Calls to "viewReport" or "renderForPrint" write the report
 * content to a private file, share it by content URI, and may save the printer settings under a
 * random request id in shared preferences. The returned PDF arrives through accept, which copies
 * it, checks its page count, attaches any saved settings for that id, queues a job map and signals
 * "jobAvailable". The Dart side then calls takeJob, renderPage for each page and releaseJob. All
 * channel work and accept run on one single-thread worker, so the queue, the file map and the
 * preference edits are only touched in order on that thread.
 */
package com.pelnobex.cerp

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.core.content.FileProvider
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.util.ArrayDeque
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt
import org.json.JSONObject

class ReportPrintBridge(
    private val activity: Activity,
    messenger: BinaryMessenger,
) {
    /**
     * Pixel budgets: PROBE_LIMIT caps the small bitmap used to find where a page's content ends,
     * and RASTER_LIMIT caps the bitmap returned by renderPage.
     */
    companion object {
        private const val PROBE_LIMIT = 1_000_000.0
        private const val RASTER_LIMIT = 8_000_000.0

        /** ResultObjectTask: a reply posted to the UI thread. */
        @JvmStatic
        fun replyValue(result: MethodChannel.Result, value: Any?) = result.success(value)

        /** DispatchTask kind 5: a failed call's reply, posted to the UI thread. */
        @JvmStatic
        fun replyError(result: MethodChannel.Result, error: Exception) =
            result.error("REPORT_PRINT", error.message, null)

        /** DispatchTask kind 6: accept's work, run on the worker. */
        @JvmStatic
        fun receiveIntent(bridge: ReportPrintBridge, intent: Intent) = bridge.receive(intent)

        /** TripleDispatchTask kind 2: a channel call's work, run on the worker. */
        @JvmStatic
        fun handleMethodCall(bridge: ReportPrintBridge, call: MethodCall, result: MethodChannel.Result) =
            bridge.handle(call, result)

        /** TripleDispatchTask kind 3: starts the other app on the UI thread and replies. */
        @JvmStatic
        fun startAndReply(bridge: ReportPrintBridge, intent: Intent, result: MethodChannel.Result) {
            try {
                bridge.activity.startActivity(intent)
                result.success(true)
            } catch (exception: Exception) {
                if (intent.`package` == "com.dynamixsoftware.printershare") {
                    result.error("PRINT_SHARE", exception.message, null)
                    return
                }
                // If the app cannot be started, the saved request is removed
                // so accept never finds stale settings for it.
                val requestId = intent.getStringExtra(bridge.requestIdExtra)
                if (requestId != null) bridge.printRequests.edit().remove(requestId).commit()
                result.error(
                    "STIMULDROID_UNAVAILABLE",
                    exception.message,
                    null,
                )
            }
        }
    }

    private val channel = MethodChannel(messenger, "com.yasna.cerp.report_print")
    /**
     * A single thread keeps channel calls and incoming intents in order, so pending and files need
     * no locking.
     */
    private val worker = Executors.newSingleThreadExecutor()
    /**
     * Maps each request id to a JSON object with printerId, copies, direct and created, written by
     * renderForPrint and read once by accept.
     */
    private val printRequests = activity.getSharedPreferences("report-print-requests", Context.MODE_PRIVATE)
    private val requestIdExtra = "com.yasna.stimuldroid.extra.PRINT_REQUEST_ID"
    /**
     * Holds at most four job maps at a time, either id, pages and title (plus optional printer
     * settings) or id and error=true.
     */
    private val pending = ArrayDeque<Map<String, Any?>>()
    /**
     * Maps job id to the copied PDF; renderPage and printerShare fail with "Unknown print job"
     * once releaseJob drops the id.
     */
    private val files = mutableMapOf<String, File>()
    private val directory = File(activity.filesDir, "report-print").apply { mkdirs() }

    init {
        // Drops saved requests older than 15 minutes; a value that is not a string or not valid
        // JSON gives created 0, so it is always dropped.
        printRequests.all.forEach { (key, value) ->
            val created = runCatching { JSONObject(value as String).optLong("created") }.getOrDefault(0)
            if (System.currentTimeMillis() - created > 15 * 60_000) {
                printRequests.edit().remove(key).apply()
            }
        }
        // Deletes copied PDFs and report files older than 24 hours, so files kept after a job is
        // released are cleared on a later start.
        directory.listFiles()
            ?.filter { it.lastModified() < System.currentTimeMillis() - 24 * 60 * 60_000 }
            ?.forEach(File::delete)

        // Each call is moved to the worker, and every reply is posted back to the UI thread, since
        // the channel result is answered there.
        channel.setMethodCallHandler { call, result ->
            worker.execute(TripleDispatchTask(call, this, result, 2))
        }
    }

    private fun handle(call: MethodCall, result: MethodChannel.Result) {
        try {
            when (call.method) {
                "isStimulDroidInstalled" -> {
                    // The package lookup throws when the app is absent, which is mapped to
                    // false.
                    val installed = try {
                        activity.packageManager.getPackageInfo("com.yasna.stimuldroid", 0)
                        true
                    } catch (_: Exception) {
                        false
                    }
                    activity.runOnUiThread(ResultObjectTask(result, installed))
                }
                "takeJob" -> {
                    // pollFirst returns null on an empty queue, so the Dart side receives
                    // null when no job is waiting.
                    val job = pending.pollFirst()
                    activity.runOnUiThread(ResultObjectTask(result, job))
                }
                "releaseJob" -> {
                    // Only the mapping is removed; the PDF stays on disk until the 24-hour
                    // cleanup.
                    files.remove(call.argument<String>("id"))
                    activity.runOnUiThread(ResultObjectTask(result, true))
                }
                "renderPage" -> {
                    // A missing id or page throws a null-pointer error, which the outer
                    // catch reports as REPORT_PRINT; width defaults to 1000.
                    val image = render(
                        call.argument<String>("id")!!,
                        call.argument<Number>("page")!!.toInt(),
                        call.argument<Int>("width") ?: 1000,
                    )
                    activity.runOnUiThread(ResultObjectTask(result, image))
                }
                "printerShare" -> {
                    // Sends the copied PDF to one fixed package; the read grant flag
                    // covers the URI because it is also set as clip data.
                    val file = files[call.argument<String>("id")]
                        ?: error("Unknown print job")
                    val uri = FileProvider.getUriForFile(
                        activity,
                        "${activity.packageName}.fileprovider",
                        file,
                    )
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "application/pdf"
                        setPackage("com.dynamixsoftware.printershare")
                        putExtra(Intent.EXTRA_STREAM, uri)
                        clipData = ClipData.newRawUri("report", uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    // startActivity runs on the UI thread, so its failure is caught there
                    // and not by the outer catch.
                    activity.runOnUiThread(TripleDispatchTask(this, intent, result, 3))
                }
                "viewReport", "renderForPrint" -> {
                    val content = call.argument<String>("content")
                    // Blank or missing content is rejected before any file or request
                    // entry is written.
                    if (content.isNullOrBlank()) {
                        activity.runOnUiThread {
                            result.error("NO_CONTENT", "Report content is empty", null)
                        }
                        return
                    }
                    val title = call.argument<String>("title") ?: ""
                    val dataBase64 = call.argument<String>("dataBase64")
                    val parametersJson = call.argument<String>("parametersJson")
                    val printerId = call.argument<Any>("printerId")
                    // Printer settings are saved only for a print render with a printerId;
                    // plain viewing never creates a request.
                    val requestId =
                        if (call.method == "renderForPrint" && printerId != null) {
                            UUID.randomUUID().toString()
                        } else {
                            null
                        }
                    if (requestId != null) {
                        // commit writes synchronously so the entry exists before the other
                        // app can answer; a failed write makes check throw and the call
                        // ends as REPORT_PRINT.
                        val saved = printRequests.edit().putString(
                            requestId,
                            JSONObject()
                                .apply {
                                    put("printerId", printerId)
                                    // copies is raised to at least 1, so 0 or a negative
                                    // count is stored as 1.
                                    put("copies", maxOf(1, call.argument<Int>("copies") ?: 1))
                                    put("direct", call.argument<Boolean>("direct") == true)
                                    put("created", System.currentTimeMillis())
                                }
                                .toString(),
                        ).commit()
                        check(saved)
                    }
                    val action =
                        if (call.method == "viewReport") "VIEW_REPORT" else "RENDER_FOR_PRINT"
                    // The action suffix picks viewing or print rendering in the receiving
                    // app; the content file is created while building the intent.
                    val view = Intent("com.yasna.stimuldroid.action.$action").apply {
                        setPackage("com.yasna.stimuldroid")
                        if (requestId != null) putExtra(requestIdExtra, requestId)
                        putExtra("com.yasna.stimuldroid.extra.TITLE", title)
                        // Content is written as UTF-8 to a fresh random name, so
                        // concurrent reports never overwrite each other.
                        val file = File(directory, "${UUID.randomUUID()}.mrt")
                        file.outputStream().use { stream ->
                            stream.write(content.toByteArray(StandardCharsets.UTF_8))
                        }
                        val uri = FileProvider.getUriForFile(
                            activity,
                            "${activity.packageName}.fileprovider",
                            file,
                        )
                        // The URI goes both as a string extra and as clip data; only the
                        // clip data entry is covered by the read grant flag.
                        putExtra("com.yasna.stimuldroid.extra.URI", uri.toString())
                        clipData = ClipData.newRawUri("report", uri)
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        if (!dataBase64.isNullOrEmpty()) {
                            putExtra("com.yasna.stimuldroid.extra.DATA", dataBase64)
                        }
                        if (!parametersJson.isNullOrEmpty()) {
                            putExtra(
                                "com.yasna.stimuldroid.extra.PARAMETERS",
                                parametersJson,
                            )
                        }
                        // NEW_TASK lets the receiving app open in its own task.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    activity.runOnUiThread(TripleDispatchTask(this, view, result, 3))
                }
                else -> activity.runOnUiThread { result.notImplemented() }
            }
        } catch (exception: Exception) {
            // Any exception from the handlers above, including check and error calls, ends
            // in a single REPORT_PRINT error.
            Log.e("ReportPrint", "Report operation failed", exception)
            activity.runOnUiThread(DispatchTask(result, exception, 5))
        }
    }

    /**
     * Handles only the PRINT_REPORT action; everything else is ignored before any work is queued.
     */
    fun accept(intent: Intent?) {
        if (intent?.action != "com.yasna.cerp.action.PRINT_REPORT") return
        worker.execute(DispatchTask(this, intent, 6))
    }

    private fun receive(intent: Intent) {
        // With four jobs queued the PDF is dropped silently, with no error job and no
        // "jobAvailable" signal.
        if (pending.size >= 4) {
            Log.w("ReportPrint", "Too many pending print jobs")
            return
        }
        val id = UUID.randomUUID().toString()
        val file = File(directory, "$id.pdf")
        try {
            // A PRINT_ERROR extra from the other app is rethrown so it follows the same
            // rejection path as a bad PDF.
            val error = intent.getStringExtra("com.yasna.stimuldroid.extra.PRINT_ERROR")
            if (error != null) error(error)
            val uri = intent.data ?: error("Missing report URI")
            // Only a content URI with the PDF type is accepted.
            if (uri.scheme != "content" || intent.type != "application/pdf") {
                error("Expected content PDF")
            }
            // Copies in 64 KiB blocks and stops once the running total passes 32 MiB, so an
            // oversized stream fails partway and its file is deleted in the catch.
            activity.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        if (total > 32L * 1024 * 1024) error("PDF exceeds 32 MiB")
                        output.write(buffer, 0, read)
                    }
                }
            } ?: error("Cannot read report URI")
            // Opening the copy with PdfRenderer both validates it as a PDF and gives the page
            // count.
            val pages = ParcelFileDescriptor.open(
                file,
                ParcelFileDescriptor.MODE_READ_ONLY,
            ).use { descriptor ->
                PdfRenderer(descriptor).use { renderer -> renderer.pageCount }
            }
            // Zero pages or more than 500 rejects the job.
            if (pages !in 1..500) error("Invalid page count")
            files[id] = file
            pending.add(
                mutableMapOf<String, Any?>(
                    "id" to id,
                    "pages" to pages,
                    "title" to (intent.getStringExtra(Intent.EXTRA_TITLE) ?: ""),
                ).apply {
                    val requestId = intent.getStringExtra(requestIdExtra)
                    val request =
                        requestId?.let { printRequests.getString(it, null) }
                    // Settings are attached only if the saved entry exists and its removal
                    // commits, so each request id can supply settings at most once.
                    if (requestId != null &&
                        request != null &&
                        printRequests.edit().remove(requestId).commit()
                    ) {
                        val value = JSONObject(request)
                        val age = System.currentTimeMillis() - value.optLong("created")
                        // An entry older than 15 minutes, or with a creation time in the
                        // future, is consumed but its settings are not attached.
                        if (age in 0..(15L * 60_000)) {
                            put("printerId", value.getString("printerId"))
                            put("copies", maxOf(1, value.optInt("copies", 1)))
                            put("direct", value.optBoolean("direct", false))
                        }
                    }
                },
            )
        } catch (exception: Exception) {
            // On any failure the partial copy and the request entry are removed, and an error
            // job is queued so the Dart side still learns of the attempt.
            file.delete()
            val requestId = intent.getStringExtra(requestIdExtra)
            if (requestId != null) printRequests.edit().remove(requestId).commit()
            Log.e("ReportPrint", "Incoming PDF rejected", exception)
            pending.add(mapOf("id" to id, "error" to true))
        }
        // The signal is sent after every accepted intent, whether the job succeeded or failed.
        activity.runOnUiThread {
            channel.invokeMethod("jobAvailable", null)
        }
    }

    /**
     * Rasterises one page to PNG, shrinking the width or cutting blank space at the bottom so the
     * bitmap stays within about 8 million pixels.
     */
    @Throws(IOException::class)
    private fun render(id: String, pageIndex: Int, width: Int): ByteArray {
        val file = files[id] ?: error("Unknown print job")
        return ParcelFileDescriptor.open(
            file,
            ParcelFileDescriptor.MODE_READ_ONLY,
        ).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                if (pageIndex !in 0 until renderer.pageCount) error("Check failed.")
                renderer.openPage(pageIndex).use { page ->
                    val aspect =
                        page.height.toDouble() / max(1, page.width).toDouble()
                    // Width is clamped to 200..1280; for an A4 page (aspect about 1.415) at 1280
                    // this gives about 2.3 million pixels, under the limit, so no probe is run.
                    val requested = width.coerceIn(200, 1280)
                    val requestedPixels =
                        requested.toDouble() * requested.toDouble() * aspect
                    val contentAspect =
                        if (requestedPixels > RASTER_LIMIT) {
                            contentBottomFraction(page, aspect)
                        } else {
                            1.0
                        }
                    var renderWidth = requested
                    val estimatedPixels =
                        renderWidth.toDouble() *
                            renderWidth.toDouble() *
                            aspect *
                            contentAspect
                    // If content ends at 0.3 of the page the estimate is 4.9 million and width
                    // stays 1280; if content fills the page, width becomes sqrt(8e6/10) = 894.
                    if (estimatedPixels > RASTER_LIMIT) {
                        renderWidth =
                            sqrt(
                                RASTER_LIMIT / (aspect * contentAspect),
                            ).toInt().coerceAtLeast(64)
                    }
                    val fullHeight =
                        (renderWidth.toDouble() * aspect).roundToInt().coerceAtLeast(1)
                    // The bitmap height is the content part of the page, at most the full height;
                    // 0.3 at width 1280 and aspect 10 gives 3840 rows.
                    val contentHeight =
                        (contentAspect * (aspect * renderWidth.toDouble()))
                            .roundToInt()
                            .coerceIn(1, fullHeight)
                    // Caps the height so width times height stays within RASTER_LIMIT after
                    // rounding, for example 8e6/1280 = 6250 rows.
                    val maximumHeight =
                        (RASTER_LIMIT / renderWidth.toDouble()).toInt().coerceAtLeast(1)
                    // A bitmap shorter than the page simply clips the rendered page, dropping the
                    // blank area the probe found below the content.
                    val bitmap = Bitmap.createBitmap(
                        renderWidth,
                        contentHeight.coerceAtMost(maximumHeight),
                        Bitmap.Config.ARGB_8888,
                    )
                    try {
                        bitmap.eraseColor(Color.WHITE)
                        // Scaling by renderWidth over the page width in points maps the page's
                        // full width onto the bitmap.
                        val scale =
                            renderWidth.toFloat() / page.width.toFloat()
                        val transform =
                            Matrix().apply { setScale(scale, scale) }
                        page.render(
                            bitmap,
                            null,
                            transform,
                            PdfRenderer.Page.RENDER_MODE_FOR_PRINT,
                        )
                        // PNG is lossless, so the quality argument has no effect on the output.
                        return ByteArrayOutputStream().use { output ->
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
                            output.toByteArray()
                        }
                    } finally {
                        bitmap.recycle()
                    }
                }
            }
        }
    }

    /**
     * Returns the fraction of the page height, from the top, that holds visible content, using a
     * small rendering of the page.
     */
    private fun contentBottomFraction(page: PdfRenderer.Page, aspect: Double): Double {
        // Width is chosen so the probe has about a million pixels, kept within 16..400; at aspect
        // 10 that is 316 by 3160.
        val width = sqrt(PROBE_LIMIT / aspect).toInt().coerceIn(16, 400)
        val height = (width * aspect).roundToInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        try {
            bitmap.eraseColor(Color.WHITE)
            val scale = width.toFloat() / page.width.toFloat()
            page.render(
                bitmap,
                null,
                Matrix().apply { setScale(scale, scale) },
                PdfRenderer.Page.RENDER_MODE_FOR_PRINT,
            )
            val row = IntArray(width)
            // Scans rows from the bottom up and stops at the first row containing a visible pixel.
            for (y in height - 1 downTo 0) {
                bitmap.getPixels(row, 0, width, 0, y, width, 1)
                // A pixel counts as visible when its alpha exceeds 16 and any of red, green or
                // blue is below 240, so near-white and transparent marks are ignored.
                val visible = row.any { pixel ->
                    pixel ushr 24 > 16 &&
                        (
                            (pixel shr 16) and 0xff < 240 ||
                                (pixel shr 8) and 0xff < 240 ||
                                pixel and 0xff < 240
                        )
                }
                // Adds three rows of margin below the last content row, so content ending on row
                // 946 of 3160 gives 949/3160, about 0.30.
                if (visible) return ((y + 3).toDouble() / height).coerceIn(0.0, 1.0)
            }
            // A page with no visible content keeps just 16 probe rows, so renderPage still returns
            // a short white strip.
            return (16.0 / height).coerceAtMost(1.0)
        } finally {
            bitmap.recycle()
        }
    }
}
