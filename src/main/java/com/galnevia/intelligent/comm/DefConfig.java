/*
 * Static app-wide settings: a log switch, the customer value and storage directories built under
 * the external storage root.
 */
package com.galnevia.intelligent.comm;

import android.os.Environment;

public class DefConfig {
    /**
     * Not final, so code may change it at run time, but TSApplication copies it into DBG only
     * once, when that class loads.
     */
    public static boolean TEST = true;   //打统一LOG 开关
    public static final Customer AppComp = Customer.Galnevia;  //公司应用名
    /**
     * Builds the same directory as SAVE_PIC_PATH_800. Each path ends in "/", so file names can be
     * appended directly.
     */
    public static final String SAVE_PIC_PATH = Environment.getExternalStorageDirectory() + "/FnTable/800X480/";
    public static final String SAVE_PIC_PATH_880 = Environment.getExternalStorageDirectory() + "/FnTable/880X528/";
    public static final String SAVE_PIC_PATH_800 = Environment.getExternalStorageDirectory() + "/FnTable/800X480/";
    public static final String SAVE_LOG_PATH = Environment.getExternalStorageDirectory() + "/FnTable/Log/";  //LOG文件夹

    public static final int start_y = 2019;
    public static final int start_m = 9;
    public static final int start_d = 15;
    public static final int Year = 2019;
    public static final int Month = 9;
    public static final int Day = 25;
}
