/*
 * Static helpers for the label screens: reading raw text resources, turning a label's battery
 * reading into display text, filtering labels by name or MAC, loading TrueType fonts from the
 * configured font directory, debouncing taps, saving bitmaps and hiding the soft keyboard. Most
 * methods are independent, taking everything they need as arguments. Two pieces of state are
 * static and shared by every caller: list_font, the cached font list, and checktime, the timestamp
 * behind isFrequently.
 */
package com.galnevia.intelligent.comm;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.FontObj;
import com.galnevia.intelligent.utils.MediaFileUtil;
import com.galnevia.intelligent.view.Config;
import com.sl.comm.BatteType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Utils {

    private final static String TAG = "Utils0";
    private final static Boolean DBG = DefConfig.TEST;

    /**
     * Vibrates for the given duration through the system vibrator service, looked up from the
     * given context.
     */
    public static void Vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * Returns an int flag rather than a boolean: 1 when the primary language is English and 0 for
     * any other language. From Android 7.0 the first locale of the resource configuration is used
     * instead of the JVM default, so a device language list of [fr, en] yields 0.
     */
    public static int isEnLanguage(Context context) {
        Locale locale = Locale.getDefault();
        // Android 7.0 及以上从 configuration 中获取首选语言
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }
        String language = locale.getLanguage();
        String enLange = Locale.ENGLISH.getLanguage();
        if (language.equals(enLange)) {
            //英文语系
            return 1;
        } else {
            //其他语系
            return 0;
        }
    }

    /**
     * Reads the raw resource line by line and joins the lines with no separator, because readLine
     * drops line terminators, so a file with lines "a" and "b" returns "ab". Any exception is
     * printed, and the text read so far, possibly empty, is returned.
     */
    public static String getFileStr(Context context, int id) {
        String str = "";
        String tmp;
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().openRawResource(id));
            BufferedReader bufReader = new BufferedReader(inputReader);
            while ((tmp = bufReader.readLine()) != null) {
                str += tmp;
            }
            bufReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Builds battery text according to the label's battery type. ChongDian uses a step table on
     * voltage: for example, 3.85 V passes the 3.8 step and shows "70%". GuangFu and every other
     * type use linear formulas, shown below.
     */
    public static String Bat2Str(Context context, EslObj esl) {
        String ret = "";
        String tmp = "";
        BatteType bt = esl.batType;
        double bat = esl.getBatter();
        if (bt == BatteType.ChongDian) {
            if (bat >= 4.1) {
                ret = "100%";
            } else if (bat >= 4.0) {
                ret = "90%";
            } else if (bat >= 3.9) {
                ret = "80%";
            } else if (bat >= 3.8) {
                ret = "70%";
            } else if (bat >= 3.7) {
                ret = "60%";
            } else if (bat >= 3.6) {
                ret = "40%";
            } else if (bat >= 3.5) {
                ret = "20%";
            } else {
                ret = "0%";
            }
        } else if (bt == BatteType.GuangFu) {
            int pv = esl.pvbat;
            // Voltage above 3.1 maps linearly at 200 per volt, and the int cast truncates, so 3.35
            // V gives 0.25 × 200 = 50, shown as "50%". Zero or negative voltage shows "--".
            if (bat >= 3.6) {
                ret = "100%";
            } else if (bat <= 0) {
                ret = "--";
            } else if (bat <= 3.1) {
                ret = "0%";
            } else {
                int b = (int) ((bat - 3.1) * 200);
                if (b < 0) {
                    ret = "0%";
                } else {
                    ret = b + "%";
                }
            }

            // pvbat is bucketed into localized labels: negative gives "--", up to 160 gives
            // pv_dim, 161–200 pv_weak, 201–250 pv_in, and above 250 pv_strong. The label is
            // appended with no separator, so pv 180 yields "50%" followed by the pv_weak text.
            if (pv < 0) {
                tmp = "--";
            } else if (pv <= 160) {
                tmp = context.getString(R.string.pv_dim);
            } else if (pv <= 200) {
                tmp = context.getString(R.string.pv_weak);
            } else if (pv <= 250) {
                tmp = context.getString(R.string.pv_in);

            } else {
                tmp = context.getString(R.string.pv_strong);
            }
            ret += tmp;

        } else {
            // Only a negative reading shows "--". A reading of 0 V falls through to the formula,
            // goes negative and shows "0%". Example: 2.85 V gives 0.25 × 250 = 62.5, truncated to
            // "62%".
            if (bat >= 3) {
                ret = "100%";
            } else if (bat < 0) {
                ret = "--";
            } else {
                int b = (int) ((bat - 2.6) * 250);
                if (b < 0) {
                    ret = "0%";
                } else {
                    ret = b + "%";
                }
            }
        }


        return ret;
    }


    /**
     * Process-wide font cache shared by both getList_font overloads. A refresh clears and refills
     * this same list instance, so a list a caller already holds changes under it.
     */
    private static List<FontObj> list_font = null;

    /**
     * Always rescans the directory, because it passes isRefresh = true.
     */
    public static List<FontObj> getList_font(Context context) {
        return getList_font(context, true);
    }


    /**
     * The first call always scans the font directory. Later calls rescan only when isRefresh is
     * true, otherwise they return the cached list.
     */
    public static List<FontObj> getList_font(Context context, boolean isRefresh) {
        if (list_font == null) {
            list_font = new ArrayList<>();
        } else {
            if (!isRefresh) {
                return list_font;
            }
        }
        if (list_font == null) {
            list_font = new ArrayList<FontObj>();
        }
        list_font.clear();
        // A missing or unreadable font directory makes listFiles return null, which leaves the
        // list empty.
        File[] files = new File(Config.getInstance().getFontdir()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (MediaFileUtil.isTTfType(file.getName())) {
                    if (file.exists()) {
                        Typeface typeFace = Typeface.createFromFile(file.getAbsoluteFile());
                        // The display name drops the last four characters of the file name, so
                        // "Roboto.ttf" becomes "Roboto".
                        FontObj font = new FontObj(file.getName().substring(0, file.getName().length() - 4), typeFace);
                        list_font.add(font);
                    }
                }
            }
        }

        return list_font;
    }


    /**
     * Time in ms of the last call that isFrequently accepted as not fast. It starts at 0, so the
     * first call is never fast.
     */
    private static long checktime;

    // 是否是快速操作
    public static boolean isFrequently() {
        // Returns true within 300 ms of the last accepted call. A fast call does not move
        // checktime, so calls at 1000, 1200 and 1350 ms return false, true, false. One checktime
        // serves every caller, so taps on different widgets share one window.
        boolean isFast = false;
        long nowtime = System.currentTimeMillis();
        if (nowtime - checktime > 300L) {
            checktime = nowtime;
            isFast = false;
        } else {
            isFast = true;
        }
        return isFast;
    }

    /**
     * Returns true when the label should be hidden. A match sets isHide to false; a miss returns
     * true and leaves isHide as it was. An empty filter shows everything. The name check is
     * case-sensitive with the filter as typed. The MAC checks use the uppercased filter, first as
     * is and then with colons removed from both sides, so "a1b2" finds MAC "A1:B2:C3".
     */
    public static boolean DeviceHide(EslObj esl, String filter) {
        if (TextUtils.isEmpty(filter)) {
            esl.isHide = false;
            return false;
        }
        String name = esl.getName();
        if (name.contains(filter)) {
            esl.isHide = false;
            return false;
        }
        String mac = esl.getMac();
        filter = filter.toUpperCase();
        if (mac.contains(filter)) {
            esl.isHide = false;
            return false;
        }
        String tmpMac = mac.replaceAll(":", "");
        filter = filter.replaceAll(":", "");
        if (tmpMac.contains(filter)) {
            esl.isHide = false;
            return false;
        }
        return true;
    }

    /**
     * Writes the bitmap as a PNG named by the current time in milliseconds under appmy/tmppic/ on
     * external storage, creating the directory first. PNG is lossless, so the quality argument 100
     * has no effect. A null bitmap does nothing, and I/O errors are printed, not thrown.
     */
    public static void savePic(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        //保存
        String dir = Environment.getExternalStorageDirectory() + "/appmy/tmppic/";
        File dirFile = new File(dir);//目录转化成文件夹
        if (!dirFile.isDirectory()) {                 //检查是否有该目录，如果没有
            dirFile.mkdirs();                            //创建目录
        }
        String fileName = System.currentTimeMillis() + ".png";//用当前时间简单地给文件命名
        String file = dir + fileName;
        File mainFile = new File(file);
        try {
            FileOutputStream fOut = new FileOutputStream(mainFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The keyboard is hidden through the focused view's window token, so the call does nothing
     * when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
