/*
 * Helps an activity work with NFC: it prompts the user to turn NFC on, sets up foreground
 * dispatch, and checks a device description in JSON against the selected table type. InitNfc fills
 * three static fields that EnableForeground passes to the adapter. InitNfc must therefore run
 * first, and the fields hold whatever the last caller set. isNotCurrTable reads the sv string and
 * the auth flag from the JSON and stops at the first check that fails.
 */
package com.galnevia.intelligent.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.provider.Settings;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.obj.TableType;
import com.sl.comm.EslSVInfo;
import com.sl.comm.ScreenType;

import org.json.JSONObject;

public class NfcUtil {

    /**
     * Built in InitNfc to reopen the class of the context that called it. Because the field is
     * static, every caller of EnableForeground shares it.
     */
    private static PendingIntent pendingIntent;

    private static IntentFilter[] intentFilters;

    private static String[][] techLists;

    /**
     * Opens the NFC settings with request code 2, which the activity's onActivityResult
     * receives.
     */
    public static void OpenNfc(final Activity context){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.nfc_open);
        builder.setMessage(R.string.nfc_open_qu);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
                context.startActivityForResult(setNfc,2);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns null when the device has no NFC hardware, and leaves the static dispatch fields
     * untouched in that case. Otherwise it prepares the fields and returns the default adapter. It
     * does not check whether NFC is switched on.
     */
    public static NfcAdapter InitNfc(Context context){
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (mNfcAdapter == null) {
            return null;
        }
        // SINGLE_TOP delivers a tag intent to the running activity through onNewIntent instead of
        // starting a new copy. The target is context.getClass(), so context has to be the activity
        // itself.
        pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        // setup the foreground dispatch intent filters
        IntentFilter techDiscovered = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tagDiscovered = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        intentFilters = new IntentFilter[] { techDiscovered, tagDiscovered };
        // Techs listed in one inner array must all be present, so a tag matches this list only
        // when it supports both IsoDep and NfcA.
        techLists = new String[][] {
                new String[] { IsoDep.class.getName(), NfcA.class.getName() } };

        return mNfcAdapter;
    }


    /**
     * The activity must be in the foreground, so call this from onResume and pair it with
     * DisableForeground in onPause.
     */
    public static void EnableForeground(Activity activity,NfcAdapter mNfcAdapter){
        // A null adapter, which InitNfc returns when there is no NFC hardware, makes this call do
        // nothing.
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techLists);
    }

    public static void DisableForeground(Activity activity,NfcAdapter mNfcAdapter){
        if (mNfcAdapter!=null)
            mNfcAdapter.disableForegroundDispatch(activity);
    }

    /**
     * Returns true when the device described by json cannot be used with currType, and appends a
     * localized reason to errormsg. Returns false when every check passes. The checks run in this
     * order: the sv is enabled, the sv type equals 1, the auth flag is true, and the screen size
     * maps to currType.
     */
    public static boolean isNotCurrTable(Context context, JSONObject json, StringBuilder errormsg,
                                         TableType currType) {

        String sv = json.optString("sv");
        EslSVInfo svInfo = new EslSVInfo(sv);

        // optString gives an empty string for a missing key. When the parsed sv is not enabled,
        // the message is followed by a newline and the raw sv text.
        if (!svInfo.isEnable()) {
            String s = context.getString(R.string.error_sv_spilt) + "\n" + sv;
            if (errormsg != null) errormsg.append(s);
            return true;
        }
        int type = svInfo.getType();

        if (type != 1) {
            String s = context.getString(R.string.no_support) + "\n" + sv;
            if (errormsg != null) errormsg.append(s);
            return true;
        }

        // A missing auth key counts as not authorized.
        if (!json.optBoolean("auth", false)) {
            String s = context.getString(R.string.esl_no_auth);
            if (errormsg != null) errormsg.append(s);
            return true;
        }

        ScreenType screenSize = svInfo.getScreenSize();

        // Each screen size accepts exactly one table type, and both S800X480 and S880X528 map to
        // Three_800. For example, an S960X640 screen with currType Three_800 fails with the
        // set_currtype message.
        if (screenSize == ScreenType.S800X480 || screenSize == ScreenType.S880X528) {
            if (currType != TableType.Three_800) {
                errormsg.append(context.getString(R.string.set_currtype));
                return true;
            }
        } else if (screenSize == ScreenType.S800X480Y) {
            if (currType != TableType.Four_800) {
                errormsg.append(context.getString(R.string.set_currtype));
                return true;
            }
        } else if (screenSize == ScreenType.S800X480C7) {
            if (currType != TableType.Seven_800) {
                errormsg.append(context.getString(R.string.set_currtype));
                return true;
            }
        }else if(screenSize==ScreenType.S600X448){
            if (currType!=TableType.Seven_600){
                errormsg.append(context.getString(R.string.set_currtype));
                return true;
            }
        }
        else if (screenSize == ScreenType.S960X640) {
            if (currType != TableType.Three_960) {
                errormsg.append(context.getString(R.string.set_currtype));
                return true;
            }
        } else if (screenSize == ScreenType.S1360X480) {
            if (currType != TableType.Three_1360) {
                errormsg.append(context.getString(R.string.set_currtype));
                return true;
            }
        } else {
            errormsg.append(context.getString(R.string.set_currtype));
            return true;
        }
        return false;
    }
}
