/*
 * Matches names by their lowercased suffix; null gives false, and Locale.US keeps the lowercasing
 * the same whatever the default locale.
 */
package com.galnevia.intelligent.utils;

import java.util.Locale;

/**
 * File kinds by extension, ignoring case.
 */
public class MediaFileUtil {

    public static boolean isTTfType(String name) {
        return name != null && name.toLowerCase(Locale.US).endsWith(".ttf");
    }

    public static boolean isExcel(String name) {
        if (name == null) return false;
        String n = name.toLowerCase(Locale.US);
        return n.endsWith(".xls") || n.endsWith(".xlsx");
    }
}
