// Stand-in for the tag SDK (a device): one simulated e-paper tag and the commands it answers.
package com.sl.fnble;

import com.sl.comm.BatteType;
import com.sl.comm.ScreenType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimTag {
    // Command codes, as the app's ErrInfo names them ("cmd-err")
    public static final int SAVE = 30, SHOW = 40, SV = 65, MAC = 67, BATTER = 68, TIME = 69, HV = 70,
            AUTH = 86, CHPWD = 106, ISPWD = 118, IC = 119;
    public static final int ERR_NODATA = 7, ERR_PWD = 9;
    public static final String DEF_PWD = "000000";

    public final String mac;             // "AA:BB:CC:DD:EE:FF"
    public String name = "fntable";      // BLE advert name
    public String password = DEF_PWD;
    public boolean auth = true;
    public ScreenType screen;
    public int eslDef = 0;
    public int baseV = 2, subV = 0;
    public double batter = 3.0;
    public int batType = 0;              // code as BatteType.byType reads it
    public String hv = "H1.0", ic = "IC01", time = "";
    public int rssi = -60;
    public final Map<Integer, byte[]> slots = new HashMap<Integer, byte[]>();
    public int[] shown = new int[2];

    public SimTag(String mac, ScreenType screen) {
        this.mac = mac.toUpperCase(Locale.US);
        this.screen = screen;
    }

    public synchronized byte[] slot(int n) {
        return slots.get(n);
    }

    public boolean isPwd() {
        return !DEF_PWD.equals(password);
    }

    /** Version string: type F, screen, battery, func, 'B', five version digits, one spare. */
    public String sv() {
        int s = screen.getValue();
        int b = Arrays.asList(BatteType.JainXing, BatteType.GuangFu, BatteType.ChongDian, BatteType.LiYa,
                BatteType.GFChong).indexOf(BatteType.byType(batType));
        return "F" + (s < 0 ? '0' : "8967ABC4E253D1".charAt(s)) + (b < 0 ? 'N' : "FEDC4".charAt(b)) + "00B"
                + String.format(Locale.US, "%03d%02d", baseV, subV) + "0";
    }

    JSONObject advert() {
        JSONObject o = new JSONObject();
        try {
            o.put("isauth", auth).put("basev", baseV).put("subv", subV).put("batter", batter)
                    .put("ispwd", isPwd()).put("screensize", screen.getValue()).put("batter_type", batType)
                    .put("esl_def", eslDef);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return o;
    }

    byte[] id() {
        return macBytes(mac);
    }

    static byte[] macBytes(String mac) {
        String h = mac.replace(":", "");
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** An empty password stands for "none set", which a tag still on the default accepts. */
    private boolean pwdOk(String pwd) {
        return password.equals(pwd) || ((pwd == null || pwd.isEmpty()) && !isPwd());
    }

    /**
     * Runs the queued commands {code, arg1, arg2} in order, answers into json; on success clears
     * the queue and returns null, else returns "cmd-err" and keeps the queue.
     */
    public synchronized String run(List<Object[]> cmds, String pwd, JSONObject json) {
        try {
            for (Object[] c : cmds) {
                int code = (Integer) c[0];
                int err = 0;
                switch (code) {
                    case SV: json.put("sv", sv()); break;
                    case BATTER: json.put("batter", batter); break;
                    case HV: json.put("hv", hv); break;
                    case IC: json.put("ic", ic); break;
                    case MAC: json.put("mac", mac); break;
                    case AUTH: json.put("auth", auth); break;
                    case ISPWD: json.put("pwd", isPwd()); break;
                    case TIME: time = (String) c[1]; break;
                    case SAVE:
                        if (!pwdOk(pwd)) err = ERR_PWD;
                        else if ((Integer) c[2] == 0) break; // page 0: no page, as for a show
                        else if (c[1] == null) err = ERR_NODATA;
                        else slots.put((Integer) c[2], ((byte[]) c[1]).clone());
                        break;
                    case SHOW: {
                        int a = (Integer) c[1], b = (Integer) c[2];
                        if (!pwdOk(pwd)) err = ERR_PWD;
                        else if ((a != 0 && !slots.containsKey(a)) || (b != 0 && !slots.containsKey(b))) err = ERR_NODATA;
                        else shown = new int[]{a, b};
                        break;
                    }
                    case CHPWD:
                        if (!pwdOk((String) c[1])) err = ERR_PWD;
                        else password = (String) c[2];
                        break;
                }
                if (err != 0) return code + "-" + err;
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        cmds.clear();
        return null;
    }
}
