package com.galnevia.intelligent.comm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilTime {

    /**
     * The current time as "yyyy-MM-dd HH:mm", so the stored text sorts in time order.
     */
    public static String getCMTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /**
     * The current time as "yyyyMMddHHmmss", for file names.
     */
    public static String getYMDHMS() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
