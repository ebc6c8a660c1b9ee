/*
 * Stand-in for the PDF viewer library's error listener (com.github.barteksc:android-pdf-viewer is not
 * served by any registry; the served fork renders through native pdfium, which cannot load on a host
 * JVM; see PDFView). Written from its caller, ADDFileViewActivity: onError(Throwable) gets the reason a
 * document could not be loaded.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
