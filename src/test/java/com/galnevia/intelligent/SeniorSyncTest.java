/*
 * Tests the senior sync screen and the batch screen it leads to (DInfoActivity), using simulated
 * S800X480 tags. senior() runs a first start, switches NFC and Bluetooth on, and follows the tab
 * bar's intent into an ActivityController kept in screen, so NFC tags can later be delivered
 * through pause, newIntent and resume. chooseGroup and chooseTemplate fill the group and templates
 * A and B through their picker screens, and result carries each picker's outcome back. Sends go by
 * QR, by NFC or in a batch. The checks cover the tag's slot bytes and shown pair, the record's
 * first message, and the result dialog read by message().
 */
package com.galnevia.intelligent;

import static com.galnevia.intelligent.GroupRecordTest.button;
import static com.galnevia.intelligent.GroupRecordTest.field;
import static com.galnevia.intelligent.GroupRecordTest.holder;
import static com.galnevia.intelligent.GroupRecordTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.nfc.NfcAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnevia.intelligent.activity.InfoGroup.GroupInfoActivity;
import com.galnevia.intelligent.activity.InfoGroup.GroupListActivity;
import com.galnevia.intelligent.activity.InfoGroup.GroupSelectActivity;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.qrcode.CaptureActivity;
import com.galnevia.intelligent.activity.senior.DInfoActivity;
import com.galnevia.intelligent.activity.senior.SeniorSyncActivity;
import com.galnevia.intelligent.activity.template.StyleListActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.db.DBEslSerial;
import com.galnevia.intelligent.obj.EslGroupObj;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.utils.BmpUtil;
import com.sl.comm.ScreenType;
import com.sl.fnble.SimTag;
import com.sl.fnble.SimTags;
import com.yt.android.zxing.encode.EncodeHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Senior sync (a group's records paged onto templates A/B and pushed to a tag by QR
 * then BLE, or NFC) and batch sync (DInfoActivity), reached through the bottom tab bar.
 */
public class SeniorSyncTest extends AppTest {
    /**
     * Three tag MACs shared by the tests. Paging or pairing assigns the group's records "Alice
     * Brown", "Bob Green" and "Carol White" to them in list order.
     */
    static final String A = "AB:00:00:00:00:01", B = "AB:00:00:00:00:02", C = "AB:00:00:00:00:03";
    /**
     * Holds the senior sync screen's controller, so a test can pause it, deliver an NFC intent and
     * resume it.
     */
    private ActivityController<SeniorSyncActivity> screen;
    /**
     * The main screen from the last senior() call; batchSyncListsFiltersSelectsPairsAndSends
     * passes it to PhotoOrderTest.sendList.
     */
    private MapActivity main;

