/*
 * Turns an NFC error string of the form "command-error" into localized text. The first number
 * picks a command description and the second an error description, and the two are joined.
 */
package com.galnevia.intelligent.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galnevia.intelligent.R;

public class ErrInfo {
    public static String getErrorText(Context context, String err) {
        // Null or empty input yields an empty string, not an unknown-error text.
        if (TextUtils.isEmpty(err)) return "";
        String es[] = err.split("-");
        // Exactly two parts are required. split drops trailing empty parts, so "10-" gives one
        // part and the unknown text, while "-5" gives two parts and then fails to parse.
        if (es.length != 2) {
            return context.getString(R.string.nfc_nokown);
        }
        int e1, e2;
        try {
            // Parsed as decimal. The hex cases below equal 10 to 14, so "10-1" matches 0x0a.
            // Non-numeric parts return "".
            e1 = Integer.parseInt(es[0]);
            e2 = Integer.parseInt(es[1]);
        } catch (NumberFormatException e) {
            return "";
        }
        String[] ess = new String[2];
        // 命令码
        switch (e1) {
            case 0x0a:
                ess[0] = context.getString(R.string.nfc_err_IO);
                break;
            case 0x0b:
                ess[0] = context.getString(R.string.nfc_err_FM327Dep);
                break;
            case 0x0c:
                ess[0] = context.getString(R.string.nfc_err_IsoDep);
                break;
            case 0x0d:
                ess[0] = context.getString(R.string.nfc_err_no_PAPDU);
                break;
            case 0x0e:
                ess[0] = context.getString(R.string.nfc_outtime);
                break;
            case 29:
                ess[0] = context.getString(R.string.nfc_cscreen);
                break;
            case 30:
                ess[0] = context.getString(R.string.nfc_savedata);
                break;
            case 40:
                ess[0] = context.getString(R.string.nfc_showpic);
                break;
            case 65:
                ess[0] = context.getString(R.string.nfc_sv);
                break;
            case 67:
                ess[0] = context.getString(R.string.nfc_mac);
                break;
            case 68:
                ess[0] = context.getString(R.string.nfc_batter);
                break;
            case 69:
                ess[0] = context.getString(R.string.nfc_updatetime);
                break;
            case 70:
                ess[0] = context.getString(R.string.nfc_hv);
                break;
            case 74:
                ess[0] = context.getString(R.string.get_esldef);
                break;
            case 86:
                ess[0] = context.getString(R.string.nfc_isauth);
                break;
            case 106:
                ess[0] = context.getString(R.string.nfc_changepwd);
                break;
            case 109:
                ess[0] = context.getString(R.string.nfc_resetpwd);
                break;
            case 118:
                ess[0] = context.getString(R.string.nfc_ispwd);
                break;
            case 131:
                ess[0] = context.getString(R.string.nfc_devicetime);
                break;
            default:
                // An unlisted command code still produces text, and error text is appended after
                // it.
                ess[0] = context.getString(R.string.nfc_none);
        }
        // 错误码
        switch (e2) {
            case 1:
                ess[1] = context.getString(R.string.nfc_err_crc);
                break;
            case 2:
                ess[1] = context.getString(R.string.nfc_err_cmd);
                break;
            case 3:
                ess[1] = context.getString(R.string.nfc_err_unzip);
                break;
            case 4:
                ess[1] = context.getString(R.string.nfc_err_cmdlen);
                break;
            case 5:
                ess[1] = context.getString(R.string.nfc_err_datalen);
                break;
            case 6:
                ess[1] = context.getString(R.string.nfc_err_busy);
                break;
            case 7:
                ess[1] = context.getString(R.string.nfc_err_nodate);
                break;
            case 8:
                ess[1] = context.getString(R.string.nfc_err_cmd_para);
                break;
            case 9:
                ess[1] = context.getString(R.string.nfc_err_pwd);
                break;
            case 47:
                ess[1] = "NV is error";
                break;
            case 100:
                ess[1] = context.getString(R.string.nfc_err_dis);
                break;
            case 101:
                ess[1] = context.getString(R.string.nfc_err_recmd_len);
                break;
            case 102:
                ess[1] = context.getString(R.string.nfc_err_recmd);
                break;
            case 0:
                // Error code 0 adds nothing, so the result is just the command description.
                ess[1] = "";
                break;
            default:
                // Appends the whole input string. Example: "29-200" gives the nfc_cscreen text,
                // then the nfc_none text, then "29-200".
                ess[1] = context.getString(R.string.nfc_none) + err;
                break;
        }
        // Joined with no separator. Example: "10-1" gives the nfc_err_IO text directly followed by
        // the nfc_err_crc text.
        return ess[0] + ess[1];
    }
}
