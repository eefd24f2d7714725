// Stand-in for the tag SDK (a device): one NFC session's queued commands and the tag's answers
// (keys as NfcKey: mac, sv, hv, batter, pwd, auth, ic).
package com.sl.fnnfc.comm;

import com.sl.fnble.SimTag;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class NfcObj {
    private int eslType;
    private String currPwd = "";
    private String err_info = "";
    private JSONObject json = new JSONObject();
    private final List<Object[]> cmds = new ArrayList<Object[]>();

    public void clear() {
        cmds.clear();
        json = new JSONObject();
        err_info = "";
        currPwd = "";
    }

    public void setEslType(int eslType) {
        this.eslType = eslType;
    }

    /** Password for the writes that follow. */
    public void setCurrPwd(String pwd) {
        this.currPwd = pwd;
    }

    public JSONObject getJson() {
        return json;
    }

    /** "cmd-err" as ErrInfo reads it; "" when none. */
    public String getErr_info() {
        return err_info;
    }

    public void setCmdTime(String time) {
        cmds.add(new Object[]{SimTag.TIME, time});
    }

    public void setCmdSV() {
        cmds.add(new Object[]{SimTag.SV});
    }

    public void setCmdHV() {
        cmds.add(new Object[]{SimTag.HV});
    }

    public void setCmdMac() {
        cmds.add(new Object[]{SimTag.MAC});
    }

    public void setCmdBatter() {
        cmds.add(new Object[]{SimTag.BATTER});
    }

    public void setCmdIC() {
        cmds.add(new Object[]{SimTag.IC});
    }

    public void setCmdIsPwd() {
        cmds.add(new Object[]{SimTag.ISPWD});
    }

    public void setCmdIsAuth() {
        cmds.add(new Object[]{SimTag.AUTH});
    }

    public void setCmdSaveDataV2(byte[] data, int slot, String schema) {
        cmds.add(new Object[]{SimTag.SAVE, data, slot});
    }

    public void setCmdShowPic(int a, int b) {
        cmds.add(new Object[]{SimTag.SHOW, a, b});
    }

    /** Runs the queue against the tag (null: out of the field); true on success. */
    boolean run(SimTag tag) {
        err_info = tag == null ? "10-100" : tag.run(cmds, currPwd, json);
        if (err_info == null) err_info = "";
        return err_info.isEmpty();
    }

    void fail(String err) {
        err_info = err;
    }
}
