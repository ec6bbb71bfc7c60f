// Stand-in for pdfium-android's PdfiumCore (com.github.barteksc:pdfium-android, an AAR with Android-only native
// libraries): opens, measures and renders PDF pages by handing on to Apache PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    /** Reads the whole file; IOException when it is not a PDF. */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(Loader.loadPDF(new FileInputStream(fd.getFileDescriptor()).readAllBytes()));
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    /** The page's index stands for the page handle. */
    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return (int) doc.document.getPage(pageIndex).getCropBox().getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return (int) doc.document.getPage(pageIndex).getCropBox().getHeight();
    }

    /** Draws the page scaled to width x height at (startX, startY) of the bitmap, over white. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int width, int height) {
        PDRectangle box = doc.document.getPage(pageIndex).getCropBox();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.transform(AffineTransform.getScaleInstance(width / box.getWidth(), height / box.getHeight()));
        try {
            new PDFRenderer(doc.document).renderPageToGraphics(pageIndex, graphics);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            graphics.dispose();
        }
        int x0 = Math.max(0, startX);
        int y0 = Math.max(0, startY);
        int w = Math.min(bitmap.getWidth(), startX + width) - x0;
        int h = Math.min(bitmap.getHeight(), startY + height) - y0;
        if (w > 0 && h > 0) {
            int[] pixels = image.getRGB(x0 - startX, y0 - startY, w, h, null, 0, w);
            bitmap.setPixels(pixels, 0, w, x0, y0, w, h);
        }
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
        }
    }
}
