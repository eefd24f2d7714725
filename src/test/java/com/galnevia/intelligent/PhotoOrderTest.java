/*
 * Pushes a dithered photo to simulated tags and reorders tags, using the SimTag radio and the
 * screen helpers of DeviceScreens. The test builds a photo in memory, writes it as a PNG to the
 * cache, and feeds it to the cropper by answering the cropper's picker with the file's Uri.
 * MediaBitmaps makes MediaStore decode that file, so the crop works on real pixels. The bytes that
 * reach a tag are compared with BmpUtil.getBmpData of the bitmap on screen, so the tag must hold
 * exactly what is shown. The ordering test reads the send list before and after a move, and checks
 * the order saved in the database.
 */
package com.galnevia.intelligent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.galnevia.intelligent.activity.InfoGroup.itemhelper.ItemTouchHelperAdapter;
import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.Simple.SBleActivity;
import com.galnevia.intelligent.activity.bgmanager.StyleBgActivity;
import com.galnevia.intelligent.activity.floyd.FloydActivity;
import com.galnevia.intelligent.activity.order.DeviceSortActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBEslSerial;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.utils.BmpUtil;
import com.sl.comm.ScreenType;
import com.sl.fnble.BleScan;
import com.sl.fnble.SimTag;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import dither.bear.com.floyd.BMPConverterUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A photo to a tag (FloydActivity) and the order of the tags (DeviceSortActivity). */
@Config(shadows = PhotoOrderTest.MediaBitmaps.class)
public class PhotoOrderTest extends DeviceScreens {

    /** The host's MediaStore decodes the picture the Uri names (Robolectric's gives a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // Opens the Uri through the resolver and decodes it, then closes the stream. A null
            // from decodeStream is returned as it is.
            InputStream in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
    }

    /** The user picks a 1000 x 1000 photo: a black band on top, then white on the left, red on the right. */
    static void pickPhoto(FloydActivity floyd) throws Exception {
        // The layout fixes known colours after the crop: rows 0 to 149 are black across the full
        // width, and below them x < 500 is white and x >= 500 is red.
        Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 0; y < 1000; y++) {
            for (int x = 0; x < 1000; x++) {
                if (y < 150) photo.setPixel(x, y, Color.BLACK);
                else if (x >= 500) photo.setPixel(x, y, Color.RED);
            }
        }
        // The photo is written as lossless PNG, so its colours survive the file round trip
        // exactly.
        File file = new File(floyd.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // btn_get opens the cropper, which starts its own picker. The test answers that picker
        // with the file Uri in place of a gallery.
        tap(floyd, R.id.btn_get);
        CropImageActivity crop = next(floyd, CropImageActivity.class);
        Intent picker = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Lets the cropper load and crop the photo before its result goes back to FloydActivity.
        idle();
        result(floyd, crop);
    }

    static Bitmap shown(FloydActivity floyd) {
        return ((BitmapDrawable) ((ImageView) floyd.findViewById(R.id.image_floyd)).getDrawable()).getBitmap();
    }

    @Test
    public void photoIsCroppedDitheredPushedByNfcAndQrAndSavedAsABackground() throws Exception {
        SettingActivityNew hub = hub(0);
        SimTag a = tag(A, ScreenType.S800X480, -60);
        SimTag b = tag(B, ScreenType.S800X480, -60);
        // B is given the same password that the first run stores in Config.
        b.password = "123456";
        tap(hub, R.id.btn_floyd);
        FloydActivity floyd = open(hub, FloydActivity.class);
        pickPhoto(floyd);
        Bitmap dithered = shown(floyd);
        // Worked example: a 5:3 crop centred on the 1000 by 1000 photo keeps all 1000 columns and
        // rows 200 to 799, which drops the black band in rows 0 to 149. Scaled by 0.8 to 800 by
        // 480, point (100, 5) comes from about (125, 206), which is white, and (700, 240) comes
        // from about (875, 500), which is red.
        assertEquals(800, dithered.getWidth());
        assertEquals(480, dithered.getHeight());
        // cropped centred to 5:3, the black band is gone; white and red are in the palette
        assertEquals(Color.WHITE, dithered.getPixel(100, 5));
        assertEquals(Color.RED, dithered.getPixel(700, 240));

        // The NFC button only prompts with nfc_sync; the push happens on nfcTap.
        tap(floyd, R.id.image_nfc);
        assertEquals(app.getString(R.string.nfc_sync), toast());
        nfcTap(floyd, A);
        assertEquals(app.getString(R.string.train_succ), message());
        byte[] picture = BmpUtil.getBmpData(dithered, ScreenType.S800X480);
        // Slot 1 of tag A must hold the exact bytes BmpUtil builds from the shown bitmap for an
        // 800x480 screen.
        assertArrayEquals(picture, a.slot(1));
        assertArrayEquals(new int[]{1, 1}, a.shown);
        // Closes the success dialog so the QR push starts with no dialog open.
        press(DialogInterface.BUTTON_POSITIVE);

        tap(floyd, R.id.image_scan_qr);
        qr(floyd, B);
        // The QR route names tag B by its MAC, and the success message starts with that MAC.
        assertEquals(B + app.getString(R.string.ble_train_succ), message());
        assertArrayEquals(picture, b.slot(1));
        assertArrayEquals(new int[]{1, 1}, b.shown);

        tap(floyd, R.id.top_icon);
        // Confirming the top icon's dialog saves the shown picture as a background, after which
        // the background list counts two items.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.bg_savesucc), toast());
        tap(hub, R.id.btn_set_bg_list);
        StyleBgActivity backgrounds = next(hub, StyleBgActivity.class);
        assertEquals(2, ((RecyclerView) backgrounds.findViewById(R.id.rcv_bg)).getAdapter().getItemCount());
    }

