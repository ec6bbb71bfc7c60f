package com.pelnobex.cerp

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.Color
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.apache.pdfbox.rendering.RenderDestination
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
    fun getIndex(): Int = index

    @Implementation
    fun getWidth(): Int = document.getPage(index).cropBox.run { if (turned) height else width }.toInt()

    @Implementation
    fun getHeight(): Int = document.getPage(index).cropBox.run { if (turned) width else height }.toInt()

    /** Draws the page over the bitmap: by the transform (points to pixels), else stretched over the clip or bitmap. */
    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
      val width = destination.width
      val height = destination.height
      val page = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB)
      val graphics = page.createGraphics()
      graphics.background = Color(0, 0, 0, 0)
      val area = destClip ?: Rect(0, 0, width, height)
      graphics.clipRect(area.left, area.top, area.width(), area.height())
      if (transform != null) {
        val m = FloatArray(9).also(transform::getValues)
        graphics.transform(
          AffineTransform(
            m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X],
            m[Matrix.MSCALE_Y], m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y],
          ),
        )
      } else {
        graphics.translate(area.left, area.top)
        graphics.scale(area.width().toDouble() / getWidth(), area.height().toDouble() / getHeight())
      }
      val target = if (renderMode == PdfRenderer.Page.RENDER_MODE_FOR_PRINT) RenderDestination.PRINT else RenderDestination.VIEW
      PDFRenderer(document).renderPageToGraphics(index, graphics, 1f, 1f, target)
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
}
