package com.galnevia.intelligent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.device.clean.DeviceListActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBEsl;
import com.sl.comm.ScreenType;
import com.sl.fnble.SimTag;
import com.sl.fnble.SimTags;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J19-J21: the device list, device groups and reading a tag, reached from the settings hub. */
public class DeviceTest extends AppTest {
    static final String A = "AA:00:00:00:00:01", B = "AA:00:00:00:00:02", C = "AA:00:00:00:00:03";

    /** The settings hub after a first run with the table in row tableRow, Bluetooth on. */
    SettingActivityNew hub(int tableRow) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MapActivity main = firstRun(tableRow);
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        idle();
        return next(main, SettingActivityNew.class);
    }

    static SimTag tag(String mac, ScreenType screen, int rssi) {
        SimTag t = SimTags.add(new SimTag(mac, screen));
        t.rssi = rssi;
        return t;
    }

    /** The texts of one view id in each row the list shows. */
    static List<String> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getVisibility() == View.VISIBLE) texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    static View row(RecyclerView list, int pos) {
        rows(list, R.id.mac);
        return list.getChildAt(pos);
    }

    static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void deviceListScansCountsSortsRenamesAndBindsUnbindsClears() {
        SettingActivityNew hub = hub(0);
        tag(A, ScreenType.S800X480, -70);
        tag(B, ScreenType.S800X480, -50).password = "123456";
        tag(C, ScreenType.S880X528, -90);
        tag("AA:00:00:00:00:09", ScreenType.S960X640, -40);
        tap(hub, R.id.btn_set_screen_clean);
        DeviceListActivity screen = next(hub, DeviceListActivity.class);
        RecyclerView list = screen.findViewById(R.id.rcv_devicelist);

        tap(screen, R.id.btn_scan);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rows(list, R.id.mac).size());
        tap(screen, R.id.btn_count);
        assertEquals(app.getString(R.string.esl_result, 3, 1, 2), message());

        tap(screen, R.id.btn_sort);
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(null, 2, 2);
        idle();
        assertEquals(java.util.Arrays.asList(B, A, C), rows(list, R.id.mac));
        type(screen, R.id.edit_search, "00:03");
        assertEquals(java.util.Arrays.asList(C), rows(list, R.id.mac));
        type(screen, R.id.edit_search, "");

        tap(row(list, 0).findViewById(R.id.ll_item1));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.input_rename)).setText("Shelf 1");
        tap(rename.findViewById(R.id.yes));
        BaseDB db = BaseDB.getInstance(app);
        String first = rows(list, R.id.mac).get(0);
        assertTrue(first, first.endsWith("(Shelf 1)"));
        assertEquals("Shelf 1", DBEsl.findByMac(db, first.substring(0, 17)).getName());

        tap(screen, R.id.btn_select);
        tap(screen, R.id.btn_selectAll);
        tap(screen, R.id.btn_bind);
        assertEquals("123456", SimTags.find(A).password);
        assertEquals("123456", SimTags.find(C).password);
        assertTrue(message(), message().contains(A + app.getString(R.string.ble_train_succ)));
        assertEquals(SimTags.find(A).sv(), DBEsl.findByMac(db, A).getSVersion());

        tap(screen, R.id.btn_unbind);
        for (String mac : new String[]{A, B, C}) assertEquals(SimTag.DEF_PWD, SimTags.find(mac).password);

        tap(screen, R.id.btn_clear);
        for (String mac : new String[]{A, B, C}) {
            SimTag t = SimTags.find(mac);
            assertNotNull(t.slot(1));
            assertNotNull(t.slot(2));
            assertArrayEquals(new int[]{1, 2}, t.shown);
        }
    }
}
