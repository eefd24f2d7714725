package com.galnevia.intelligent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.qrcode.CaptureActivity;
import com.sl.comm.ScreenType;
import com.sl.fnble.SimTag;
import com.sl.fnble.SimTags;
import com.yt.android.zxing.encode.EncodeHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The host's part on the device screens: tags, lists, dialogs, NFC taps, QR codes, returns. */
public abstract class DeviceScreens extends AppTest {
    static final String A = "AA:00:00:00:00:01", B = "AA:00:00:00:00:02", C = "AA:00:00:00:00:03";

    /** The main screen after a first run with the table in row tableRow, NFC and Bluetooth on. */
    MapActivity main(int tableRow) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return firstRun(tableRow);
    }

    /** The settings hub, through the main screen's tab bar. */
    static SettingActivityNew settings(MapActivity main) {
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        idle();
        return next(main, SettingActivityNew.class);
    }

    SettingActivityNew hub(int tableRow) {
        return settings(main(tableRow));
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

    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** As next(activity, screen), keeping the screen's controller for NFC taps and returns. */
    <T extends Activity> T open(Activity activity, Class<T> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The row of the list whose R.id.mac text starts with mac. */
    static View rowOf(RecyclerView list, String mac) {
        rows(list, R.id.mac);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.mac)).getText().toString().startsWith(mac)) return row;
        }
        throw new AssertionError(mac + " not listed");
    }

    /** Ticks or unticks the tags, one after another. */
    static void tick(RecyclerView list, String... macs) {
        for (String mac : macs) tap(rowOf(list, mac).findViewById(R.id.chb_item0));
    }

    /** The tag is held to the phone while the screen is in front. */
    void nfcTap(Activity screen, String mac) {
        Intent intent = new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, SimTags.nfcTag(mac));
        screens.get(screen).pause().newIntent(intent).resume();
        idle();
    }

    /** The QR scanner that screen opened is shown a QR code of text (the camera's picture). */
    static void qr(Activity screen, String text) {
        CaptureActivity scanner = next(screen, CaptureActivity.class);
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        Bitmap code = new EncodeHelper().encodeQr(text, 300, 300, Color.WHITE, Color.BLACK);
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", code));
        result(screen, scanner);
    }

    /** Back from callee to caller, as Android does it: caller gets the result, then resumes. */
    void back(Activity caller, Activity callee) {
        screens.get(caller).pause();
        result(caller, callee);
        screens.get(caller).resume();
        idle();
    }

    static void press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The screen that the foreground NFC dispatch hands a tag to, or null when it has no intent. */
    static String dispatchTarget() {
        PendingIntent target = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).getIntent();
        return target == null ? null : shadowOf(target).getSavedIntent().getComponent().getClassName();
    }

    /** The action of the settings screen that the screen opened for a result. */
    static String settingsOpened(Activity screen) {
        return shadowOf(screen).getNextStartedActivityForResult().intent.getAction();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