    @Test
    public void pagesTheGroupOntoTemplatesAndPushesThePageByQrAndNfc() {
        SeniorSyncActivity sync = senior();
        // Before a group is chosen there are no pages, so the counter reads "0/0".
        assertEquals("0/0", text(sync, R.id.text_page));
        chooseGroup(sync, 0);
        assertEquals("Sample group", text(sync, R.id.tv_selectgroup));
        // The sample group has three records, so the counter shows page 1 of 3.
        assertEquals("1/3", text(sync, R.id.text_page));
        chooseTemplate(sync, R.id.img_show_style_a, 0);
        chooseTemplate(sync, R.id.img_show_style_b, 0); // the table type has one template
        Bitmap first = preview(sync, R.id.img_show_style_a);
        tap(sync, R.id.show_next);
        assertEquals("2/3", text(sync, R.id.text_page));
        assertNotSame(first, preview(sync, R.id.img_show_style_a)); // rendered again for record 2

        SimTag byQr = SimTags.add(new SimTag(A, ScreenType.S800X480));
        tap(sync, R.id.image_scan_qr);
        qr(sync, A);
        // The tag must hold template A's preview converted for S800X480. On page 2 the record
        // saved is "Bob Green", the second of the three.
        assertArrayEquals(BmpUtil.getBmpData(preview(sync, R.id.img_show_style_a), ScreenType.S800X480), byQr.slot(1));
        assertArrayEquals(new int[]{1, 1}, byQr.shown); // A and B the same template: one picture
        assertEquals("Bob Green", DBEsl.findByMac(db(), A).getInfo_MSG1());
        assertEquals(A + app.getString(R.string.ble_train_succ), message());
        button(DialogInterface.BUTTON_POSITIVE);

        // This moves to page 3, so the NFC tap stores "Carol White".
        tap(sync, R.id.show_next);
        SimTag byNfc = SimTags.add(new SimTag(B, ScreenType.S800X480));
        screen.pause().newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, SimTags.nfcTag(B))).resume();
        idle();
        assertArrayEquals(BmpUtil.getBmpData(preview(sync, R.id.img_show_style_a), ScreenType.S800X480), byNfc.slot(1));
        assertArrayEquals(new int[]{1, 1}, byNfc.shown);
        assertEquals("Carol White", DBEsl.findByMac(db(), B).getInfo_MSG1());
        assertEquals(app.getString(R.string.train_succ), message());
    }

    @Test
    public void pushesTheOneTemplateLeftAloneByQrNfcAndBatch() {
        SeniorSyncActivity sync = senior();
        chooseGroup(sync, 0);
        chooseTemplate(sync, R.id.img_show_style_a, 0);
        chooseTemplate(sync, R.id.img_show_style_b, 0);
        // A long press on A asks for confirmation. Once confirmed, only template B is left to
        // send.
        sync.findViewById(R.id.img_show_style_a).performLongClick(); // clear A: B is left
        button(DialogInterface.BUTTON_POSITIVE);
        byte[] b = BmpUtil.getBmpData(preview(sync, R.id.img_show_style_b), ScreenType.S800X480);

        SimTag byQr = SimTags.add(new SimTag(A, ScreenType.S800X480));
        tap(sync, R.id.image_scan_qr);
        qr(sync, A);
        assertEquals(A + app.getString(R.string.ble_train_succ), message());
        button(DialogInterface.BUTTON_POSITIVE);
        // With only B set, the picture goes to slot 2 and shown becomes {0, 2}, not {1, 1}. The
        // NFC send below gives the same result.
        assertArrayEquals(b, byQr.slot(2));
        assertArrayEquals(new int[]{0, 2}, byQr.shown);

        SimTag byNfc = SimTags.add(new SimTag(B, ScreenType.S800X480));
        screen.pause().newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, SimTags.nfcTag(B))).resume();
        idle();
        assertEquals(app.getString(R.string.train_succ), message());
        assertArrayEquals(b, byNfc.slot(2));
        assertArrayEquals(new int[]{0, 2}, byNfc.shown);

        tap(sync, R.id.btn_next);
        // Opening the batch screen starts a scan, and its dialog is confirmed to stop it.
        DInfoActivity batch = next(sync, DInfoActivity.class);
        button(DialogInterface.BUTTON_POSITIVE); // stop scanning
        ((CheckBox) batch.findViewById(R.id.all_check)).setChecked(true);
        idle();
        tap(batch, R.id.top_icon);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(message(), message().contains(A + app.getString(R.string.ble_train_succ)));
        // After the batch send, the QR tag's shown pair is still {0, 2}, so the batch also sent B
        // alone.
        assertArrayEquals(new int[]{0, 2}, byQr.shown);
    }

    @Test
    public void startsWithASavedTemplateWhenTheSavedGroupIsEmptyOrGoneAndRefusesAnEmptyGroup() {
        SeniorSyncActivity sync = senior();
        chooseGroup(sync, 0);
        chooseTemplate(sync, R.id.img_show_style_a, 0);
        chooseTemplate(sync, R.id.img_show_style_b, 0);

        // Opens the group list on its own and deletes the group's three records. Each delete takes
        // row 0, because the remaining rows move up.
        GroupListActivity groups = start(GroupListActivity.class);
        tap(holder(groups, R.id.rcv_grouplist, 0));
        GroupInfoActivity records = next(groups, GroupInfoActivity.class);
        for (int i = 0; i < 3; i++) {
            tap(holder(records, R.id.rcv_infolist, 0).findViewById(R.id.btn_info_del));
            button(DialogInterface.BUTTON_POSITIVE);
        }
        // A fresh screen reads the saved group. With no records there are no pages, and the
        // tv_stylea label is hidden.
        sync = start(SeniorSyncActivity.class); // the saved group has no records now
        assertEquals("0/0", text(sync, R.id.text_page));
        assertEquals(View.GONE, sync.findViewById(R.id.tv_stylea).getVisibility());
        tap(sync, R.id.tv_selectgroup);
        GroupSelectActivity select = next(sync, GroupSelectActivity.class);
        tap(holder(select, R.id.rcv_groupselect, 0));
        // Picking a group with no records gives a toast, and the picker stays open.
        assertEquals(app.getString(R.string.group_info_empty), toast());
        assertFalse(select.isFinishing());

        SimTag tag = SimTags.add(new SimTag(A, ScreenType.S800X480));
        tap(sync, R.id.image_scan_qr);
        // Even without records, the saved template A is rendered and sent. The record's first
        // message stays empty because no group record was paired with the tag.
        qr(sync, A);
        assertArrayEquals(BmpUtil.getBmpData(preview(sync, R.id.img_show_style_a), ScreenType.S800X480), tag.slot(1));
        assertEquals(A + app.getString(R.string.ble_train_succ), message());
        assertEquals("", DBEsl.findByMac(db(), A).getInfo_MSG1());

        // Uses the group list opened earlier to delete the group itself. With neither records nor
        // a group, btn_next stops at the ss_sel_info toast.
        tap(holder(groups, R.id.rcv_grouplist, 0).findViewById(R.id.btn_group_del));
        button(DialogInterface.BUTTON_POSITIVE);
        sync = start(SeniorSyncActivity.class); // the saved group is gone
        assertEquals("0/0", text(sync, R.id.text_page));
        assertEquals(View.GONE, sync.findViewById(R.id.tv_stylea).getVisibility());
        tap(sync, R.id.btn_next);
        assertEquals(app.getString(R.string.ss_sel_info), toast());
    }

    @Test
    public void batchSyncListsFiltersSelectsPairsAndSends() throws Exception {
        SeniorSyncActivity sync = senior();
        chooseGroup(sync, 0);
        chooseTemplate(sync, R.id.img_show_style_a, 0);
        chooseTemplate(sync, R.id.img_show_style_b, 0);
        // Three S800X480 tags match Three_800 and are listed. The S960X640 tag is not, so the
        // count is "3".
        for (String mac : new String[]{A, B, C}) SimTags.add(new SimTag(mac, ScreenType.S800X480));
        SimTags.add(new SimTag("AB:00:00:00:00:09", ScreenType.S960X640)); // another table type
        // stored as the device order screen and the device group screen store them
        List<EslObj> order = new ArrayList<>();
        // Numbers the records 0, 1 and 2 in the order C, A, B and stores that order for Three_800.
        // The batch list then follows this order, not the scan order.
        for (String mac : new String[]{C, A, B}) {
            EslObj esl = DBEsl.findByMac(db(), mac);
            esl.setNumber(order.size());
            order.add(esl);
        }
        DBEslSerial.addAll(db(), order, TableType.Three_800);
        // A device group "Door" holds only B, to be found again through the spinner.
        EslGroupObj door = new EslGroupObj();
        door.setName("Door");
        DBEslRoom.insert(db(), door, TableType.Three_800);
        EslObj inDoor = DBEsl.findByMac(db(), B);
        inDoor.roomid = door.getID();
        DBEsl.update(db(), inDoor);
        assertEquals(Arrays.asList(C, A, B), PhotoOrderTest.sendList(main)); // it scanned them A, B, C

        tap(sync, R.id.btn_next);
        DInfoActivity batch = next(sync, DInfoActivity.class);
        button(DialogInterface.BUTTON_POSITIVE); // stop scanning
        assertEquals("3", text(batch, R.id.tv_eslcount));
        assertEquals(Arrays.asList(C, A, B), macs(batch));

        Spinner groups = batch.findViewById(R.id.dgroup_spinner);
        // Spinner entry 1 is "Door", so only B is listed. Entry 0 restores the full list for the
        // search checks.
        groups.setSelection(1);
        idle();
        assertEquals(Arrays.asList(B), macs(batch));
        groups.setSelection(0);
        idle();
        // The search filter runs off the main thread, so filtered waits for the expected row
        // count. "03" matches only C.
        type(batch, R.id.edit_search, "03");
        assertEquals(Arrays.asList(C), filtered(batch, 1));
        type(batch, R.id.edit_search, "");
        assertEquals(Arrays.asList(C, A, B), filtered(batch, 3));

        ((CheckBox) batch.findViewById(R.id.all_check)).setChecked(true);
        idle();
        RecyclerView list = batch.findViewById(R.id.group_info_list);
        // Measuring and laying the list out 3000 pixels tall binds every row. The drag through the
        // screen's own touch callback then moves row 0 to row 1, turning C, A, B into A, C, B.
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field(batch, "itemcallback");
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY)); // both rows on screen
        list.layout(0, 0, list.getWidth(), 3000);
        drag(drag, list, 0, 1);
        assertEquals(Arrays.asList(A, C, B), macs(batch));

        tap(batch, R.id.top_icon);
        button(DialogInterface.BUTTON_POSITIVE);
        // Records are paired with tags in list order: Alice with A, Bob with C and Carol with B.
        // Each tag shows both templates.
        String summary = message();
        String[] records = {"Alice Brown", "Bob Green", "Carol White"};
        String[] paired = {A, C, B};
        for (int i = 0; i < 3; i++) {
            assertTrue(summary, summary.contains(paired[i] + app.getString(R.string.ble_train_succ)));
            assertEquals(records[i], DBEsl.findByMac(db(), paired[i]).getInfo_MSG1());
            assertArrayEquals(new int[]{1, 1}, SimTags.find(paired[i]).shown);
        }
    }

    @Test
    public void batchSyncRecordsTheOutcomeForATagListedFromItsDeviceGroup() {
        SeniorSyncActivity sync = senior();
        chooseGroup(sync, 0);
        chooseTemplate(sync, R.id.img_show_style_a, 0);
        EslGroupObj door = new EslGroupObj();
        door.setName("Door");
        DBEslRoom.insert(db(), door, TableType.Three_800);
        // A is stored as an S800X480 tag in "Door" before any tag exists, so the scan finds
        // nothing and A is listed only through its device group.
        EslObj stored = DBEsl.findByMac(db(), A); // as the device group screen stored it another day
        stored.screenType = ScreenType.S800X480;
        stored.roomid = door.getID();
        DBEsl.update(db(), stored);

        tap(sync, R.id.btn_next);
        DInfoActivity batch = next(sync, DInfoActivity.class);
        button(DialogInterface.BUTTON_POSITIVE); // stop scanning: the tag was not found
        // The simulated tag is added only after the scan has stopped, so the batch send is the
        // first contact with it.
        SimTag tag = SimTags.add(new SimTag(A, ScreenType.S800X480));
        ((Spinner) batch.findViewById(R.id.dgroup_spinner)).setSelection(1);
        idle();
        assertEquals(Arrays.asList(A), macs(batch));
        ((CheckBox) batch.findViewById(R.id.all_check)).setChecked(true);
        idle();
        tap(batch, R.id.top_icon);
        button(DialogInterface.BUTTON_POSITIVE);
        // Only template A was chosen, so shown is {1, 0}. A still gets the group's first record,
        // "Alice Brown".
        assertArrayEquals(new int[]{1, 0}, tag.shown);
        assertTrue(message(), message().contains(A + app.getString(R.string.ble_train_succ)));
        assertEquals("Alice Brown", DBEsl.findByMac(db(), A).getInfo_MSG1());
    }

    // --- the host's part

    /** First run (Three_800), NFC and Bluetooth on, then the tab bar's senior sync tab. */
    private SeniorSyncActivity senior() {
        // NFC and Bluetooth are enabled before firstRun, so the main screen and the senior sync
        // screen it starts are created with both radios on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = firstRun(0);
        main.findViewById(R.id.tab_senior_sync).performClick();
        idle();
        // The tab click only records a started intent. The activity is built from that same intent
        // so that any extras it carries reach SeniorSyncActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SeniorSyncActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(SeniorSyncActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    private static void chooseGroup(SeniorSyncActivity sync, int row) {
        tap(sync, R.id.tv_selectgroup);
        GroupSelectActivity select = next(sync, GroupSelectActivity.class);
        tap(holder(select, R.id.rcv_groupselect, row));
        // result returns the picker's outcome to the sync screen, which then shows the group and
        // its page count.
        result(sync, select);
    }

    private static void chooseTemplate(SeniorSyncActivity sync, int side, int row) {
        tap(sync, side);
        StyleListActivity styles = next(sync, StyleListActivity.class);
        // The tap goes to the row's ll_list view, not the row itself, and result hands the chosen
        // template back for the side that was tapped.
        tap(holder(styles, R.id.rcv_stylelist, row).findViewById(R.id.ll_list));
        result(sync, styles);
    }

    private static Bitmap preview(Activity activity, int id) {
        // Reads the bitmap an ImageView shows. Comparing with assertNotSame checks that a new
        // bitmap was made, not that its pixels differ.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The scanner that screen opened is shown a QR code of text (the camera's picture). */
    private static void qr(Activity screen, String text) {
        CaptureActivity scanner = next(screen, CaptureActivity.class);
        // Unlike SendTest, this scanner starts the camera for a result, so that record's intent is
        // the one answered.
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        Bitmap code = new EncodeHelper().encodeQr(text, 300, 300, Color.WHITE, Color.BLACK);
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", code));
        result(screen, scanner);
    }

    /** The MACs the batch list shows, top to bottom. */
    private static List<String> macs(DInfoActivity batch) {
        RecyclerView list = batch.findViewById(R.id.group_info_list);
        List<String> macs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView mac = holder(batch, R.id.group_info_list, i).findViewById(R.id.device_id);
            // The device_id text can span lines. Only its first line, the MAC, is kept.
            macs.add(mac.getText().toString().split("\n")[0]);
        }
        return macs;
    }

    /** As macs, once the list's filter (which runs on its own thread) has left count rows. */
    private static List<String> filtered(DInfoActivity batch, int count) throws InterruptedException {
        RecyclerView list = batch.findViewById(R.id.group_info_list);
        // Tries at most 50 times, 20 ms apart, about one second in all. If the count is never
        // reached, it returns what the list shows and the caller's assertion fails instead of the
        // test hanging.
        for (int i = 0; i < 50 && list.getAdapter().getItemCount() != count; i++) {
            Thread.sleep(20);
            idle();
        }
        return macs(batch);
    }

    static String message() {
        // Reads the latest AlertDialog specifically. A test that pressed its buttons first still
        // reads that dialog's text.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private BaseDB db() {
        return BaseDB.getInstance(app);
    }
}
