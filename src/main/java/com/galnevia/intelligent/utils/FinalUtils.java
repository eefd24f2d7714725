/*
 * Gathers small app-wide helpers. They read the version name, read a raw resource as text,
 * debounce clicks through a shared static timestamp, protect built-in picture styles from
 * deletion, and normalise MAC address strings.
 */
package com.galnevia.intelligent.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galnevia.intelligent.comm.DefConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FinalUtils {
    private final static String TAG = "FinalUtils";
    private final static boolean DBG = DefConfig.TEST;

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            // Returns an empty string if the package lookup fails.
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FinalUtils", e.getMessage());
        }
        return versionName;
    }

    /**
     * Reads the resource line by line and joins the lines with no separators. Example: lines "a"
     * and "b" give "ab". It returns null if reading throws.
     */
    public static String getFromRaw(Context context, int id) {
        InputStreamReader in = null;
        BufferedReader buf = null;
        String line, result = "";
        try {
            in = new InputStreamReader(context.getResources().openRawResource(id));
            buf = new BufferedReader(in);

            while ((line = buf.readLine()) != null) result += line;
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The reader is closed before the underlying stream, and each is closed only if it
                // was created.
                if (buf != null)
                    buf.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Static and unsynchronized, so all callers share one debounce window.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1500;

    // 距上次点击不少于 MIN_CLICK_DELAY_TIME 毫秒时返回 true
    public static boolean isNotFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean flag = false;
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        // Updated on every call, including rejected ones. Example: taps at 0, 1000 and 2000 ms
        // return false for the last two, because each is only 1000 ms after the previous tap.
        lastClickTime = currentTime;
        return flag;
    }

    /**
     * Returns false for any of the fixed style ids listed here and true for every other id. The
     * list is rebuilt on each call.
     */
    public static boolean DelDefPicStyle(String style) {
        List<String> NoDelete = new ArrayList<>();
        NoDelete.add("20191031142811A");
        NoDelete.add("E0191031142811A");
        NoDelete.add("AS2019000000000");
        NoDelete.add("ASE019000000000");

        NoDelete.add("20230410095923A");
        NoDelete.add("E0230410095923A");
        NoDelete.add("BS2019000000000");
        NoDelete.add("BSE019000000000");

        NoDelete.add("20230410100015A");
        NoDelete.add("E0230410100015A");
        NoDelete.add("CS2019000000000");
        NoDelete.add("CSE019000000000");

        NoDelete.add("20211071542819A");
        NoDelete.add("E0211071542819A");
        NoDelete.add("DS2019000000000");
        NoDelete.add("DSE019000000000");

        NoDelete.add("20211228145005A");
        NoDelete.add("E0211228145005A");
        NoDelete.add("ES2019000000000");
        NoDelete.add("ESE019000000000");

        NoDelete.add("20220818145007A");
        NoDelete.add("E0220818145007A");
        NoDelete.add("FS2019000000000");
        NoDelete.add("FSE019000000000");

        return !NoDelete.contains(style);
    }

    /**
     * Colon-separated input is returned unchanged, with its case kept. Exactly twelve hex digits
     * are split into pairs and joined with colons, so "A1B2C3D4E5F6" becomes "A1:B2:C3:D4:E5:F6".
     * Anything else returns "", and null input throws.
     */
    public static String stringIsMac(String strMac) {
        String resultMac = "";
        String rex = "([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2}";
        String rex1 = "^([0-9a-fA-F]{2})(([0-9a-fA-F]{2}){5})$";
        if (strMac.matches(rex)) {
            resultMac = strMac;
        } else if (strMac.matches(rex1)) {
            String[] split = new String[6];
            for (int i = 0; i <= 5; i++) {
                split[i] = strMac.substring(2 * i, 2 * i + 2);
            }
            resultMac = split[0];
            for (int i = 1; i < split.length; i++) {
                resultMac = resultMac + ":" + split[i];
            }
        }
        return resultMac;
    }
}
