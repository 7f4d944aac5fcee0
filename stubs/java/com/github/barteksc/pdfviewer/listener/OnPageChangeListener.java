// Stand-in for android-pdf-viewer's OnPageChangeListener (PDF library, not rebuilt): told the current page (1-based) and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
