/*
 * Drives the template screens under Robolectric: the template list, creating a template, editing
 * one and picking a background, each test starting from a first-run main screen with type
 * Three_800. It keeps its own screen stack: opened builds each activity the previous tap started
 * through an ActivityController kept in a weak map, and back pauses and resumes the screen below
 * once the top one has finished, so that screen can pick up what was saved. Touches are given in
 * 800 by 480 template pixels and scaled to the preview view's layout size. Saved results are read
 * back as TempObj from the Three_800 rows and compared field by field.
 */
package com.galnevia.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnevia.intelligent.TempV2.TempItemObj;
import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.bgmanager.StyleBgActivity;
import com.galnevia.intelligent.activity.template.StyleCreateActivityNew;
import com.galnevia.intelligent.activity.template.StyleEditActivity;
import com.galnevia.intelligent.activity.template.StyleListActivity;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBApp;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.TableType;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Template list, new template, template editing, reached from the main screen and the
 * settings hub (table type Three_800, 800x480, English).
 */
public class TemplateTest extends AppTest {

    @Test
    public void listPicksATemplateForTheMainScreenAndDeletesAUserOne() {
        MapActivity main = firstRun(0);
        SettingActivityNew hub = settings(main);
        StyleListActivity list = open(hub, R.id.btn_set_style_list, StyleListActivity.class);
        StyleCreateActivityNew create = open(list, R.id.top_icon, StyleCreateActivityNew.class);
        type(create, R.id.et_style_name, "Shelf");
        tap(create, R.id.top_icon);
        // Resuming the list lets it show the saved template.
        back(list, create);
        // The built-in template plus Shelf make two rows; Shelf comes first and its preview bitmap
        // is 800 wide.
        assertEquals(2, rows(list).getAdapter().getItemCount());
        assertEquals("Shelf", ((TextView) row(list, 0, R.id.tv_item0)).getText().toString());
        assertEquals(800, ((BitmapDrawable) ((ImageView) row(list, 0, R.id.img_item1)).getDrawable()).getBitmap().getWidth());
        // templates() must also list Shelf first, since its id is taken from entry 0.
        String shelf = templates().get(0).getID();

        main = open(hub, R.id.tab_primary_sync, MapActivity.class);
        // Opened from the main screen's img_item0, the list is in pick mode, so a row's delete
        // icon is gone.
        StyleListActivity pick = open(main, R.id.img_item0, StyleListActivity.class);
        assertEquals(View.GONE, row(pick, 0, R.id.img_item0).getVisibility());
        tap(row(pick, 0, R.id.ll_list));
        // Picking a row finishes the list with result code 60, which the main screen then receives
        // through result.
        assertEquals(60, shadowOf(pick).getResultCode());
        result(main, pick);
        // The pick becomes the stored template A of Three_800.
        assertEquals(shelf, DBApp.getStr(db(), TableType.Three_800, 1, "curr_tempa", ""));
        // The main screen's first input now takes its hint from Shelf's first item label, shown as
        // if_mark1 on the create screen.
        assertEquals(app.getString(R.string.input) + app.getString(R.string.if_mark1),
                ((EditText) main.findViewById(R.id.et_amsg1)).getHint().toString());

        list = open(settings(main), R.id.btn_set_style_list, StyleListActivity.class);
        // Opened from the hub, the list shows delete icons; a tap asks for confirmation with the
        // template's name as the message.
        tap(row(list, 0, R.id.img_item0));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Shelf", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, rows(list).getAdapter().getItemCount());
        // The deleted id is no longer found, which findbyID reports as an empty string.
        assertEquals("", DBTemp.findbyID(db(), shelf));
    }

    @Test
    public void builtInTemplateRefusesDeletion() {
        SettingActivityNew hub = settings(firstRun(0));
        StyleListActivity list = open(hub, R.id.btn_set_style_list, StyleListActivity.class);
        // Row 0 is the only template, the built-in one; its delete tap shows style_no_del and
        // keeps it.
        tap(row(list, 0, R.id.img_item0));
        assertEquals(app.getString(R.string.style_no_del), alert());
        assertEquals(1, templates().size());
    }

