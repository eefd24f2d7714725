/*
 * Opens the QR scan screen, CaptureActivity, once the camera permission is available.
 * checkPermission either opens it at once or asks for the permission with REQUEST_CODE_PERMISSION.
 * A grant that arrives later is not handled here, and onPermissionGranted is public so the
 * activity can call it at that point.
 */
package com.galnevia.intelligent.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galnevia.intelligent.activity.qrcode.CaptureActivity;

public class CameraUtil {
    public static final int REQUEST_CODE_PERMISSION = 101;

    public static void checkPermission(Activity activity) {
        // Below API 23, permissions are granted at install, so no runtime check is made.
        if (Build.VERSION.SDK_INT < 23) {
            onPermissionGranted(activity);
            return;
        }
        int checkcall = PackageManager.PERMISSION_GRANTED;
        // Stops at the first missing permission, then requests the whole array at once.
        for (String permission : permissions) {
            int checkPermission = ContextCompat.checkSelfPermission(activity, permission);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                checkcall = PackageManager.PERMISSION_DENIED;
                break;
            }
        }
        if (checkcall == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE_PERMISSION);
        } else {
            onPermissionGranted(activity);
        }


    }

    private static String[] permissions = {
            Manifest.permission.CAMERA
    };

    public static void onPermissionGranted(Activity activity) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        // The scan result comes back to the calling activity with request code 1.
        activity.startActivityForResult(intent, 1);
    }


}
