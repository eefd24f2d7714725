// Stand-in for the tag SDK (a device): one BLE session's queued commands and the tag's answers.
package com.sl.fnble;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BleObj {
    private String mac = "";
    private String pwd = "";
    private int state;
    private int repeat;
    private String errinfo = "";
    private final JSONObject json = new JSONObject();
    final List<Object[]> cmds = new ArrayList<Object[]>();

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    /** 0 once the queued commands all succeeded. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /** Uses up one try; true while another try is left. */
    public boolean RedRepeatEnable() {
        return --repeat > 0;
    }

    public JSONObject getJson() {
        return json;
    }

    /** "cmd-err" as ErrInfo reads it; "" when none. */
    public String getErrinfo() {
        return errinfo;
    }

    public void setCmdBatterSV() {
        cmds.add(new Object[]{SimTag.BATTER});
        cmds.add(new Object[]{SimTag.SV});
    }

    public void setCmdHV() {
        cmds.add(new Object[]{SimTag.HV});
    }

    public void setCmdIC() {
        cmds.add(new Object[]{SimTag.IC});
    }

    public void setCmdSaveDataV2(byte[] data, int slot, String schema) {
        cmds.add(new Object[]{SimTag.SAVE, data, slot});
    }

    public void setCmdPic_show(int a, int b) {
        cmds.add(new Object[]{SimTag.SHOW, a, b});
    }

    public void setCmdChPwd(String oldPwd, String newPwd) {
        cmds.add(new Object[]{SimTag.CHPWD, oldPwd, newPwd});
    }

    /** Runs the queue against the tag; returns the failing command code, or 0. */
    int run(SimTag tag) {
        errinfo = tag == null ? "10-100" : tag.run(cmds, pwd, json);
        if (errinfo == null) {
            errinfo = "";
            state = 0;
            return 0;
        }
        state = 1;
        return Integer.parseInt(errinfo.substring(0, errinfo.indexOf('-')));
    }
}