    @Test
    public void createEditsItemsAndSavesANewTemplate() {
        SettingActivityNew hub = settings(firstRun(0));
        StyleListActivity list = open(hub, R.id.btn_set_style_list, StyleListActivity.class);
        StyleCreateActivityNew create = open(list, R.id.top_icon, StyleCreateActivityNew.class);
        assertEquals(app.getString(R.string.if_mark1), text(create, R.id.rbt_msg1));
        ((Spinner) create.findViewById(R.id.group_spinner)).setSelection(1);
        // Group 1 of the spinner relabels the items, e.g. item 1 becomes info_msg1 and item 5
        // becomes info_mark5.
        idle();
        assertEquals(app.getString(R.string.info_msg1), text(create, R.id.rbt_msg1));
        assertEquals(app.getString(R.string.info_mark5), text(create, R.id.rbt_msg5));

        // Selecting item 2 shows its font size, 52.
        tap(create, R.id.rbt_msg2);
        assertEquals("52", text(create, R.id.tx_fontsize).trim());
        // A tap with no move at template point (400, 310) selects item 3, whose size is 36.
        touch(create, 400, 310, 0, 0);
        assertEquals(R.id.rbt_msg3, ((RadioGroup) create.findViewById(R.id.rg_msg)).getCheckedRadioButtonId());
        assertEquals("36", text(create, R.id.tx_fontsize).trim());
        // chb_show is pressed once, so item 3 is saved hidden.
        press(create, R.id.chb_show);
        Spinner fonts = create.findViewById(R.id.sp_temp_font);
        // Finds the Regular font by name, since its spinner position is not fixed.
        for (int i = 0; i < fonts.getCount(); i++) {
            if (fonts.getItemAtPosition(i).equals("Regular")) {
                fonts.setSelection(i);
            }
        }
        idle();
        tap(create, R.id.btn_font_size_add);
        press(create, R.id.chb_FakeBold);
        press(create, R.id.rbt_color_red);
        press(create, R.id.rbt_pos_right);
        tap(create, R.id.img_w_red);
        tap(create, R.id.img_h_add);
        touch(create, 400, 300, -25, 50); // the box follows the finger
        // Row 0 of the background list is built in and has no delete button; tapping it picks it
        // and result hands the choice to the create screen.
        StyleBgActivity bg = open(create, R.id.btn_bgbmp, StyleBgActivity.class);
        assertEquals(View.GONE, row(bg, 0, R.id.btn_bg_del).getVisibility());
        tap(row(bg, 0, R.id.img_bg));
        result(create, bg);
        type(create, R.id.et_style_name, "Price");
        tap(create, R.id.top_icon);
        back(list, create);

        assertEquals("Price", ((TextView) row(list, 0, R.id.tv_item0)).getText().toString());
        // Entry 0 is the new template, as the list's row 0 shows Price.
        TempObj saved = templates().get(0);
        assertEquals("Price", saved.getName());
        assertEquals("ASE019000000000", saved.getBgID());
        assertEquals(app.getString(R.string.info_msg3), saved.getItemObj(2).getName());
        // Item index 2 is the third item, the one selected by the tap at (400, 310).
        TempItemObj item = saved.getItemObj(2);
        assertFalse(item.isShow());
        assertEquals("Regular", item.getFontName());
        assertTrue(item.isBold());
        assertEquals(Color.RED, item.getTextColor());
        // Position 2 is what rbt_pos_right saved.
        assertEquals(2, item.getTextPos());
        assertEquals(38f, item.getTextSize(), 0f);
        assertEquals(3f, item.getLeft(), 0.01f);
        assertEquals(746f, item.getRight(), 0.01f);
        assertEquals(333f, item.getTop(), 0.01f);
        assertEquals(371f, item.getBottom(), 0.01f);
        // Item 1 was never hidden, so it stays shown.
        assertTrue(saved.getItemObj(1).isShow());
    }

