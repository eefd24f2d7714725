/*
 * Drives the device screens reached from the settings hub with simulated tags that tag() registers
 * in SimTags. Each test seeds tags first and then opens screens with next or open. It acts through
 * taps, dialog presses, NFC taps and QR scans, and checks two things: what reached the simulated
 * tags (password, picture slots, shown slots) and what BaseDB holds through DBEsl and DBEslRoom.
 * nfcTap and back look up the controller that open kept, so only screens opened with open can take
 * an NFC tap or a return.
 */
package com.galnevia.intelligent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.device.clean.DeviceListActivity;
import com.galnevia.intelligent.activity.device.group.CreateDeviceGroupActivity;
import com.galnevia.intelligent.activity.device.group.DeviceGroupActivity;
import com.galnevia.intelligent.activity.device.group.GroupDeviceListActivity;
import com.galnevia.intelligent.activity.device.read.ReadDeviceInfoActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.obj.EslGroupObj;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.utils.BmpUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sl.comm.ScreenType;
import com.sl.fnble.SimTag;
import com.sl.fnble.SimTags;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device list, device groups and reading a tag, reached from the settings hub. */
public class DeviceTest extends DeviceScreens {
    @Test
    public void deviceListScansCountsSortsRenamesAndBindsUnbindsClears() {
        // hub(0) starts from the main screen with the table in row 0 and NFC and Bluetooth on. The
        // device list below is opened with next, so it keeps no controller and can take no nfcTap
        // or back.
        SettingActivityNew hub = hub(0);
        tag(A, ScreenType.S800X480, -70);
        tag(B, ScreenType.S800X480, -50).password = "123456";
        tag(C, ScreenType.S800X480, -90);
        // This 960 x 640 tag has the strongest signal, yet the scan below finds only three rows:
        // A, B and C, which share the 800 x 480 type.
        tag("AA:00:00:00:00:09", ScreenType.S960X640, -40);
        tap(hub, R.id.btn_set_screen_clean);
        DeviceListActivity screen = next(hub, DeviceListActivity.class);
        RecyclerView list = screen.findViewById(R.id.rcv_devicelist);

        tap(screen, R.id.btn_scan);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rows(list, R.id.mac).size());
        tap(screen, R.id.btn_count);
        // The count message is esl_result formatted with 3, 1 and 2. Of the three listed tags,
        // only B was given a password.
        assertEquals(app.getString(R.string.esl_result, 3, 1, 2), message());

        tap(screen, R.id.btn_sort);
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 2 sorts by signal, strongest first: B at -50, then A at -70, then C at -90.
        choices.performItemClick(null, 2, 2);
        idle();
        assertEquals(Arrays.asList(B, A, C), rows(list, R.id.mac));
        // The search matches on the MAC text, so "00:03" leaves only C.
        type(screen, R.id.edit_search, "00:03");
        assertEquals(Arrays.asList(C), rows(list, R.id.mac));
        type(screen, R.id.edit_search, "");

