/*
 * Reduces an Android bitmap to a small fixed palette of black, white and optionally red and/or
 * orange using Floyd–Steinberg error diffusion. Each public floydSteinberg overload reads the
 * bitmap's pixels into an RGBTriple grid indexed [x][y], takes a palette from getPalette, and
 * hands both to floydSteinbergDither, which returns one palette index per pixel. The dither step
 * calls findNearestColor for each pixel and spreads the rounding error onto neighbours not yet
 * visited through plus_truncate_uchar, mutating the grid in place. The indexes are then turned
 * back into colours, written either into a caller's bitmap or into a new ARGB_8888 one.
 */
package dither.bear.com.floyd;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;

import java.lang.reflect.Array;

public class BMPConverterUtil {


    /**
     * Palette selectors for getPalette; each palette keeps black at index 0 and white at index 1,
     * which the index-to-colour mapping in floydSteinberg relies on.
     */
    public static final int PALETTE_BW = 0;
    public static final int PALETTE_BWR = 1;
    public static final int PALETTE_BWY = 2;
    public static final int PALETTE_BWRY = 3;

    public static class RGBTriple{
        /**
         * Channels are stored as signed bytes, so every reader masks with 0xFF to get 0..255; the
         * constructor keeps only the low eight bits of each argument.
         */
        public final byte[] channels = new byte[3];

        public RGBTriple(int r, int g, int b) {
            channels[0] = (byte) r;
            channels[1] = (byte) g;
            channels[2] = (byte) b;
        }
    }

    /**
     * Any value other than the first three constants, not just PALETTE_BWRY, yields the
     * four-colour palette.
     */
    public static RGBTriple[] getPalette(int paletteType) {
        if (paletteType == PALETTE_BWR) {
            return new RGBTriple[]{
                    new RGBTriple(0x00, 0x00, 0x00),
                    new RGBTriple(0xFF, 0xFF, 0xFF),
                    new RGBTriple(0xFF, 0x00, 0x00)
            };
        }else if (paletteType == PALETTE_BWY) {
            return new RGBTriple[]{
                    new RGBTriple(0x00, 0x00, 0x00),
                    new RGBTriple(0xFF, 0xFF, 0xFF),
                    new RGBTriple(0xFF, 0xAA, 0x00)
            };
        } else if (paletteType == PALETTE_BW) {
            return new RGBTriple[]{
                    new RGBTriple(0x00, 0x00, 0x00),
                    new RGBTriple(0xFF, 0xFF, 0xFF),
            };
        }else {
            return new RGBTriple[]{
                    new RGBTriple(0x00, 0x00, 0x00),
                    new RGBTriple(0xFF, 0xFF, 0xFF),
                    new RGBTriple(0xFF, 0x00, 0x00),
                    new RGBTriple(0xFF, 0xAA, 0x00)
            };
        }
    }

    /**
     * The first index is treated as rows and the second as columns; the array must hold at least
     * one row, and every row must have the same length. The input triples are overwritten with the
     * diffused error, so the caller's grid is consumed.
     */
    public static byte[][] floydSteinbergDither(RGBTriple[][] inputArray, RGBTriple[] palette) {

        int height = inputArray.length;
        int width = inputArray[0].length;

        byte[][] outputArray
                = (byte[][]) Array.newInstance(byte.class, height, width);

        // Floyd -Steinberg dither
        for (int i = 0; i < height; i++) {

            for (int j = 0; j < width; j++) {

                // Get the color of this pixel
                RGBTriple current = inputArray[i][j];

                // Find the closest color in the palette
                byte newColor = findNearestColor(current, palette);

                // Write out the color
                outputArray[i][j] = newColor;

                // Apply the quantization error
                for (int c = 0; c < 3; c++) {

                    // Signed error for this channel; each share is scaled by 7, 3, 5 or 1 and
                    // shifted right by 4, giving sixteenths. For calc = 100 the neighbours get 43,
                    // 18, 31 and 6; the arithmetic shift rounds negative shares downward, so calc
                    // = -1 still gives -1 to each.
                    int calc
                            = (current.channels[c] & 0xFF)
                            - (palette[newColor].channels[c] & 0xFF);

                    // X + 1
                    if (j + 1 < width) {
                        // Only cells after the current one in traversal order receive error, so
                        // each pixel's value is final by the time it is quantized.
                        inputArray[i][j + 1].channels[c]
                                = plus_truncate_uchar(
                                inputArray[i][j + 1].channels[c],
                                (calc * 7) >> 4);
                    }

                    // Next Row
                    if (i + 1 < height) {

                        // X -1
                        if (j - 1 >= 0) {
                            inputArray[i + 1][j - 1].channels[c]
                                    = plus_truncate_uchar(
                                    inputArray[i + 1][j - 1].channels[c],
                                    (calc * 3) >> 4);
                        }

                        // X
                        inputArray[i + 1][j].channels[c]
                                = plus_truncate_uchar(
                                inputArray[i + 1][j].channels[c],
                                (calc * 5) >> 4);

                        // X +1
                        if (j + 1 < width) {
                            inputArray[i + 1][j + 1].channels[c]
                                    = plus_truncate_uchar(
                                    inputArray[i + 1][j + 1].channels[c],
                                    (calc * 1) >> 4);
                        }
                    }
                }
            }
        }
        return outputArray;
    }