    @Test
    public void createRefusesAnEmptyNameAndButtonsWithNoItemSelectedDoNothing() {
        SettingActivityNew hub = settings(firstRun(0));
        StyleListActivity list = open(hub, R.id.btn_set_style_list, StyleListActivity.class);
        StyleCreateActivityNew create = open(list, R.id.top_icon, StyleCreateActivityNew.class);
        // A tap at template point (5, 5) hits no item, so the edit buttons that follow have
        // nothing to change.
        touch(create, 5, 5, 0, 0);
        for (int id : EDIT_BUTTONS) {
            tap(create, id);
        }
        // The background screen is opened and left with no pick.
        StyleBgActivity bg = open(create, R.id.btn_bgbmp, StyleBgActivity.class);
        bg.finish();
        // An empty name is refused with an alert, and the screen stays open.
        type(create, R.id.et_style_name, "");
        tap(create, R.id.top_icon);
        assertEquals(app.getString(R.string.input_style_name), alert());
        assertFalse(create.isFinishing());
        type(create, R.id.et_style_name, "Plain");
        tap(create, R.id.top_icon);
        // With no item selected, the saved boxes and sizes equal those of the raw 800x480 default
        // template.
        assertSameBoxes(new TempObj(Utils.getFileStr(app, R.raw.style800x480_def)), templates().get(0));
    }

    @Test
    public void editRenamesALabelByLongPressAndSavesForTheMainScreen() {
        MapActivity main = firstRun(0);
        // set_a on the main screen opens the editor on template A, stored as E0191031142811A and
        // named Style1 after first run.
        tap(main, R.id.set_a);
        StyleEditActivity edit = opened(main, StyleEditActivity.class);
        assertEquals("Style1", ((EditText) edit.findViewById(R.id.et_style_name)).getText().toString());
        // A long press on an item's label opens a dialog for its name and its content.
        assertTrue(edit.findViewById(R.id.rbt_msg2).performLongClick());
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.et_input0);
        assertEquals("Info", name.getText().toString());
        name.setText("Price");
        ((EditText) dialog.findViewById(R.id.et_input1)).setText("9.99");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Price", text(edit, R.id.rbt_msg2));
        tap(edit, R.id.btn_font_size_add);
        type(edit, R.id.et_style_name, "Style2");
        tap(edit, R.id.top_icon);
        // Saving finishes the editor with result code 66.
        assertEquals(66, shadowOf(edit).getResultCode());
        result(main, edit);

