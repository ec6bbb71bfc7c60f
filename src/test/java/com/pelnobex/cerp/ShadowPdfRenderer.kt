package com.pelnobex.cerp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.rendering.RenderDestination
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The host's PDF renderer: android.graphics.pdf.PdfRenderer does not run under Robolectric, so this shadow (and
 * [ShadowPage]) hands the work on to PDFBox: page count, page size in points, and rendering a page into a Bitmap
 * with the given transform. Registered with @Config(shadows = [ShadowPdfRenderer::class, ShadowPdfRenderer.ShadowPage::class]).
 * The companion makes a small PDF and the report app's answer that carries it.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
  @RealObject
  private lateinit var realRenderer: PdfRenderer
  private lateinit var document: PDDocument

  /** Reads the whole file; PDFBox throws IOException for what is not a PDF, as PdfRenderer does. */
  @Implementation
  fun __constructor__(input: ParcelFileDescriptor) {
    document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
  }

  @Implementation
  fun getPageCount(): Int = document.numberOfPages

  @Implementation
  fun openPage(index: Int): PdfRenderer.Page {
    require(index in 0 until document.numberOfPages) { "Invalid page index" }
    return ReflectionHelpers.callConstructor(
      PdfRenderer.Page::class.java,
      ClassParameter.from(PdfRenderer::class.java, realRenderer),
      ClassParameter.from(Int::class.javaPrimitiveType, index),
    )
  }

  @Implementation
  fun close() = document.close()

  @Implements(PdfRenderer.Page::class)
  class ShadowPage {
    private lateinit var document: PDDocument
    private var index = 0

    @Implementation
    fun __constructor__(renderer: PdfRenderer, index: Int) {
      document = Shadow.extract<ShadowPdfRenderer>(renderer).document
      this.index = index
    }

    private val turned get() = document.getPage(index).rotation % 180 != 0

    @Implementation
    fun getWidth(): Int = document.getPage(index).cropBox.run { if (turned) height else width }.toInt()

    @Implementation
    fun getHeight(): Int = document.getPage(index).cropBox.run { if (turned) width else height }.toInt()

    /** Draws the page over the bitmap by the transform (points to pixels), for print (the app's only use). */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix, renderMode: Int) {
      val width = destination.width
      val height = destination.height
      val page = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
      val graphics = page.createGraphics()
      graphics.background = Color(0, 0, 0, 0)
      val m = FloatArray(9).also(transform::getValues)
      graphics.transform(
        AffineTransform(
          m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
          m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y],
        ),
      )
      PDFRenderer(document).renderPageToGraphics(index, graphics, 1f, 1f, RenderDestination.PRINT)
      graphics.dispose()
      val pixels = IntArray(width * height)
      destination.getPixels(pixels, 0, width, 0, 0, width, height)
      val result = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
      result.setRGB(0, 0, width, height, pixels, 0, width)
      result.createGraphics().apply { drawImage(page, 0, 0, null) }.dispose()
      result.getRGB(0, 0, width, height, pixels, 0, width)
      destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    fun close() = Unit
  }

  companion object {
    /** The extra that carries the print request's id, to the report app and back. */
    const val REQUEST_EXTRA = "com.yasna.stimuldroid.extra.PRINT_REQUEST_ID"

    /** A 300 x 400 point, two-page PDF with a black band at the top of the first page. */
    fun pdf(): ByteArray = PDDocument().use { document ->
      repeat(2) { document.addPage(PDPage(PDRectangle(300f, 400f))) }
      PDPageContentStream(document, document.getPage(0)).use { it.addRect(0f, 340f, 300f, 60f); it.fill() }
      ByteArrayOutputStream().also(document::save).toByteArray()
    }

    /** The report app's answer: [pdf] behind a content URI of its own, in a PRINT_REPORT intent for [requestId]. */
    fun reportAppAnswer(pdf: ByteArray, requestId: String?): Intent {
      val uri = Uri.parse("content://com.yasna.stimuldroid.reports/${System.nanoTime()}.pdf")
      shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(pdf) }
      val intent = Intent("com.yasna.cerp.action.PRINT_REPORT").setDataAndType(uri, "application/pdf")
      requestId?.let { intent.putExtra(REQUEST_EXTRA, it) }
      return intent
    }
  }
}
