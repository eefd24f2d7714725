/*
 * Drives the basic settings, about, help and user guide screens under Robolectric, each test
 * starting from a first-run main screen and reaching the settings hub through its settings tab.
 * Tests move between screens by tapping a view and taking the activity that tap started, then
 * check view text, the Config singleton and the template database. Table type changes go through
 * the type dialog, and each is checked in three places: the stored current templates, the type
 * label, and the preview bitmap sizes back on the main screen. Guide tests compare the PDF copy in
 * the cache byte for byte with the packaged asset.
 */
package com.galnevia.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.intelligent.activity.AboutActivityBasic;
import com.galnevia.intelligent.activity.BasicSettingActivity;
import com.galnevia.intelligent.activity.HelpActivity;
import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.device.clean.DeviceListActivity;
import com.galnevia.intelligent.activity.welcome.DirectionsActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBApp;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.view.Config;
import com.sl.comm.ScreenType;
import com.sl.fnble.SimTag;
import com.sl.fnble.SimTags;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Basic settings and About, help: reached from the settings hub after the first run. */
public class SettingsHelpTest extends AppTest {

    /** The main screen's settings tab opens the settings hub. */
    private SettingActivityNew hub(MapActivity main) {
        // The tab reacts to its check state, so it goes through toggle; next then expects the hub
        // to be the activity this toggle started.
        toggle(main.findViewById(R.id.tab_setting));
        return next(main, SettingActivityNew.class);
    }

    /** A tap on a tab or a box, which toggles through its check listener (no click listener). */
    private static void toggle(View view) {
        view.performClick();
        // Idling runs the work the listener posted before the caller reads any state.
        idle();
    }