        TempObj saved = new TempObj(DBTemp.findbyID(db(), "E0191031142811A"));
        assertEquals("Style2", saved.getName());
        assertEquals("Price", saved.getItemObj(1).getName());
        assertEquals("9.99", saved.getItemObj(1).getContent());
        // Item 1 is the one shown on rbt_msg2, the item selected by the long press.
        assertEquals(53f, saved.getItemObj(1).getTextSize(), 0f);
        // The main screen's second input hint follows the new label.
        assertEquals(app.getString(R.string.input) + "Price",
                ((EditText) main.findViewById(R.id.et_amsg2)).getHint().toString());
    }

    @Test
    public void editRefusesAnEmptyNameAndButtonsWithNoItemSelectedDoNothing() {
        MapActivity main = firstRun(0);
        tap(main, R.id.set_a);
        StyleEditActivity edit = opened(main, StyleEditActivity.class);
        // The JSON from before editing, kept to show that no box moved.
        String before = DBTemp.findbyID(db(), "E0191031142811A");
        touch(edit, 5, 5, 0, 0);
        for (int id : EDIT_BUTTONS) {
            tap(edit, id);
        }
        StyleBgActivity bg = open(edit, R.id.btn_bgbmp, StyleBgActivity.class);
        bg.finish();
        type(edit, R.id.et_style_name, "");
        tap(edit, R.id.top_icon);
        // The editor reports an empty name with a toast, where the create screen uses an alert.
        assertEquals(app.getString(R.string.style_name_empty), toast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.et_style_name, "Style1");
        tap(edit, R.id.top_icon);
        assertSameBoxes(new TempObj(before), new TempObj(DBTemp.findbyID(db(), "E0191031142811A")));
    }

    /**
     * Size and box buttons; the refusal tests tap all of them with no item selected.
     */
    private static final int[] EDIT_BUTTONS = {R.id.btn_font_size_add, R.id.btn_font_size_red,
            R.id.img_w_add, R.id.img_w_red, R.id.img_h_add, R.id.img_h_red};

    /** The items' boxes and sizes are the same in both. */
    private static void assertSameBoxes(TempObj expected, TempObj actual) {
        // Each of the first five items is compared as one string, so a failure shows all five
        // numbers of the item together.
        for (int i = 0; i < 5; i++) {
            TempItemObj e = expected.getItemObj(i), a = actual.getItemObj(i);
            assertEquals(e.getLeft() + " " + e.getTop() + " " + e.getRight() + " " + e.getBottom() + " " + e.getTextSize(),
                    a.getLeft() + " " + a.getTop() + " " + a.getRight() + " " + a.getBottom() + " " + a.getTextSize());
        }
    }

    /**
     * Parses every stored Three_800 template, in the order DBTemp.AllData returns them.
     */
    private List<TempObj> templates() {
        List<String> json = new ArrayList<>();
        DBTemp.AllData(db(), json, TableType.Three_800);
        List<TempObj> list = new ArrayList<>();
        for (String s : json) {
            list.add(new TempObj(s));
        }
        return list;
    }

    private BaseDB db() {
        return BaseDB.getInstance(app);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Message of the most recently shown dialog.
     */
    static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A finger on the preview where template point (x, y) is drawn; it lifts there or after moving (dx, dy) template pixels. */
    private static void touch(Activity activity, float x, float y, float dx, float dy) {
        View view = activity.findViewById(R.id.tempedit);
        // The view's layout size divided by 800 and 480 gives the scale; e.g. a 400-wide view
        // gives sx 0.5, so template x 400 lands at view x 200.
        float sx = view.getLayoutParams().width / 800f, sy = view.getLayoutParams().height / 480f;
        float vx = x * sx, vy = y * sy;
        dx *= sx;
        dy *= sy;
        // All three events share the down time t; the move and the up come 50 and 100 ms later.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        // With a zero offset no move is sent, so the touch acts as a plain tap.
        if (dx != 0 || dy != 0) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, vx + dx, vy + dy, 0));
        }
        // The up lands where the move ended, or at the start when there was no move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, vx + dx, vy + dy, 0));
        idle();
    }

    // ---- the host's part: screens opened, and brought back to the front when the next one ends ----

    /** A tap on a view that the app watches through its state (check boxes), not a click listener. */
    static void press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Keeps the controller of each activity built by opened, so back can drive its lifecycle; weak
     * keys let finished screens be collected.
     */
    private static final Map<Activity, ActivityController<?>> screens = new WeakHashMap<>();

    /** The settings tab of the main screen's tab bar. */
    static SettingActivityNew settings(MapActivity main) {
        main.findViewById(R.id.tab_setting).performClick();
        idle();
        return opened(main, SettingActivityNew.class);
    }

    /** Taps id on a screen and opens the screen that the tap started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        tap(from, id);
        return opened(from, screen);
    }

    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Peeks first, so a wrong screen fails naming both the expected and the started one before
        // the intent is used up.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
        }
        shadowOf(from).getNextStartedActivity();
        // The new screen gets the very intent the tap started, and setup takes it through create,
        // start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** The screen on top has finished: the one below it comes back to the front. */
    static void back(Activity below, Activity finished) {
        // Fails if the top screen did not finish; below must have come from opened, or the map has
        // no controller and the call throws.
        assertTrue(finished.isFinishing());
        screens.get(below).pause().resume();
        idle();
    }

    static RecyclerView rows(Activity activity) {
        // Tries the list ids of the template, background and other list screens in turn and uses
        // the first one the activity has.
        for (int id : new int[]{R.id.rcv_stylelist, R.id.rcv_bg, R.id.recyview}) {
            if (activity.findViewById(id) != null) {
                return activity.findViewById(id);
            }
        }
        throw new AssertionError("no list");
    }

    /** A view of the list's row at position. */
    static View row(Activity activity, int position, int id) {
        RecyclerView list = rows(activity);
        // Measuring and laying out at the list's current size makes the RecyclerView bind its
        // rows; without this, findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }
}
