/*
 * Holds file helpers for the font folder. They format a byte count as megabytes, look up the
 * package name, and copy a file to a destination that is renamed when the target already exists.
 */
package com.galnevia.intelligent.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

public class FileSizeUtil {

    public static String FormatFileSize(long fileS) {
        // "#.00" always shows two decimals and no leading zero below 1. Example: 524288 bytes
        // gives ".50MB" and 1572864 gives "1.50MB".
        DecimalFormat df = new DecimalFormat("#.00");
        return df.format(fileS / (1024.0 * 1024.0)) + "MB";
    }

    public static final String ttfFolderName = "fonts";

    public synchronized static String getPackageName(Context context) {
        PackageInfo info = null;
        try {
            // Returns null when the lookup throws.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the last four characters and then appends a counter and ".ttf" until a free name is
     * found. Example: if "f/a.ttf" and "f/a1.ttf" exist, the result is "f/a2.ttf". A source such
     * as "b.otf" would become "b1.ttf".
     */
    private static String rePath(String destinationPath) {
        File destinationFile = new File(destinationPath);
        if (!destinationFile.exists()) {
            return destinationPath;
        }
        int i = 0;
        String newPath = destinationPath;
        while (destinationFile.exists()) {
            String basePath = destinationPath.substring(0, destinationPath.length() - 4);
            newPath = basePath + ++i + ".ttf";
            destinationFile = new File(newPath);
            Log.i("bear_path", "newPath = " + newPath);
        }
        return newPath;
    }


    /**
     * The destination is renamed first, so an existing file is never overwritten. The method
     * returns true when the source does not exist, with nothing written, and false only when an
     * exception occurs.
     */
    public synchronized static boolean copyFile(String inPath, String outPath) {
        outPath = rePath(outPath);
        try {
            int byteSum = 0;
            File sourceFile = new File(inPath);
            if (sourceFile.exists()) {
                try (InputStream is = new FileInputStream(inPath);
                     FileOutputStream fos = new FileOutputStream(outPath)) {
                    byte[] buf = new byte[1024];
                    int byteRead;
                    while ((byteRead = is.read(buf)) != -1) {
                        // A running total in an int, printed after each 1024-byte chunk.
                        byteSum += byteRead;
                        System.out.println(byteSum);
                        fos.write(buf, 0, byteRead);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
