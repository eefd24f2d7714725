/*
 * Process-wide settings singleton: the first getInstance call builds it, and init then loads the
 * encryption flag, table type, current room id and ESL password from the "table_7s" preferences.
 * Setters update the field and the stored value together, so these values survive a restart. The
 * two style bitmaps and the screen type live only in memory and return to null and 4 in a new
 * process. The storage paths are fixed when the object is built, and each ends in a slash so
 * callers can append file names directly.
 */
package com.galnevia.intelligent.view;

import android.graphics.Bitmap;
import android.os.Environment;

import com.galnevia.intelligent.app.TSApplication;
import com.galnevia.intelligent.comm.SharePrefernces;

public class Config {

    private static Config config;
    private boolean isEncrypt = false;
    public int TableType = -1;
    private String roomid = "";
    private String esl_pwd = "";
    /**
     * Returned by getEsl_pwd(false) in place of the stored password.
     */
    private String esl_defpwd = "000000";
    public static int is_EN;
    private Bitmap bmpA = null;
    private Bitmap bmpB = null;
    private int screen_type = 4;
    private String rootdir = Environment.getExternalStorageDirectory()+"/FnTable/local/";
    private String group_dir = rootdir+"Groups/";
    private String font_dir = rootdir+"Fonts/";
    private String picdir = rootdir+"pic/";
    private TSApplication app = TSApplication.getApplication();
    private SharePrefernces sp = new SharePrefernces(app, "table_7s");

    public static Config getInstance() {
            if (config == null) {
                config = new Config();
            }
            return config;
    }

    private Config() {
        init();
    }

    public boolean getBoolean(String key, boolean v) {
        return sp.getBoolean(key, v);
    }
    public void setBoolean(String key, boolean v) {
        sp.setBoolean(key, v);
    }
    public void setInt(String key, int value) {
        sp.setInt(key, value);
    }
    /**
     * A key that was never written reads as 0.
     */
    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public boolean isEncrypt() {
        return isEncrypt;
    }
    public void setIsEncrypt(boolean s) {
        isEncrypt = s;
        sp.setBoolean("isencrypt", isEncrypt);
    }
    /**
     * Reads the stored value each time instead of the public TableType field, giving -1 until
     * setTableType has run once.
     */
    public int getTableType() {
        return sp.getInt("tabletype", -1);
    }
    public void setTableType(int type) {
        TableType = type;
        sp.setInt("tabletype", type);
    }
    public String getCurrRoomid() {
        return roomid;
    }
    public void setCurrRoomid(String id) {
        roomid = id;
        sp.setString("curr_room", roomid);
    }
    public void setEsl_pwd(String pwd) {
        esl_pwd = pwd;
        sp.setString("esl_pwd", esl_pwd);
    }
    /**
     * With true, this returns the stored password, which is "" until setEsl_pwd has been called.
     */
    public String getEsl_pwd(boolean b) {
        return b ? esl_pwd: esl_defpwd;
    }

    private void init(){
        esl_defpwd = "000000";
        isEncrypt = sp.getBoolean("isencrypt", false);
        TableType = sp.getInt("tabletype", -1);
        roomid = sp.getString("curr_room", "");
        esl_pwd = sp.getString("esl_pwd", "");
    }

    public void setStylePicA(Bitmap bmp) {
        bmpA = bmp;
    }
    public void setStylePicB(Bitmap bmp) {
        bmpB = bmp;
    }

    public Bitmap getStylePicA(){
        return bmpA;
    }

    public Bitmap getStylePicB(){
        return bmpB;
    }

    public void setScreenType(int code) {
        screen_type = code;
    }

    public int getScreenType() {
        return screen_type;
    }

    public String getPicdir() {
        return picdir;
    }

    public String getGroupdir() {
        return group_dir;
    }
    public String getFontdir() {
        return font_dir;
    }

    public void setKeyStr(String key, String value) {
        sp.setString(key,value);
    }

    public String getKeyStr(String key) {
        return sp.getString(key, "");
    }


}