    /** Opens the table type dialog and picks this row of table_types in it. */
    private static void chooseTable(BasicSettingActivity basic, int row) {
        tap(basic, R.id.btn_item0);
        // The latest dialog must be the type dialog just opened by btn_item0, or the row click
        // lands on some other list.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // clickOnItem picks by position in the dialog's list, so row is a list index, not a type
        // code; the second test depends on that difference.
        shadowOf(dialog).clickOnItem(row);
        idle();
        // A handled pick dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Both preview images on the main screen must be drawn at the chosen type's pixel size, e.g.
     * 1360 by 480 after picking row 2.
     */
    private static void assertPreviews(MapActivity main, int width, int height) {
        for (int id : new int[]{R.id.img_item0, R.id.img_item1}) {
            Bitmap preview = ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(width, preview.getWidth());
            assertEquals(height, preview.getHeight());
        }
    }

    /**
     * The number of JSON strings collected here is the number of templates stored for that table
     * type.
     */
    private List<String> templates(TableType type) {
        List<String> list = new ArrayList<>();
        DBTemp.AllData(BaseDB.getInstance(app), list, type);
        return list;
    }

    @Test
    public void basicSettingsAndAboutShowTheStateAndAnotherTypeReseeds() {
        // firstRun(0) leaves the first table type, so the type button shows set_table_1 and
        // tv_item2 shows 123456.
        SettingActivityNew hub = hub(firstRun(0));
        tap(hub, R.id.btn_set_basic);
        BasicSettingActivity basic = next(hub, BasicSettingActivity.class);
        assertEquals(app.getString(R.string.set_table_1), text(basic, R.id.btn_item0));
        assertEquals("123456", text(basic, R.id.tv_item2));
        tap(basic, R.id.btn_about);
        AboutActivityBasic about = next(basic, AboutActivityBasic.class);
        assertNotNull(((ImageView) about.findViewById(R.id.img_item0)).getDrawable());
        // The version label is the version string followed at once by V.
        assertTrue(text(about, R.id.text_version).startsWith(app.getString(R.string.version) + "V"));
        about.finish();
        // Before the switch no Three_1360 template is stored; choosing the type must seed exactly
        // one.
        assertEquals(0, templates(TableType.Three_1360).size());
        // template A of 1360 was once set to another one: the change resets it to the type's default
        BaseDB db = BaseDB.getInstance(app);
        DBApp.updateStr(db, TableType.Three_1360, Config.is_EN, "curr_tempa", "another");

        // Row 2 of the dialog is Three_1360, whose label is set_table_6, so the row index and the
        // label number differ.
        chooseTable(basic, 2);
        assertEquals(app.getString(R.string.set_table_6), text(basic, R.id.btn_item0));
        assertEquals(TableType.Three_1360.type, Config.getInstance().getTableType());
        assertEquals(1, templates(TableType.Three_1360).size());
        String def = TableType.Three_1360.getDefTemp();
        // Template slots A and B both hold the type's default afterwards, whatever they held
        // before.
        assertEquals(def, DBApp.getStr(db, TableType.Three_1360, Config.is_EN, "curr_tempa", ""));
        assertEquals(def, DBApp.getStr(db, TableType.Three_1360, Config.is_EN, "curr_tempb", ""));

        tap(hub, R.id.tab_primary_sync);
        // Back on the main screen through the sync tab, the previews are 1360 by 480.
        assertPreviews(next(hub, MapActivity.class), 1360, 480);
    }

    /** The fault: the dialog's row was stored as the type code, so re-choosing row 1 gave Four_800. */
    @Test
    public void reChoosingTheCurrentTypeChangesNothing() {
        // firstRun(1) starts on Three_960, labelled set_table_5, and template B is changed first
        // so any reseeding would show.
        SettingActivityNew hub = hub(firstRun(1));
        BaseDB db = BaseDB.getInstance(app);
        DBApp.updateStr(db, TableType.Three_960, Config.is_EN, "curr_tempb", "another");
        tap(hub, R.id.btn_set_basic);
        BasicSettingActivity basic = next(hub, BasicSettingActivity.class);
        assertEquals(app.getString(R.string.set_table_5), text(basic, R.id.btn_item0));

        // Row 1 is the current type's own row, so picking it again must leave the type, the label
        // and template B as they were.
        chooseTable(basic, 1);
        assertEquals(app.getString(R.string.set_table_5), text(basic, R.id.btn_item0));
        assertEquals(TableType.Three_960.type, Config.getInstance().getTableType());
        assertEquals("another", DBApp.getStr(db, TableType.Three_960, Config.is_EN, "curr_tempb", ""));
        tap(hub, R.id.tab_primary_sync);
        // The previews keep the Three_960 size of 960 by 640.
        assertPreviews(next(hub, MapActivity.class), 960, 640);
    }

    @Test
    public void encryptionBoxIsSavedAndTheDeviceListHidesBindUnbind() {
        // The scan needs an enabled adapter and one simulated tag of screen type S800X480 to find.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SimTags.add(new SimTag("AA:BB:CC:00:00:01", ScreenType.S800X480));
        SettingActivityNew hub = hub(firstRun(0));
        tap(hub, R.id.btn_set_basic);
        BasicSettingActivity basic = next(hub, BasicSettingActivity.class);
        CheckBox box = basic.findViewById(R.id.my_check);
        assertFalse(box.isChecked());
        // The box acts on its check change, so the setting is written at once, with no save step.
        toggle(box);
        assertTrue(Config.getInstance().isEncrypt());
        // Finishing and reopening the basic screen shows the box is read back from the saved
        // setting, not kept in the old view.
        basic.finish();
        tap(hub, R.id.btn_set_basic);
        assertTrue(((CheckBox) next(hub, BasicSettingActivity.class).findViewById(R.id.my_check)).isChecked());

        tap(hub, R.id.btn_set_screen_clean);
        DeviceListActivity list = next(hub, DeviceListActivity.class);
        // Scanning first shows a dialog; its positive button is clicked on the next line so the
        // scan goes on.
        tap(list, R.id.btn_scan);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(list.findViewById(R.id.btn_select).isEnabled()); // the tag was found
        tap(list, R.id.btn_select);
        // Once a tag is selected, only the clear action is shown; bind and unbind stay hidden.
        assertTrue(list.findViewById(R.id.btn_clear).isShown());
        assertFalse(list.findViewById(R.id.btn_bind).isShown());
        assertFalse(list.findViewById(R.id.btn_unbind).isShown());
    }

    /** The asset the user guide screen loaded (the PDF view copies it to the cache to render it). */
    private byte[] shownPdf(DirectionsActivity guide, String asset) throws Exception {
        assertTrue(guide.findViewById(R.id.pdfView).isShown());
        File file = new File(app.getCacheDir(), asset);
        // Returns null when the cache holds no copy, so Arrays.equals in the test gives false and
        // the assertion fails instead of throwing.
        return file.exists() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
    }

    private byte[] asset(String name) throws Exception {
        // Reads the whole asset in 8 KB chunks; the loop stops when read returns -1 at the end.
        InputStream in = app.getAssets().open(name);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh")
    public void helpOpensTheGuideAndOffersEachVideoThroughTheChooser() throws Exception {
        SettingActivityNew hub = hub(firstRun(0));
        tap(hub, R.id.btn_set_help);
        HelpActivity help = next(hub, HelpActivity.class);
        tap(help, R.id.btn_directions);
        DirectionsActivity guide = next(help, DirectionsActivity.class);
        // The Chinese guide is galnevia.pdf, while the English one is galnevia_en.pdf.
        assertTrue(Arrays.equals(asset("galnevia.pdf"), shownPdf(guide, "galnevia.pdf")));

        // with no browser a video button does nothing; then one is installed
        tap(help, R.id.btn_video1);
        // With no activity able to view https links, the tap starts nothing.
        assertNull(shadowOf(help).getNextStartedActivity());
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // A browser activity with a VIEW filter in the default category for https is registered,
        // so the links the buttons build now resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        List<String> links = new ArrayList<>();
        // btn_video5 is not checked; each listed button must be shown and start a chooser that
        // wraps a VIEW intent for an https link.
        for (int id : new int[]{R.id.btn_video1, R.id.btn_video2, R.id.btn_video3, R.id.btn_video4, R.id.btn_video6}) {
            assertTrue(help.findViewById(id).isShown());
            tap(help, id);
            Intent chooser = shadowOf(help).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("https://"));
            links.add(view.getDataString());
        }
        // All five links differ, so no two buttons open the same video.
        assertEquals(5, new java.util.HashSet<>(links).size());
    }

    @Test
    public void englishGuideFromTheInstructionsButtonAndNoVideos() throws Exception {
        SettingActivityNew hub = hub(firstRun(0));
        // In English the hub's instructions button opens the guide directly.
        tap(hub, R.id.btn_instructions);
        DirectionsActivity guide = next(hub, DirectionsActivity.class);
        assertTrue(Arrays.equals(asset("galnevia_en.pdf"), shownPdf(guide, "galnevia_en.pdf")));
        tap(hub, R.id.btn_set_help);
        HelpActivity help = next(hub, HelpActivity.class);
        assertTrue(help.findViewById(R.id.btn_directions).isShown());
        // The video block ll_item0 is gone in English, while the guide button stays.
        assertEquals(View.GONE, help.findViewById(R.id.ll_item0).getVisibility());
    }
}
