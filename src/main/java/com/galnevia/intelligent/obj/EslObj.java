/*
 * Describes one device entry, identified by its MAC string, with signal and battery readings,
 * version and IC strings, group id and serial number, screen type and UI flags such as checked and
 * show_check. Most fields are public and also have getters and setters, so state can be changed
 * either way. getJsonStr and setValue convert only a subset (MAC, name, group id, versions, IC,
 * serial, screen size code and message) to and from JSON under esl_ keys. Readings, flags, group
 * name and state are not written or read by them.
 */
package com.galnevia.intelligent.obj;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.galnevia.intelligent.comm.Constant;
import com.sl.comm.BatteType;
import com.sl.comm.ScreenType;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class EslObj implements Serializable {

    /**
     * Values for state; WAIT is 3 and numerically follows FAIL, so compare against the constants
     * rather than relying on their order.
     */
    public static final int FREE = 0;
    public static final int WAIT = 3;
    public static final int SUCC = 1;
    public static final int FAIL = 2;

    public boolean onLine = true;//是否在线

    protected int rssi = 0;// 信号强度
    /**
     * Starts at -1 until setBatter stores a value.
     */
    protected double batter = -1;// 电量
    public int pvbat = -1;
    public BatteType batType = BatteType.NONE;

    public String mac = "";// 蓝牙Mac
    public String name = "";// 蓝牙名
    protected String HVersion = "";//硬件版本
    public String SVersion = "";//软件版本

    /**
     * 控制与更新
     */
    protected String IC_number = "";//IC型号
    protected int state = FREE;//绑定状态
    public String roomid = "";// 分组ID
    /**
     * Starts at Constant.Default_Serial, but setValue replaces it with optInt, so JSON without
     * esl_no leaves 0 here, not the default.
     */
    public int number = Constant.Default_Serial;
    public String groupName = "";//分组名
    public boolean auth = false;//是否已经被认证
    public boolean scan_pwd = false;//是否已经绑定密码
    public int base_v = 0;//屏驱动厂商版本
    public int sub_v = 0;//屏驱动板本

    public ScreenType screenType = ScreenType.SNONE;
    public boolean show_check = false;//是否显示复选框
    public boolean checked = false;//是否选中

    public boolean isHide = false;//是否隐藏

    public boolean stock = true;

    public String nfcID = "";

    public long update_time = 0;//更新

    protected String info_id = "";
    private String msg1 = "";

    public boolean getOnLine() {
        return onLine;
    }

    public void setOnLine(boolean is) {
        onLine = is;
    }

    public void stocked(boolean stock) {
        this.stock = stock;
    }

    public boolean isStock() {
        return this.stock;
    }

    public boolean isShow_check() {
        return show_check;
    }

    public void setShow_check(boolean show_check) {
        this.show_check = show_check;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public boolean isScanPwd() {
        return scan_pwd;
    }

    public void setScanPwd(boolean scan_pwd) {
        this.scan_pwd = scan_pwd;
    }

    public int getBase_v() {
        return base_v;
    }

    public void setBase_v(int base_v) {
        this.base_v = base_v;
    }

    public int getSub_v() {
        return sub_v;
    }

    public void setSub_v(int sub_v) {
        this.sub_v = sub_v;
    }

    public void setScreenType(ScreenType type) {
        this.screenType = type;
    }

    /**
     * Converts the int code with ScreenType.getType, the same lookup setValue uses for esl_size.
     */
    public void setScreenType(int type) {
        this.screenType = ScreenType.getType(type);
    }

    public ScreenType getScreenType() {
        return this.screenType;
    }

    /**
     * Logs every change at warning level under the tag EslObj before storing it.
     */
    public void checked(boolean check) {
        Log.w("EslObj", "checked " + check);
        checked = check;
    }

    public boolean Ischecked() {
        return this.checked;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return this.state;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return this.rssi;
    }

    public void setBatter(double batter) {
        this.batter = batter;
    }

    public double getBatter() {
        return this.batter;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    /**
     * Returns a boxed Long, autoboxing the primitive field on each call.
     */
    public Long getUpdate_time() {
        return this.update_time;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return this.mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setHVersion(String version) {
        this.HVersion = version;
    }

    public String getHVersion() {
        return this.HVersion;
    }

    public void setSVersion(String version) {
        this.SVersion = version;
    }

    public String getSVersion() {
        return this.SVersion;
    }

    public void setIC_number(String IC_number) {
        this.IC_number = IC_number;
    }

    public String getIC_number() {
        return this.IC_number;
    }

    /**
     * Null is stored as an empty string, so getInfo_MSG1 and getJsonStr never get null through
     * this setter.
     */
    public void setInfo_MSG1(@NonNull String msg1) {
        if (null == msg1) {
            this.msg1 = "";
        } else {
            this.msg1 = msg1;
        }
    }

    public String getInfo_MSG1() {
        return this.msg1;
    }

    public void setInfoID(String id) {
        this.info_id = id;
    }

    public String getInfoID() {
        return this.info_id;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return this.number;
    }

    /**
     * The screen type is written as its int value under esl_size, which setValue turns back
     * through ScreenType.getType.
     */
    public String getJsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("esl_mac", mac);
            jsonObject.put("esl_name", name);
            jsonObject.put("esl_roomid", roomid);
            jsonObject.put("esl_sv", SVersion);
            jsonObject.put("esl_hv", HVersion);
            jsonObject.put("esl_ic", IC_number);
            jsonObject.put("esl_size", screenType.getValue());
            jsonObject.put("esl_no", number);
            jsonObject.put("esl_msg", msg1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Null or empty input returns before parsing, and malformed JSON is only logged, so in both
     * cases every field keeps its value. Absent keys read as empty strings, 0 for esl_no and
     * screen code 0 for esl_size.
     */
    public void setValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(value);
            mac = jsonObject.optString("esl_mac");
            name = jsonObject.optString("esl_name");
            SVersion = jsonObject.optString("esl_sv");
            HVersion = jsonObject.optString("esl_hv");
            IC_number = jsonObject.optString("esl_ic");
            number = jsonObject.optInt("esl_no");
            roomid = jsonObject.optString("esl_roomid");
            msg1 = jsonObject.optString("esl_msg");
            screenType = ScreenType.getType(jsonObject.optInt("esl_size", 0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