    /**
     * dstBitmap must be mutable and at least w by h, since setPixel is called at the source's
     * coordinates.
     */
    public static void floydSteinberg(Bitmap mBitmap,Bitmap dstBitmap,int paletteType) {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        // The grid is indexed [x][y], so floydSteinbergDither walks the image column by column:
        // its next-in-row neighbour is the pixel below, and its next row is the column to the
        // right.
        RGBTriple[][] mImage = (RGBTriple[][]) Array.newInstance(RGBTriple.class, w, h);
        int pixelColor;
        for(int x = 0; x < w; x++) {
            for(int y = 0; y < h; y++) {
                pixelColor = mBitmap.getPixel(x, y);
                // Alpha is dropped; the masks and shifts pull out red, green and blue as 0..255.
                mImage[x][y] = new RGBTriple((pixelColor & 0x00ff0000) >> 16 , (pixelColor & 0x00FF00) >> 8, pixelColor & 0xFF);
            }
        }
        byte[][] finishedImage = floydSteinbergDither(mImage, BMPConverterUtil.getPalette(paletteType));
        // Colors written here carry no alpha
        for (int x = 0; x < finishedImage.length; x++) {
            for (int y = 0; y < finishedImage[x].length; y++) {
                // Indexes map back to the colours of the chosen palette. Index 2 means red in the
                // red palettes and orange in PALETTE_BWY, while index 3 only occurs in the
                // four-colour palette.
                if (finishedImage[x][y] == 0) {
                    dstBitmap.setPixel(x,y,0x000000);
                } else if (finishedImage[x][y] == 1) {
                    dstBitmap.setPixel(x,y,0xFFFFFF);
                } else if (finishedImage[x][y] == 2 && (paletteType == PALETTE_BWR || paletteType == PALETTE_BWRY)) {
                    dstBitmap.setPixel(x,y,0xFF0000);
                } else if (finishedImage[x][y] == 2 && paletteType == PALETTE_BWY || finishedImage[x][y] == 3) {
                    dstBitmap.setPixel(x,y,0xFFAA00);
                }
            }
        }
    }


    public static Bitmap floydSteinberg(Bitmap mBitmap,int paletteType) {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        RGBTriple[][] mImage = (RGBTriple[][]) Array.newInstance(RGBTriple.class, w, h);
        int pixelColor;
        for(int x = 0; x < w; x++) {
            for(int y = 0; y < h; y++) {
                pixelColor = mBitmap.getPixel(x, y);
                mImage[x][y] = new RGBTriple((pixelColor & 0x00ff0000) >> 16 , (pixelColor & 0x00FF00) >> 8, pixelColor & 0xFF);
            }
        }
        byte[][] finishedImage = floydSteinbergDither(mImage, BMPConverterUtil.getPalette(paletteType));

        // Unlike the other overload, this one allocates its own output and uses fully opaque
        // colours.
        Bitmap dstBitmap = Bitmap.createBitmap(w,h, Bitmap.Config.ARGB_8888);

        for (int x = 0; x < finishedImage.length; x++) {
            for (int y = 0; y < finishedImage[x].length; y++) {
                if (finishedImage[x][y] == 0) {
                    dstBitmap.setPixel(x,y,Color.BLACK);
                } else if (finishedImage[x][y] == 1) {
                    dstBitmap.setPixel(x,y,Color.WHITE);
                } else if (finishedImage[x][y] == 2 && (paletteType == PALETTE_BWR || paletteType == PALETTE_BWRY)) {
                    dstBitmap.setPixel(x,y,Color.RED);
                } else if (finishedImage[x][y] == 2 && paletteType == PALETTE_BWY || finishedImage[x][y] == 3) {
                    dstBitmap.setPixel(x,y,0xFFFFAA00);
                }
            }
        }


        // The result is requested at the source's own width and height.
        return ThumbnailUtils.extractThumbnail(dstBitmap,w,h);
    }

    /**
     * Returns the palette index with the smallest squared RGB distance; the strict comparison
     * keeps the earlier entry on ties. For (128,128,128), black scores 49152 and white 48387, so
     * white (1) wins.
     */
    private static byte findNearestColor(RGBTriple color, RGBTriple[] palette) {

        int colorDifference;
        // One more than the largest possible squared distance (3 * 255 * 255)
        int leastDifference = 195076;
        byte bestColor = 0;

        for (byte i = 0; i < palette.length; i++) {

            int rDiff
                    = (color.channels[0] & 0xFF)
                    - (palette[i].channels[0] & 0xFF);

            int gDiff
                    = (color.channels[1] & 0xFF)
                    - (palette[i].channels[1] & 0xFF);

            int bDiff
                    = (color.channels[2] & 0xFF)
                    - (palette[i].channels[2] & 0xFF);

            colorDifference = rDiff * rDiff + gDiff * gDiff + bDiff * bDiff;

            if (colorDifference < leastDifference) {
                bestColor = i;
                leastDifference = colorDifference;
            }
        }
        return bestColor;
    }

    /**
     * Adds error b to the unsigned value of a and clamps the result to 0..255. For example, 250 +
     * 43 gives 255 and 10 - 31 gives 0.
     */
    private static byte plus_truncate_uchar(byte a, int b) {

        if (((a & 0xFF) + b) < 0) {
            return 0;
        }
        else if (((a & 0xFF) + b) > 255) {
            return (byte) 0xFF;
        }
        else {
            // In range, the signed byte sum has the same low eight bits as the unsigned sum. For
            // example, (byte)200 is -56, and -56 + 30 narrows to 230.
            return (byte) (a + b);
        }
    }
}
