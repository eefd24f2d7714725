/*
 * Takes one picture through the system camera intent and decodes a barcode from the thumbnail it
 * returns. onCreate starts the camera only on a fresh start. onActivityResult takes the Bitmap
 * from the "data" extra, and decode turns it into luminance data and runs it through zxing. The
 * outcome becomes this activity's result, and the activity then finishes.
 */
package com.galnevia.intelligent.activity.qrcode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Scanner: takes a picture with the device's camera app and decodes the code in it. "type" 1 reads
 * QR codes only, otherwise any format zxing knows. Returns RESULT_OK with the text as "result", or
 * RESULT_CANCELED when the picture is cancelled or holds no code.
 */
public class CaptureActivity extends AppCompatActivity {

    private static final int REQUEST_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation, such as a rotation while the camera app is open, the camera request
        // is still pending, so it is not started a second time.
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.qr_no_camera, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICTURE) {
            return;
        }
        String text = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Without an output URI, the camera app returns only a small thumbnail Bitmap under
            // "data".
            Object bmp = data.getExtras().get("data");
            if (bmp instanceof Bitmap) {
                text = decode((Bitmap) bmp, getIntent().getIntExtra("type", 0));
            }
            // No toast is shown when the user cancels; it appears only when a picture comes back
            // without a readable code.
            if (text == null) {
                Toast.makeText(this, R.string.qr_no_code, Toast.LENGTH_SHORT).show();
            }
        }
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private String decode(Bitmap bmp, int type) {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // One int per pixel, read row by row with stride w: a 160 × 120 thumbnail gives 19200 ARGB
        // values.
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER trades speed for a better chance of reading small or blurry thumbnails.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result;
            if (type == 1) {
                result = new QRCodeReader().decode(image, hints);
            } else {
                result = new MultiFormatReader().decode(image, hints);
            }
            return result.getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