        // Emptying the search brought back all three rows in sorted order, so row 0 is B. Its
        // ll_item1 opens the rename dialog.
        tap(row(list, 0).findViewById(R.id.ll_item1));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_rename)).setText("Shelf 1");
        tap(rename.findViewById(R.id.yes));
        BaseDB db = BaseDB.getInstance(app);
        // A renamed row reads "MAC (name)". A MAC is 17 characters, so substring(0, 17) recovers
        // it for the database lookup.
        String first = rows(list, R.id.mac).get(0);
        assertTrue(first, first.endsWith("(Shelf 1)"));
        assertEquals("Shelf 1", DBEsl.findByMac(db, first.substring(0, 17)).getName());

        // btn_select followed by btn_selectAll ticks every listed tag before the bind.
        tap(screen, R.id.btn_select);
        tap(screen, R.id.btn_selectAll);
        tap(screen, R.id.btn_bind);
        // The bind gives A and C the password "123456", the one B already had. It also stores each
        // tag's firmware version string in the database.
        assertEquals("123456", SimTags.find(A).password);
        assertEquals("123456", SimTags.find(C).password);
        assertTrue(message(), message().contains(A + app.getString(R.string.ble_train_succ)));
        assertEquals(SimTags.find(A).sv(), DBEsl.findByMac(db, A).getSVersion());

        // Unbind puts all three back to SimTag.DEF_PWD, B included.
        tap(screen, R.id.btn_unbind);
        for (String mac : new String[]{A, B, C}) assertEquals(SimTag.DEF_PWD, SimTags.find(mac).password);

        // Clearing writes both picture slots of every listed tag and leaves slots 1 and 2 shown.
        tap(screen, R.id.btn_clear);
        for (String mac : new String[]{A, B, C}) {
            SimTag t = SimTags.find(mac);
            assertNotNull(t.slot(1));
            assertNotNull(t.slot(2));
            assertArrayEquals(new int[]{1, 2}, t.shown);
        }
    }

    @Test
    public void clearScreenAfterAStoppedBindRunsNoBindLeftOver() {
        SettingActivityNew hub = hub(0);
        for (String mac : new String[]{A, B, C}) tag(mac, ScreenType.S800X480, -60);
        tap(hub, R.id.btn_set_screen_clean);
        DeviceListActivity screen = next(hub, DeviceListActivity.class);
        tap(screen, R.id.btn_scan);
        press(DialogInterface.BUTTON_POSITIVE);
        tap(screen, R.id.btn_select);
        tap(screen, R.id.btn_selectAll);
        // Lets 1.6 s of main-looper time pass first. Bind is then clicked with performClick, which
        // runs no idle, so the stop dialog comes up while the run is still on its first tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        screen.findViewById(R.id.btn_bind).performClick();
        press(DialogInterface.BUTTON_NEGATIVE); // stopped while the first tag connects
        press(DialogInterface.BUTTON_POSITIVE);
        tap(screen, R.id.btn_clear);
        // A was being connected when the bind stopped, so only B and C are checked. Neither got
        // the bind password, and both still take the clear afterwards.
        for (String mac : new String[]{B, C}) {
            assertEquals(SimTag.DEF_PWD, SimTags.find(mac).password);
            assertArrayEquals(new int[]{1, 2}, SimTags.find(mac).shown);
        }
    }

    /**
     * Three more MACs for the group test. D is found by the BLE update, Q only by a QR scan and N
     * only by an NFC tap; each is registered just before its way in.
     */
    static final String D = "AA:00:00:00:00:04", Q = "AA:00:00:00:00:05", N = "AA:00:00:00:00:06";

    /**
     * Loads every device group stored for the Three_800 table type into a fresh list. The tests
     * read the single group's ID from it, or check that none remain.
     */
    static List<EslGroupObj> groups(BaseDB db) {
        List<EslGroupObj> groups = new ArrayList<>();
        DBEslRoom.AllData(db, groups, TableType.Three_800);
        return groups;
    }

    @Test
    public void deviceGroupIsBuiltFromBleQrAndNfcPushedSavedAndEdited() throws Exception {
        SettingActivityNew hub = hub(0);
        for (String mac : new String[]{A, B, C, D}) tag(mac, ScreenType.S800X480, -60);
        tap(hub, R.id.btn_set_device_group);
        // The group screens are opened with open so that their controllers are kept for nfcTap and
        // back.
        DeviceGroupActivity groups = open(hub, DeviceGroupActivity.class);
        tap(groups, R.id.top_icon);
        CreateDeviceGroupActivity create = open(groups, CreateDeviceGroupActivity.class);
        RecyclerView list = create.findViewById(R.id.rcv_devicelist);

        // The BLE update, once confirmed, lists A, B, C and D. Q and N are registered only after
        // it, so they can join only by QR and by NFC.
        tap(create, R.id.btn_update);
        press(DialogInterface.BUTTON_POSITIVE);
        tag(Q, ScreenType.S800X480, -60);
        tap(create, R.id.image_scan_qr);
        qr(create, Q);
        tag(N, ScreenType.S800X480, -60);
        nfcTap(create, N);
        // Four tags from BLE, plus Q and N, give a count of 6.
        assertEquals("6", text(create, R.id.tv_eslcount));
        String[] ticked = {N, A, Q, D};
        // Each tick numbers its tag in tick order: N is 1, A is 2, Q is 3 and D is 4, as the loop
        // checks.
        tick(list, ticked);
        for (int i = 0; i < ticked.length; i++) {
            assertEquals("" + (i + 1), ((TextView) rowOf(list, ticked[i]).findViewById(R.id.text_number)).getText().toString());
        }

        // Mapping, once confirmed, writes a picture to every ticked tag. B was never ticked and
        // gets nothing.
        tap(create, R.id.btn_map);
        press(DialogInterface.BUTTON_POSITIVE);
        for (String mac : new String[]{N, A, Q, D}) {
            assertNotNull(mac, SimTags.find(mac).slot(2));
            assertArrayEquals(new int[]{1, 2}, SimTags.find(mac).shown);
        }
        assertNull(SimTags.find(B).slot(1));
        assertTrue(message(), message().contains(Q + app.getString(R.string.ble_clear_succ)));
        // Q's slot 1 holds the clean bitmap built for Q with number 3, converted for the 800 x 480
        // panel. A QR reader decodes Q's MAC from that picture.
        Bitmap numbered = BmpUtil.getCleanBmp(create, Q, 3, 0); // Q was ticked third
        assertArrayEquals(BmpUtil.getBmpData(numbered, ScreenType.S800X480), SimTags.find(Q).slot(1));
        assertEquals(Q, qrText(numbered));

        type(create, R.id.et_groupname, "Shelf");
        // top_icon saves the group and finishes the create screen. back then hands the result to
        // the group list and resumes it, so the list shows the new row.
        tap(create, R.id.top_icon);
        assertTrue(create.isFinishing());
        back(groups, create);
        BaseDB db = BaseDB.getInstance(app);
        String id = groups(db).get(0).getID();
        RecyclerView glist = groups.findViewById(R.id.rcv_devicegroup);
        assertEquals(Arrays.asList("Shelf"), rows(glist, R.id.text_name));
        // The count text is the device_count string followed by the member count, 4.
        assertEquals(app.getString(R.string.device_count) + 4, rows(glist, R.id.text_number).get(0));
        // The tick order becomes each member's stored number, and every member's roomid is the
        // group's ID.
        assertEquals(1, DBEsl.findByMac(db, N).getNumber());
        assertEquals(4, DBEsl.findByMac(db, D).getNumber());
        assertEquals(id, DBEsl.findByMac(db, Q).roomid);

        // ll_item0 opens the group for editing. rows laid the list out above, so child 0 exists.
        tap(glist.getChildAt(0).findViewById(R.id.ll_item0));
        GroupDeviceListActivity edit = open(groups, GroupDeviceListActivity.class);
        RecyclerView elist = edit.findViewById(R.id.rcv_devicelist);
        tap(edit, R.id.image_scan_qr);
        qr(edit, C);
        tick(elist, C);        // add C: N A Q D C
        // Ticking a ticked tag unticks it, and ticking it again appends it. Two ticks therefore
        // move N to the end.
        tick(elist, N, N);     // N to the end: A Q D C N
        tick(elist, D);        // remove D: A Q C N
        SimTag a = SimTags.find(A);
        a.baseV = 3;           // A's firmware was updated since the group was made
        // An NFC tap on A, already a member, reads it again, so the stored version follows the
        // raised baseV.
        nfcTap(edit, A);
        type(edit, R.id.et_groupname, "Shelf 2");
        tap(edit, R.id.top_icon);
        back(groups, edit);
        assertEquals(Arrays.asList("Shelf 2"), rows(glist, R.id.text_name));
        assertEquals(app.getString(R.string.device_count) + 4, rows(glist, R.id.text_number).get(0));
        List<EslObj> members = new ArrayList<>();
        DBEsl.findByRoom(db, members, id);
        List<String> order = new ArrayList<>();
        for (EslObj esl : members) order.add(esl.getNumber() + esl.getMac());
        // The stored members come back numbered by their final order, 1 to 4: A, Q, C, N.
        assertEquals(Arrays.asList("1" + A, "2" + Q, "3" + C, "4" + N), order);
        // Removing D sets its roomid to an empty string, which frees it for other groups.
        assertEquals("", DBEsl.findByMac(db, D).roomid);
        // C, added only by QR, is stored with its screen type.
        assertEquals(ScreenType.S800X480, DBEsl.findByMac(db, C).getScreenType());
        assertEquals(a.sv(), DBEsl.findByMac(db, A).getSVersion());
    }

    @Test
    public void withNfcOffTheScreensOpenNfcSettingsOrTakeTagsOnceNfcIsOn() {
        // The phone has NFC but it is switched off, so firstRun's main screen asks to turn it on.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(app);
        shadowOf(nfc).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MapActivity main = firstRun(0);
        press(DialogInterface.BUTTON_POSITIVE); // turn NFC on: yes
        // Answering yes opens the system NFC settings for a result. settingsOpened reads that
        // intent's action.
        assertEquals(Settings.ACTION_NFC_SETTINGS, settingsOpened(main));
        SettingActivityNew hub = settings(main);
        tag(A, ScreenType.S800X480, -60);

        tap(hub, R.id.btn_set_read_device);
        ReadDeviceInfoActivity read = open(hub, ReadDeviceInfoActivity.class);
        // The read, create and edit screens each ask again when opened. After "not now", turning
        // NFC on must still let the open screen take a tag without reopening it.
        press(DialogInterface.BUTTON_NEGATIVE); // not now; then on from quick settings
        shadowOf(nfc).setEnabled(true);
        nfcTap(read, A);
        // The foreground dispatch now points at the read screen, so the tag reaches it rather than
        // the main screen.
        assertEquals(ReadDeviceInfoActivity.class.getName(), dispatchTarget());
        assertEquals(A, text(read, R.id.text_mac));

        // NFC is switched off again before each screen opens, so that screen shows its own prompt.
        shadowOf(nfc).setEnabled(false);
        tap(hub, R.id.btn_set_device_group);
        DeviceGroupActivity groups = open(hub, DeviceGroupActivity.class);
        tap(groups, R.id.top_icon);
        CreateDeviceGroupActivity create = open(groups, CreateDeviceGroupActivity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NFC_SETTINGS, settingsOpened(create));
        // top_return leaves without saving. The screen is then reopened to try the other answer.
        tap(create, R.id.top_return);
        back(groups, create);
        tap(groups, R.id.top_icon);
        create = open(groups, CreateDeviceGroupActivity.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(nfc).setEnabled(true);
        nfcTap(create, A);
        assertEquals(CreateDeviceGroupActivity.class.getName(), dispatchTarget());
        tick((RecyclerView) create.findViewById(R.id.rcv_devicelist), A);
        type(create, R.id.et_groupname, "G1");
        tap(create, R.id.top_icon);
        back(groups, create);

        shadowOf(nfc).setEnabled(false);
        RecyclerView glist = groups.findViewById(R.id.rcv_devicegroup);
        assertEquals(Arrays.asList("G1"), rows(glist, R.id.text_name));
        tap(glist.getChildAt(0).findViewById(R.id.ll_item0));
        GroupDeviceListActivity edit = open(groups, GroupDeviceListActivity.class);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NFC_SETTINGS, settingsOpened(edit));
        tap(edit, R.id.top_return);
        back(groups, edit);
        // rows lays the list out again after the return, so getChildAt(0) finds the G1 row.
        rows(glist, R.id.text_name);
        tap(glist.getChildAt(0).findViewById(R.id.ll_item0));
        edit = open(groups, GroupDeviceListActivity.class);
        press(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(nfc).setEnabled(true);
        nfcTap(edit, A);
        assertEquals(GroupDeviceListActivity.class.getName(), dispatchTarget());
    }

    /** What a phone's QR reader reads from the picture. */
    static String qrText(Bitmap picture) throws Exception {
        // Copies the ARGB pixels row by row, with stride w, into one array of w * h entries.
        int w = picture.getWidth(), h = picture.getHeight();
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, w, 0, 0, w, h);
        // ZXing turns the pixels into luminance, binarises them and decodes. decode throws when it
        // finds no QR code, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void createGroupRefusesTagsOfAnotherTypeOrGroupAndDeletingAGroupFreesItsTags() {
        SettingActivityNew hub = hub(0);
        tag(A, ScreenType.S800X480, -60);
        // B's panel type differs from the 800 x 480 table's.
        tag(B, ScreenType.S960X640, -60);
        tap(hub, R.id.btn_set_device_group);
        DeviceGroupActivity groups = open(hub, DeviceGroupActivity.class);
        tap(groups, R.id.top_icon);
        CreateDeviceGroupActivity create = open(groups, CreateDeviceGroupActivity.class);
        // The first group, G1, takes A, ticked after an NFC tap.
        nfcTap(create, A);
        tick((RecyclerView) create.findViewById(R.id.rcv_devicelist), A);
        type(create, R.id.et_groupname, "G1");
        tap(create, R.id.top_icon);
        back(groups, create);

        tap(groups, R.id.top_icon);
        create = open(groups, CreateDeviceGroupActivity.class);
        nfcTap(create, A);
        // A second create screen refuses A with a toast naming the group that holds it.
        assertEquals(app.getString(R.string.has_group) + "G1", toast());
        nfcTap(create, B);
        // B is refused with the set_currtype dialog because its type differs.
        assertEquals(app.getString(R.string.set_currtype), message());
        tap(create, R.id.btn_update);
        press(DialogInterface.BUTTON_POSITIVE);
        // The BLE update lists nothing: A is already grouped and B is of another type.
        assertEquals(0, rows((RecyclerView) create.findViewById(R.id.rcv_devicelist), R.id.mac).size());
        tap(create, R.id.top_return);
        back(groups, create);

        RecyclerView glist = groups.findViewById(R.id.rcv_devicegroup);
        rows(glist, R.id.text_name);
        // img_delete on the row, once confirmed, removes the group from the list and from the
        // database.
        tap(glist.getChildAt(0).findViewById(R.id.img_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows(glist, R.id.text_name).size());
        assertEquals(0, groups(BaseDB.getInstance(app)).size());
        tap(groups, R.id.top_icon);
        create = open(groups, CreateDeviceGroupActivity.class);
        nfcTap(create, A);
        // With its group gone, A is taken again.
        assertEquals(Arrays.asList(A), rows((RecyclerView) create.findViewById(R.id.rcv_devicelist), R.id.mac));
    }

    @Test
    public void readDeviceInfoByNfcAndByQrThenReadsAgainAndClearsTheScreen() {
        SettingActivityNew hub = hub(0);
        SimTag a = tag(A, ScreenType.S880X528, -60); // the 800 x 480 table's larger panel
        a.password = "123456";
        SimTag b = tag(B, ScreenType.S800X480, -60);
        // Names B directly in the database. The read screen then shows the stored name on the line
        // above the MAC.
        EslObj renamed = DBEsl.findByMac(BaseDB.getInstance(app), B);
        renamed.setName("Shelf 1"); // as the device list's rename stores it
        DBEsl.update(BaseDB.getInstance(app), renamed);
        tap(hub, R.id.btn_set_read_device);
        ReadDeviceInfoActivity read = open(hub, ReadDeviceInfoActivity.class);

        nfcTap(read, A);
        assertEquals(app.getString(R.string.esl_readinfo), toast());
        assertEquals(A, text(read, R.id.text_mac));
        assertEquals(a.sv(), text(read, R.id.text_version));
        // A has a password, so the auth line shows esl_auth, and the version that was read is
        // stored.
        assertEquals(app.getString(R.string.esl_auth), text(read, R.id.text_auth));
        assertEquals(a.sv(), DBEsl.findByMac(BaseDB.getInstance(app), A).getSVersion());
        tap(read, R.id.btn_clear);
        assertEquals(A + app.getString(R.string.ble_clear_succ), message());
        // 880 / 8 = 110 bytes a row; 110 * 528 rows = 58080 bytes a plane; times 2 gives 116160.
        assertEquals(880 / 8 * 528 * 2, a.slot(1).length); // two planes of the whole panel
        assertNotNull(a.slot(2));
        assertArrayEquals(new int[]{1, 2}, a.shown);

        tap(read, R.id.image_scan_qr);
        qr(read, B);
        assertEquals(app.getString(R.string.read_suc), toast());
        assertEquals("Shelf 1\n" + B, text(read, R.id.text_mac));
        // The version text is baseV followed by subV. B reads "20" here and "31" once they are set
        // to 3 and 1.
        assertEquals("20", text(read, R.id.text_version));
        b.baseV = 3;
        b.subV = 1;
        // btn_read reads the last tag, B, again and picks up the new version without another scan.
        tap(read, R.id.btn_read);
        assertEquals("31", text(read, R.id.text_version));
    }
}
