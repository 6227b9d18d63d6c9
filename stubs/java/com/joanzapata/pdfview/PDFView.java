// Stand-in for android-pdfview (called members only): shows one page of a PDF file through the
// platform's PdfRenderer; a tap on the right half turns to the next page, on the left half to the
// previous one. A file the renderer cannot open shows nothing.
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

public class PDFView extends View {

    private PdfRenderer renderer;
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

        public void load() {
            listener = onPageChange;
            if (renderer != null) renderer.close();
            renderer = null;
            bitmap = null;
            try {
                renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (Exception | LinkageError e) {
                invalidate();
                return;
            }
            showPage(defaultPage);
        }
    }

    private void showPage(int p) {
        int count = renderer.getPageCount();
        if (p < 1 || p > count) return;
        page = p;
        bitmap = null;
        invalidate();
        if (listener != null) listener.onPageChanged(page, count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (renderer == null || renderer.getPageCount() == 0 || getWidth() == 0) return;
        if (bitmap == null) {
            PdfRenderer.Page p = renderer.openPage(page - 1);
            bitmap = Bitmap.createBitmap(getWidth(), getWidth() * p.getHeight() / p.getWidth(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            p.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            p.close();
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && renderer != null) {
            showPage(event.getX() > getWidth() / 2f ? page + 1 : page - 1);
        }
        return true;
    }
}
