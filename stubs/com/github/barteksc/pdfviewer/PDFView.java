// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which can't be had: a
// plain View that shows an asset PDF's pages through the platform's PdfRenderer, or its name.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends View {
    private static final String TAG = "PDFView";
    private final List<Bitmap> pages = new ArrayList<Bitmap>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private String name = "";
    private float lastY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        /**
         * Unlike the library, which decodes pages with Pdfium in the background and reports
         * failures to an error listener, this stub renders every page at once on the calling
         * thread. On a failure, or below API 21, it draws only the asset name.
         */
        public void load() {
            name = assetName;
            pages.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    render(assetName);
                } catch (Exception | LinkageError e) {
                    Log.w(TAG, "cannot render " + assetName, e);
                    pages.clear();
                }
            }
            scrollTo(0, 0);
            invalidate();
        }
    }

    /** Copies the asset to the cache folder and renders each page at the screen's width. */
    private void render(String assetName) throws Exception {
        File file = new File(getContext().getCacheDir(), new File(assetName).getName());
        InputStream in = getContext().getAssets().open(assetName);
        FileOutputStream fos = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            fos.write(buf, 0, n);
        }
        fos.close();
        in.close();
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer = new PdfRenderer(fd);
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < renderer.getPageCount(); i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            int height = Math.max(1, page.getHeight() * width / Math.max(1, page.getWidth()));
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(Color.WHITE);
            page.render(bmp, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pages.add(bmp);
        }
        renderer.close();
        fd.close();
    }

    /** Height of all pages laid one under the other at the view's width. */
    private int contentHeight() {
        int h = 0;
        for (Bitmap b : pages) {
            h += b.getHeight() * getWidth() / b.getWidth();
        }
        return h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (pages.isEmpty()) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(16 * getResources().getDisplayMetrics().density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(name, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        int top = 0;
        for (Bitmap b : pages) {
            int h = b.getHeight() * getWidth() / b.getWidth();
            canvas.drawBitmap(b, null, new Rect(0, top, getWidth(), top + h), paint);
            top += h;
        }
    }

    /** Drags the pages up and down. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only dragging up and down is handled here. The library's pinch zoom and fling scrolling
        // have no counterpart in this stub.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int max = Math.max(0, contentHeight() - getHeight());
            int y = (int) (getScrollY() + lastY - event.getY());
            scrollTo(0, Math.max(0, Math.min(max, y)));
            lastY = event.getY();
        }
        return true;
    }
}
