/*
 * Stand-in for the PDF viewer library's load listener (com.github.barteksc:android-pdf-viewer is not
 * served by any registry; the served fork renders through native pdfium, which cannot load on a host
 * JVM; see PDFView). Written from its caller, ADDFileViewActivity: loadComplete(int) is called once the
 * document is loaded (the caller ignores the page count).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
