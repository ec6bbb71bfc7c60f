// Stand-in for pdfium-android's PdfDocument (com.github.barteksc:pdfium-android, an AAR with Android-only native
// libraries): an open document, here held by Apache PDFBox.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
