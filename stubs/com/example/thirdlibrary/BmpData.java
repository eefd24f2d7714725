// Stand-in for the panel vendor's image packer (com.example.thirdlibrary.BmpData), which can't be
// had: maps each pixel to the nearest panel colour and packs the result plainly.
package com.example.thirdlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Rows run top to bottom, pixels left to right, most significant bits first; each row starts on a
 * new byte. The size comes from the bitmap. Transparent pixels count as the white paper.
 */
public class BmpData {
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int RED = 0xFFFF0000;
    private static final int YELLOW = 0xFFFFF000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;
    private static final int ORANGE = 0xFFFF7D00;

    /** Index order of the three-colour panel: 0 black, 1 white, 2 red. */
    private static final int[] PALETTE_3 = {BLACK, WHITE, RED};
    /** 0 black, 1 white, 2 red, 3 yellow. */
    private static final int[] PALETTE_4 = {BLACK, WHITE, RED, YELLOW};
    /** 0 black, 1 white, 2 green, 3 blue, 4 red, 5 yellow, 6 orange. */
    private static final int[] PALETTE_7 = {BLACK, WHITE, GREEN, BLUE, RED, YELLOW, ORANGE};

    /**
     * Two 1-bit planes one after the other: first black/white (1 = not black), then red
     * (1 = red).
     */
    public static byte[] getBmpThree(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int row = (w + 7) / 8;
        int plane = row * h;
        byte[] data = new byte[plane * 2];
        int[] px = pixels(bmp);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = nearest(px[y * w + x], PALETTE_3);
                int i = y * row + x / 8;
                int bit = 0x80 >> (x % 8);
                if (c != 0) data[i] |= bit;
                if (c == 2) data[plane + i] |= bit;
            }
        }
        return data;
    }

    /** 2 bits a pixel, the index in PALETTE_4. */
    public static byte[] getBmpFour(Bitmap bmp) {
        return pack(bmp, PALETTE_4, 2);
    }

    /** 4 bits a pixel, the index in PALETTE_7. */
    public static byte[] getBmpSeven(Bitmap bmp) {
        return pack(bmp, PALETTE_7, 4);
    }

    private static byte[] pack(Bitmap bmp, int[] palette, int bits) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int per = 8 / bits;
        int row = (w + per - 1) / per;
        byte[] data = new byte[row * h];
        int[] px = pixels(bmp);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = nearest(px[y * w + x], palette);
                int shift = 8 - bits * (x % per + 1);
                data[y * row + x / per] |= (byte) (c << shift);
            }
        }
        return data;
    }

    private static int[] pixels(Bitmap bmp) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        return px;
    }

    /** Index of the palette colour nearest to c (squared RGB distance), c laid over white. */
    private static int nearest(int c, int[] palette) {
        int a = Color.alpha(c);
        int r = (Color.red(c) * a + 255 * (255 - a)) / 255;
        int g = (Color.green(c) * a + 255 * (255 - a)) / 255;
        int b = (Color.blue(c) * a + 255 * (255 - a)) / 255;
        int best = 0;
        int bestD = Integer.MAX_VALUE;
        for (int i = 0; i < palette.length; i++) {
            int dr = r - Color.red(palette[i]);
            int dg = g - Color.green(palette[i]);
            int db = b - Color.blue(palette[i]);
            int d = dr * dr + dg * dg + db * db;
            if (d < bestD) {
                bestD = d;
                best = i;
            }
        }
        return best;
    }
}
