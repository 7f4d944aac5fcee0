// Stand-in for android-pdf-viewer's PDFView (PDF library over native PDFium, not rebuilt): reads the PDF to count its pages and reports loading and page changes; pages are not drawn.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Keeps only a page count and a current page: load() counts pages by scanning the file's bytes,
 * and a horizontal swipe past the touch slop steps one page, so nothing is ever drawn, whereas the
 * library renders each page through PDFium.
 */
public class PDFView extends View {

    private static final String TAG = "PDFView";

    /** A page object: "/Type /Page" not followed by more name characters (which would be "/Pages"). */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled;
    private OnPageChangeListener onPageChangeListener;
    private float downX;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        try {
            // Reads the whole file here, so an unreadable file fails at this call, while the
            // library opens the file only when load() decodes it.
            return new Configurator(readAll(new FileInputStream(file)));
        } catch (IOException e) {
            throw new RuntimeException("Unable to open pdf document " + file, e);
        }
    }

    /** Reads the asset right away, so a missing asset fails here. */
    public Configurator fromAsset(String assetName) {
        try {
            return new Configurator(readAll(getContext().getAssets().open(assetName)));
        } catch (IOException e) {
            throw new RuntimeException("Unable to open pdf asset " + assetName, e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || pageCount == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dx < -slop && currentPage < pageCount) {
                    showPage(currentPage + 1);
                } else if (dx > slop && currentPage > 1) {
                    showPage(currentPage - 1);
                } else {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    private void showPage(int page) {
        currentPage = page;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Counts page objects, including those packed in compressed object streams (PDF 1.5+); if none
     * is found, falls back to the page tree's largest /Count.
     */
    private static int countPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            return 0;
        }
        StringBuilder searchable = new StringBuilder(text);
        int from = 0;
        int keyword;
        while ((keyword = text.indexOf("stream", from)) >= 0) {
            from = keyword + "stream".length();
            if (text.startsWith("end", keyword - 3)) {
                continue;
            }
            int dataStart = from;
            if (dataStart < text.length() && text.charAt(dataStart) == '\r') {
                dataStart++;
            }
            if (dataStart < text.length() && text.charAt(dataStart) == '\n') {
                dataStart++;
            }
            int dataEnd = text.indexOf("endstream", dataStart);
            if (dataEnd < 0) {
                break;
            }
            int header = text.lastIndexOf(" obj", keyword);
            String dictionary = header >= 0 ? text.substring(header, keyword) : "";
            if (dictionary.contains("/ObjStm") && dictionary.contains("/FlateDecode")) {
                searchable.append('\n').append(inflate(pdf, dataStart, dataEnd - dataStart));
            }
            from = dataEnd + "endstream".length();
        }
        int pages = 0;
        Matcher page = PAGE.matcher(searchable);
        while (page.find()) {
            pages++;
        }
        if (pages == 0) {
            Matcher count = COUNT.matcher(searchable);
            while (count.find()) {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return pages;
    }

    private static String inflate(byte[] data, int offset, int length) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            Log.w(TAG, "Unreadable object stream", e);
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    public class Configurator {

        private final byte[] document;
        private int defaultPage = 1;
        private boolean enableSwipe = true;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(byte[] document) {
            this.document = document;
        }

        /** The page shown first, 1-based. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        /** Counts the pages, then reports loadComplete and the first page on the main thread. */
        public void load() {
            // Pages are counted here on the calling thread, and a document with no pages is only
            // logged, whereas the library decodes in a background task and reports failure to an
            // onError listener, which this Configurator lacks.
            final int pages = countPages(document);
            if (pages == 0) {
                Log.e(TAG, "Not a PDF document, or it has no pages");
                return;
            }
            final int first = Math.max(1, Math.min(defaultPage, pages));
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageCount = pages;
                    swipeEnabled = enableSwipe;
                    PDFView.this.onPageChangeListener = onPageChangeListener;
                    if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(pages);
                    }
                    showPage(first);
                }
            });
        }
    }
}
