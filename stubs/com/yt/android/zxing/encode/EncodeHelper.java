// Stand-in for the QR helper com.yt.android.zxing.encode.EncodeHelper, which can't be had: hands
// on to zxing core's QRCodeWriter.
package com.yt.android.zxing.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EncodeHelper {

    /**
     * A w x h QR code of text: foreground on the dark modules, background elsewhere. Null when
     * zxing can't encode the text.
     */
    public Bitmap encodeQr(String text, int w, int h, int background, int foreground) {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                px[y * w + x] = m.get(x, y) ? foreground : background;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(px, 0, w, 0, 0, w, h);
        return bmp;
    }
}
