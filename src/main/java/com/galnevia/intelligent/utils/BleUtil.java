/*
 * Groups the device checks needed before scanning for labels and the handling of their scan
 * results. getBleIsOpen checks the Bluetooth adapter and prompts to enable it.
 * checkLocationPermission combines the location-service check with app-op checks done by checkOp.
 * getEslObj merges a scan result's JSON into the stored EslObj and saves it. isNotCurrTable
 * decides whether a scan result should be left out for the given table type.
 */
package com.galnevia.intelligent.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.TableType;
import com.sl.comm.BatteType;
import com.sl.comm.ScreenType;
import com.sl.fnble.BleScanObj;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class BleUtil {
    /**
     * Returns true only when an adapter exists and is enabled. With no adapter it shows a toast.
     * When the adapter is disabled it starts the system enable prompt with request code 256 and
     * returns false, so the caller gets the answer through onActivityResult.
     */
    public static boolean getBleIsOpen(Context context, Activity activity) {
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, R.string.no_support_ble, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(enableBtIntent, 256);
            return false;
        }
        return true;
    }


    public static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        // Either the GPS or the network provider is enough to count location as on.
        return gps || network;
    }

    /**
     * Calls the hidden AppOpsManager.checkOp(int, int, String) by reflection with the numeric op
     * and the calling uid. Below KITKAT it returns -1 without checking. If reflection fails on M
     * or later, it falls back to noteOp with the string op name and the app's own uid. Below M, a
     * failure leaves -1.
     */
    public static int checkOp(Context context, int op, String str) {
        int result = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> clazz = appOps.getClass();
            try {
                Method method = clazz.getDeclaredMethod("checkOp", int.class,
                        int.class, String.class);
                result = (int) method.invoke(appOps, op,
                        Binder.getCallingUid(), context.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return AppOpsManagerCompat.noteOp(context, str,
                            context.getApplicationInfo().uid, context.getPackageName());
                }
            }
        }
        return result;
    }

    public static void checkLocationPermission(Context context) {
        if (!isLocServiceEnable(context)) {
            Toast.makeText(context, R.string.set_tip8, Toast.LENGTH_SHORT).show();
            return;
        }
        // Each numeric op is paired with the string name that the fallback path uses.
        int ret_fine = BleUtil.checkOp(context, 2, "android:fine_location");
        int ret_coarse = BleUtil.checkOp(context, 1, "android:coarse_location");
        // Only MODE_IGNORED counts as blocked, so -1 and other modes return silently. The same
        // set_tip8 toast appears when location is off and when either op is ignored.
        if (AppOpsManager.MODE_IGNORED != ret_fine && AppOpsManager.MODE_IGNORED != ret_coarse) {
            return;
        }
        Toast.makeText(context, R.string.set_tip8, Toast.LENGTH_SHORT).show();
    }


    /**
     * The record found by MAC is used with no null check, so the label must already be stored.
     * Fields are overwritten only when their key is present in the scan JSON, and the merged
     * record is written back.
     */
    public static EslObj getEslObj(BleScanObj obj, BaseDB db) {
        EslObj eslObj = DBEsl.findByMac(db, obj.getMac());
        JSONObject o = obj.getJson();
        eslObj.setRssi(obj.getRssi());
        if (o.has("isauth")) {
            eslObj.setAuth(o.optBoolean("isauth"));
        }
        if (o.has("basev")) {
            eslObj.setBase_v(o.optInt("basev"));
            // subv is read only together with basev. A missing subv becomes 0.
            eslObj.setSub_v(o.optInt("subv"));
        }
        if (o.has("batter")) {
            eslObj.setBatter(o.optDouble("batter"));
        }
        if (o.has("ispwd")) {
            eslObj.setScanPwd(o.optBoolean("ispwd"));
        }
        if (o.has("screensize")) {
            eslObj.setScreenType(o.optInt("screensize"));
        }
        // Set on every call, even when the key is absent, in which case byType receives -1.
        eslObj.batType = BatteType.byType(o.optInt("batter_type", -1));
        DBEsl.update(db, eslObj);
        return eslObj;
    }

    /**
     * True means skip the scan result. It is skipped if it is not authorised (a missing isauth
     * counts as false), if basev is present and below 2, or if esl_def is not 0, 4 or 15 (a
     * missing esl_def becomes -1 and is skipped). Only then does the screen type have to match the
     * table.
     */
    public static boolean isNotCurrTable(JSONObject o, TableType tableType) {
        if (!o.optBoolean("isauth")) {
            return true;
        }
        if (o.has("basev") && o.optInt("basev") < 2) {
            return true;
        }
        int esl_def = o.optInt("esl_def", -1);
        if (esl_def != 0 && esl_def != 4 && esl_def != 15) {
            return true;
        }
        // A missing screensize becomes 0. A screen type not listed below leaves is as true, so it
        // is always skipped.
        ScreenType screenType = ScreenType.getType(o.optInt("screensize", 0));
        boolean is = true;
        // Two screen sizes share Three_800. Example: S800X480Y with Four_800 gives false and is
        // kept, while S800X480Y with Three_800 gives true.
        if (screenType == ScreenType.S880X528 || screenType == ScreenType.S800X480) {
            if (tableType == TableType.Three_800) {
                is = false;
            }
        } else if (screenType == ScreenType.S800X480Y) {
            if (tableType == TableType.Four_800) {
                is = false;
            }
        } else if (screenType == ScreenType.S800X480C7) {
            if (tableType == TableType.Seven_800) {
                is = false;
            }
        } else if (screenType == ScreenType.S960X640) {
            if (tableType == TableType.Three_960) {
                is = false;
            }
        } else if (screenType == ScreenType.S1360X480) {
            if (tableType == TableType.Three_1360) {
                is = false;
            }
        } else if (screenType == ScreenType.S600X448) {
            if (tableType == TableType.Seven_600) {
                is = false;
            }
        }
        return is;
    }
}
