/*
 * Drives the main screen's three send paths against simulated tags from SimTags: an NFC tap, a QR
 * scan that finds the tag over BLE, and the BLE batch screen. The helpers build each route:
 * mainWithNfc or mainWithBle switches the radio on before firstRun and types "Apple" into the
 * first message field, and nfcTap, scanQr or bleScreen then hand a tag to the screen. Each test
 * checks the dialog text, the bytes the tag stored in its slot, the tag's shown pair and the
 * database record. Each refusal checks that the tag's slots stay empty and its record stays
 * unchanged.
 */
package com.galnevia.intelligent;

import static com.galnevia.intelligent.MainScreenTest.preview;
import static com.galnevia.intelligent.MainScreenTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.example.thirdlibrary.BmpData;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.Simple.SBleActivity;
import com.galnevia.intelligent.activity.qrcode.CaptureActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.obj.EslObj;
import com.sl.comm.ScreenType;
import com.sl.fnble.SimTag;
import com.sl.fnble.SimTags;
import com.yt.android.zxing.encode.EncodeHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** NFC, QR -> BLE and BLE batch from the main screen, with their refusals. */
public class SendTest extends AppTest {

    /** The tag is held to the phone: NFC delivers it to the screen in front (pause, new intent, resume). */
    private static void nfcTap(Activity activity, String mac) {
        // Pause, new intent, then resume is the order in which a resumed screen receives a
        // discovered NFC tag, so onNewIntent runs while the activity is paused.
        Instrumentation ins = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        ins.callActivityOnPause(activity);
        ins.callActivityOnNewIntent(activity, new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, SimTags.nfcTag(mac)));
        ins.callActivityOnResume(activity);
        idle();
    }

    /** The QR button, and the camera app answering with a picture of text. */
    private static void scanQr(MapActivity main, String text) {
        // The tap opens CaptureActivity. The camera intent it started is answered with a QR bitmap
        // under "data", and result then carries the capture screen's outcome back to main.
        tap(main, R.id.image_scan_qr);
        CaptureActivity capture = next(main, CaptureActivity.class);
        Intent camera = shadowOf(capture).getNextStartedActivity();
        Bitmap picture = new EncodeHelper().encodeQr(text, 240, 240, Color.WHITE, Color.BLACK);
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        result(main, capture);
    }

    /**
     * Reads the most recent dialog of any kind. message and press both act on it, so each
     * assertion reads whichever dialog the last action left open.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Looks the tag up by MAC in the app's database. Tests read its versions and first message to
     * see what a send stored.
     */
    private EslObj record(String mac) {
        return DBEsl.findByMac(BaseDB.getInstance(app), mac);
    }

    private MapActivity mainWithNfc() {
        // NFC is declared and enabled before firstRun builds the main screen, so the screen is
        // created with NFC already available.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        MapActivity main = firstRun(1);
        // "Apple" becomes the first message field, which the send tests later expect in the
        // record's getInfo_MSG1.
        type(main, R.id.et_amsg1, "Apple");
        return main;
    }

    private MapActivity mainWithBle() {
        // Same as mainWithNfc, but with Bluetooth enabled instead of NFC. Both QR and BLE batch
        // sending go through this setup.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MapActivity main = firstRun(1);
        type(main, R.id.et_amsg1, "Apple");
        return main;
    }

    @Test
    public void nfcTagGetsThePreviewAndItsRecordIsSaved() {
        MapActivity main = mainWithNfc();
        // The 960x640 tag matches the table type that firstRun(1) sets up, which is why the send
        // is accepted.
        SimTag tag = SimTags.add(new SimTag("AA:BB:CC:DD:EE:01", ScreenType.S960X640));
        nfcTap(main, tag.mac);
        assertEquals(app.getString(R.string.train_succ), message());
        byte[] sent = tag.slot(1);
        // 960 pixels per row packed eight to a byte gives 120 bytes; 120 × 640 rows is 76800, and
        // × 2 is 153600 bytes.
        assertEquals(960 / 8 * 640 * 2, sent.length);
        assertArrayEquals(BmpData.getBmpThree(preview(main, R.id.img_item0)), sent);
        assertArrayEquals(new int[]{1, 1}, tag.shown);
        EslObj esl = record(tag.mac);
        // After a successful send, the record holds the tag's software version and the hardware
        // version "H1.0".
        assertEquals(tag.sv(), esl.getSVersion());
        assertEquals("H1.0", esl.getHVersion());
        assertEquals("Apple", esl.getInfo_MSG1());
    }

    @Test
    public void nfcRefusesATagOfAnotherTableTypeAndAWrongPassword() {
        MapActivity main = mainWithNfc();
        // An 800x480 tag is refused because the current table type is 960x640. No slot is written,
        // yet a record exists for the MAC, since getSVersion is read from it, and its version is
        // still empty.
        SimTag other = SimTags.add(new SimTag("AA:BB:CC:DD:EE:02", ScreenType.S800X480));
        nfcTap(main, other.mac);
        assertEquals(app.getString(R.string.set_currtype), message());
        assertTrue(other.slots.isEmpty());
        assertEquals("", record(other.mac).getSVersion());
        // Closes the refusal dialog before the second tap.
        press(DialogInterface.BUTTON_POSITIVE);

        SimTag locked = SimTags.add(new SimTag("AA:BB:CC:DD:EE:03", ScreenType.S960X640));
        // The tag's password no longer matches, so the save fails with nfc_savedata followed by
        // nfc_err_pwd. Nothing is stored, and the record's message stays empty.
        locked.password = "999999";
        nfcTap(main, locked.mac);
        assertEquals(app.getString(R.string.nfc_savedata) + app.getString(R.string.nfc_err_pwd), message());
        assertTrue(locked.slots.isEmpty());
        assertEquals("", record(locked.mac).getInfo_MSG1());
    }

    @Test
    public void qrCodeFindsTheTagOverBleAndSendsThePreview() throws Exception {
        MapActivity main = mainWithBle();
        SimTag tag = SimTags.add(new SimTag("AA:BB:CC:DD:EE:04", ScreenType.S960X640));
        // The QR text is the MAC without colons, and it still reaches the tag registered as
        // "AA:BB:CC:DD:EE:04". The success message puts the colon form first.
        scanQr(main, "AABBCCDDEE04");
        assertEquals(tag.mac + app.getString(R.string.ble_train_succ), message());
        assertArrayEquals(BmpData.getBmpThree(preview(main, R.id.img_item0)), tag.slot(1));
        assertArrayEquals(new int[]{1, 1}, tag.shown);
        EslObj esl = record(tag.mac);
        assertEquals(tag.sv(), esl.getSVersion());
        assertEquals("Apple", esl.getInfo_MSG1());
    }

    @Test
    public void qrRefusesTextThatIsNoMacAndReportsAWrongPassword() throws Exception {
        MapActivity main = mainWithBle();
        // Text that cannot be read as a MAC ends with a toast, not a dialog.
        scanQr(main, "shelf 12");
        assertEquals(app.getString(R.string.mac_error), toast());

        SimTag locked = SimTags.add(new SimTag("AA:BB:CC:DD:EE:05", ScreenType.S960X640));
        locked.password = "999999";
        // This time the MAC is scanned in colon form. Over BLE the wrong password gives the same
        // two strings as over NFC, prefixed with the MAC.
        scanQr(main, locked.mac);
        assertEquals(locked.mac + app.getString(R.string.nfc_savedata) + app.getString(R.string.nfc_err_pwd),
                message());
        assertNull(locked.slot(1));
    }

    private SBleActivity bleScreen(MapActivity main) {
        tap(main, R.id.btn_map);
        SBleActivity ble = next(main, SBleActivity.class);
        press(DialogInterface.BUTTON_POSITIVE); // stop the scan
        return ble;
    }

    @Test
    public void bleBatchListsSearchesSelectsAndSends() {
        // Two 960x640 tags and one 800x480 tag. Only the two matching the table type are listed,
        // so the count reads "2".
        SimTag a = SimTags.add(new SimTag("AA:BB:CC:DD:EE:06", ScreenType.S960X640));
        SimTag b = SimTags.add(new SimTag("AA:BB:CC:DD:EE:07", ScreenType.S960X640));
        SimTags.add(new SimTag("AA:BB:CC:DD:EE:08", ScreenType.S800X480));
        MapActivity main = mainWithBle();
        SBleActivity ble = bleScreen(main);
        RecyclerView rows = ble.findViewById(R.id.rcv_blelist);
        assertEquals("2", text(ble, R.id.tv_esllist));
        assertEquals(2, rows.getAdapter().getItemCount());
        // The lowercase, colon-free "ee07" narrows the list to b alone. Clearing the search brings
        // both rows back before all of them are checked.
        type(ble, R.id.edit_search, "ee07");
        assertEquals(1, rows.getAdapter().getItemCount());
        type(ble, R.id.edit_search, "");
        ((CheckBox) ble.findViewById(R.id.all_check)).setChecked(true);
        idle();
        // top_icon sends to the checked tags after the confirmation. The summary has one line per
        // tag, in list order, each starting with "\n".
        tap(ble, R.id.top_icon);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("\n" + a.mac + app.getString(R.string.ble_train_succ)
                + "\n" + b.mac + app.getString(R.string.ble_train_succ), message());
        // Both tags must hold exactly the bytes made from the main screen's preview, and both
        // records must carry "Apple" and the tag's version.
        byte[] picture = BmpData.getBmpThree(preview(main, R.id.img_item0));
        for (SimTag tag : new SimTag[]{a, b}) {
            assertArrayEquals(picture, tag.slot(1));
            assertArrayEquals(new int[]{1, 1}, tag.shown);
            assertEquals("Apple", record(tag.mac).getInfo_MSG1());
            assertEquals(tag.sv(), record(tag.mac).getSVersion());
        }
    }

    @Test
    public void bleBatchAsksForATagAndReportsAWrongPassword() {
        SimTag a = SimTags.add(new SimTag("AA:BB:CC:DD:EE:09", ScreenType.S960X640));
        SimTag locked = SimTags.add(new SimTag("AA:BB:CC:DD:EE:0A", ScreenType.S960X640));
        locked.password = "999999";
        SBleActivity ble = bleScreen(mainWithBle());
        // With nothing checked, sending stops at the ss_tip1 message.
        tap(ble, R.id.top_icon);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.ss_tip1), message());

        ((CheckBox) ble.findViewById(R.id.all_check)).setChecked(true);
        idle();
        tap(ble, R.id.top_icon);
        press(DialogInterface.BUTTON_POSITIVE);
        // With both checked, the locked tag fails and a still succeeds, so one failure does not
        // stop the batch. The summary is matched by contains, so the line order does not matter.
        assertTrue(message(), message().contains(locked.mac + app.getString(R.string.ble_train_fail)));
        assertTrue(message().contains(a.mac + app.getString(R.string.ble_train_succ)));
        assertNull(locked.slot(1));
        assertEquals("", record(locked.mac).getInfo_MSG1());
    }
}
