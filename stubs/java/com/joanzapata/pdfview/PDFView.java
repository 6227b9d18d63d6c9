// Stand-in for android-pdfview (called members only): shows one page of a PDF file through the
// platform's PdfRenderer, or, where the platform has none (the Robolectric host), through Apache
// PDFBox; a tap on the right half turns to the next page, on the left half to the previous one.
// A file neither renderer can open shows nothing.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;

/**
 * Renders only the current page, scaled to the view's width and kept as one bitmap until the page
 * changes; the library instead swipes between pages and zooms by pinch, neither of which happens
 * here.
 */
public class PDFView extends View {

    /** A document's pages, drawn by one of the two renderers. */
    private interface Pages {
        int count();

        Bitmap draw(int index, int width) throws Exception;
    }

    private Pages pages;
    private OnPageChangeListener listener;
    private int page = 1;
    private Bitmap bitmap;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChange;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener l) {
            onPageChange = l;
            return this;
        }

        /**
         * Opens the document synchronously on the calling thread, while the library decodes it in
         * a background task.
         */
        public void load() {
            listener = onPageChange;
            pages = null;
            bitmap = null;
            try {
                pages = platform(file);
            } catch (Exception | LinkageError e) {
                try {
                    pages = pdfBox(file);
                } catch (Exception | LinkageError e2) {
                    invalidate();
                    return;
                }
            }
            showPage(defaultPage);
        }
    }

    private static Pages platform(File file) throws Exception {
        final PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        return new Pages() {
            public int count() {
                return renderer.getPageCount();
            }

            public Bitmap draw(int index, int width) {
                PdfRenderer.Page p = renderer.openPage(index);
                Bitmap b = Bitmap.createBitmap(width, width * p.getHeight() / p.getWidth(), Bitmap.Config.ARGB_8888);
                b.eraseColor(Color.WHITE);
                p.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                p.close();
                return b;
            }
        };
    }

    private static Pages pdfBox(File file) throws Exception {
        final org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(file);
        final org.apache.pdfbox.rendering.PDFRenderer renderer = new org.apache.pdfbox.rendering.PDFRenderer(doc);
        return new Pages() {
            public int count() {
                return doc.getNumberOfPages();
            }

            public Bitmap draw(int index, int width) throws Exception {
                float scale = width / doc.getPage(index).getMediaBox().getWidth();
                java.awt.image.BufferedImage img = renderer.renderImage(index, scale);
                int w = img.getWidth(), h = img.getHeight();
                return Bitmap.createBitmap(img.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
            }
        };
    }

    private void showPage(int p) {
        int count = pages.count();
        if (p < 1 || p > count) return;
        page = p;
        bitmap = null;
        invalidate();
        if (listener != null) listener.onPageChanged(page, count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pages == null || pages.count() == 0 || getWidth() == 0) return;
        if (bitmap == null) {
            try {
                bitmap = pages.draw(page - 1, getWidth());
            } catch (Exception e) {
                return;
            }
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && pages != null) {
            showPage(event.getX() > getWidth() / 2f ? page + 1 : page - 1);
        }
        return true;
    }
}
