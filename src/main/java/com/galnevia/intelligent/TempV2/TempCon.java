/*
 * Android ARGB color constants for template items, mostly taken from the platform Color class,
 * with three given as hex literals.
 */
package com.galnevia.intelligent.TempV2;

import android.graphics.Color;

public class TempCon {
    /**
     * The alpha byte is zero, so this color draws fully transparent.
     */
    public static final int Color_NONE = 0x000000ff;
    public static final int Color_BLACK = Color.BLACK;
    public static final int Color_RED = Color.RED;
    public static final int Color_WHITE = Color.WHITE;
    public static final int Color_GREEN = Color.GREEN;
    public static final int Color_BLUE = Color.BLUE;
    public static final int Color_ORANGE = 0xFFFF7D00;
    public static final int Color_YELLOW = 0xfffff000;
}
