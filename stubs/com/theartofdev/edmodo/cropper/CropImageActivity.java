// Stand-in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper), which
// can't be had: picks an image, crops it centred to the aspect ratio, scales it to the requested
// size and returns a cache file's Uri in the result extra that CropImage.getActivityResult reads.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private static final String TAG = "CropImageActivity";
    private static final int PICK_IMAGE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        // A caller that names the image itself skips the picker.
        if (getIntent().getData() != null) {
            crop(getIntent().getData());
            return;
        }
        try {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
        } catch (ActivityNotFoundException e) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Unlike the library's activity, no crop frame is shown. The image is cut at its centre to the
     * ratio and returned with no user input, and a failure gives RESULT_CANCELED rather than the
     * library's error result code.
     */
    private void crop(Uri src) {
        Intent in = getIntent();
        int reqW = in.getIntExtra(CropImage.EXTRA_REQ_W, 0);
        int reqH = in.getIntExtra(CropImage.EXTRA_REQ_H, 0);
        Uri out = null;
        try {
            Bitmap bmp = decode(src, reqW, reqH);
            if (bmp != null) {
                if (in.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
                    bmp = cropCentre(bmp, in.getIntExtra(CropImage.EXTRA_ASPECT_X, 1),
                            in.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1));
                }
                // Scales to exactly reqW by reqH even when that stretches the image. The library's
                // default resize option keeps the ratio and fits the image inside the size.
                if (reqW > 0 && reqH > 0) {
                    bmp = Bitmap.createScaledBitmap(bmp, reqW, reqH, true);
                }
                File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                out = Uri.fromFile(file);
            }
        } catch (Exception e) {
            Log.e(TAG, "crop failed", e);
        }
        if (out == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, out));
        }
        finish();
    }

    /** Decodes the image, halving it while it stays at least twice the requested size. */
    private Bitmap decode(Uri src, int reqW, int reqH) throws Exception {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        InputStream is = getContentResolver().openInputStream(src);
        BitmapFactory.decodeStream(is, null, opts);
        is.close();
        int sample = 1;
        while (reqW > 0 && reqH > 0 && opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        is = getContentResolver().openInputStream(src);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
        is.close();
        return bmp;
    }

    /** The largest centred part of bmp with the ratio ax:ay. */
    private static Bitmap cropCentre(Bitmap bmp, int ax, int ay) {
        if (ax <= 0 || ay <= 0) return bmp;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int cw = w;
        int ch = h;
        if ((long) w * ay > (long) h * ax) {
            cw = (int) ((long) h * ax / ay);
        } else {
            ch = (int) ((long) w * ay / ax);
        }
        if (cw == w && ch == h) return bmp;
        return Bitmap.createBitmap(bmp, (w - cw) / 2, (h - ch) / 2, Math.max(cw, 1), Math.max(ch, 1));
    }
}