    @Test
    public void floydRefusesToPushBeforeAPhotoIsPicked() {
        SettingActivityNew hub = hub(0);
        SimTag a = tag(A, ScreenType.S800X480, -60);
        tap(hub, R.id.btn_floyd);
        FloydActivity floyd = open(hub, FloydActivity.class);
        // With no photo picked, an NFC tap is refused with fd_sel_png and slot 1 stays empty;
        // saving is refused the same way.
        nfcTap(floyd, A);
        assertEquals(app.getString(R.string.fd_sel_png), toast());
        assertNull(a.slot(1));
        tap(floyd, R.id.top_icon);
        assertEquals(app.getString(R.string.fd_sel_png), toast());
    }

    @Test
    public void cancelAfterAScanThatFoundNoTagClosesTheWait() throws Exception {
        SettingActivityNew hub = hub(0);
        tap(hub, R.id.btn_floyd);
        FloydActivity floyd = open(hub, FloydActivity.class);
        pickPhoto(floyd);
        tap(floyd, R.id.image_scan_qr);
        qr(floyd, C); // no tag C in range
        // With no tag C in range, the wait dialog stays up.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        BleScan.getInstance(app).stopScanDevice(); // the radio's scan ends, as a device's times out
        // Cancel must dismiss that same dialog, and no new dialog may take its place.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(wait.isShowing());
        assertSame(wait, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** No screen dithers with the yellow palettes (the photo screen takes black, white, red), so the converter is run as is. */
    @Test
    public void ditherPaintsYellowOfTheYellowPalettesYellow() {
        // Each of the four pure palette colours must come back unchanged from both converter
        // overloads: the one that returns a new bitmap and the one that draws into an RGB_565
        // bitmap.
        int yellow = 0xFFFFAA00;
        Bitmap photo = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        int[] colours = {Color.BLACK, Color.WHITE, Color.RED, yellow};
        for (int x = 0; x < 4; x++) photo.setPixel(x, 0, colours[x]);
        Bitmap four = BMPConverterUtil.floydSteinberg(photo, BMPConverterUtil.PALETTE_BWRY);
        Bitmap drawn = Bitmap.createBitmap(4, 1, Bitmap.Config.RGB_565);
        BMPConverterUtil.floydSteinberg(photo, drawn, BMPConverterUtil.PALETTE_BWRY);
        for (int x = 0; x < 4; x++) {
            assertEquals(colours[x], four.getPixel(x, 0));
            assertEquals(colours[x], drawn.getPixel(x, 0));
        }
        // Pixel 2 is turned yellow so that the black, white and yellow palette can be checked on
        // the same strip.
        photo.setPixel(2, 0, yellow);
        assertEquals(yellow, BMPConverterUtil.floydSteinberg(photo, BMPConverterUtil.PALETTE_BWY).getPixel(2, 0));
    }

    /**
     * Opens the send screen, confirms its first dialog, reads the MAC column, and finishes the
     * screen so each call reads a freshly built list.
     */
    static List<String> sendList(MapActivity main) {
        tap(main, R.id.btn_map);
        SBleActivity send = next(main, SBleActivity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        List<String> macs = rows((RecyclerView) send.findViewById(R.id.rcv_blelist), R.id.mac);
        send.finish();
        return macs;
    }

    @Test
    public void tagsAreOrderedAndTheSendListFollowsTheOrder() {
        MapActivity main = main(0);
        for (String mac : new String[]{A, B, C}) tag(mac, ScreenType.S800X480, -60);
        // A 960x640 tag is also in range, and the expected list leaves it out, so only the three
        // 800x480 tags are listed, in the order they were added.
        tag("AA:00:00:00:00:09", ScreenType.S960X640, -60);
        assertEquals(Arrays.asList(A, B, C), sendList(main));

        SettingActivityNew hub = settings(main);
        tap(hub, R.id.btn_set_order);
        DeviceSortActivity sort = next(hub, DeviceSortActivity.class);
        RecyclerView list = sort.findViewById(R.id.rcv_sort);
        assertEquals(Arrays.asList(A, B, C), rows(list, R.id.tv_sort_mac));
        ((ItemTouchHelperAdapter) list.getAdapter()).onItemMove(2, 0);
        assertEquals(Arrays.asList(C, A, B), rows(list, R.id.tv_sort_mac));
        // Confirming stores each tag's new index as its number, so the saved rows read "0" + C,
        // "1" + A, "2" + B.
        tap(sort, R.id.btn_sure);
        assertEquals(app.getString(R.string.sort_saved), toast());
        List<EslObj> saved = new ArrayList<>();
        DBEslSerial.AllData(BaseDB.getInstance(app), saved, TableType.Three_800);
        List<String> order = new ArrayList<>();
        for (EslObj esl : saved) order.add(esl.getNumber() + esl.getMac());
        assertEquals(Arrays.asList("0" + C, "1" + A, "2" + B), order);

        tap(hub, R.id.btn_set_order);
        // Reopening the sort screen reads the saved order back, not the order the tags were added
        // in.
        sort = next(hub, DeviceSortActivity.class);
        assertEquals(Arrays.asList(C, A, B), rows((RecyclerView) sort.findViewById(R.id.rcv_sort), R.id.tv_sort_mac));
        ((android.widget.RadioButton) hub.findViewById(R.id.tab_primary_sync)).setChecked(true);
        idle();
        assertEquals(Arrays.asList(C, A, B), sendList(next(hub, MapActivity.class)));
    }
}
