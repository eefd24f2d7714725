/*
 * Drives information groups and their records from the settings hub. The tests create groups by
 * the form and by the list's popup, count and delete groups, and search, drag, delete, add and
 * edit records. They check the screens and the rows in DBInfoRoom and DBInfo. Each test starts
 * from firstRun(1); its sample group under DEF_ROOM holds Alice Brown, Bob Green and Carol White.
 * The helpers at the end reach the hub and keep controllers for returns. holder lays a list out so
 * that a row's view exists. field reads private fields by reflection, for the popup's parent and
 * the drag callback.
 */
package com.galnevia.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnevia.intelligent.activity.InfoGroup.CreateGroupActivity;
import com.galnevia.intelligent.activity.InfoGroup.CreateInfoActivity;
import com.galnevia.intelligent.activity.InfoGroup.EditInfoActivity;
import com.galnevia.intelligent.activity.InfoGroup.GroupInfoActivity;
import com.galnevia.intelligent.activity.InfoGroup.GroupListActivity;
import com.galnevia.intelligent.activity.InfoGroup.excel.ExcelManagerActivity;
import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.comm.DefConfig;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Groups and their records, reached from the settings hub. */
public class GroupRecordTest extends AppTest {
    /**
     * ID of the sample group. stored() and the record tests read its records; the group list test
     * deletes it.
     */
    static final String DEF_ROOM = "RM202211021437";

    @Test
    public void createGroupStoresItAndOpensItsRecordScreen() {
        // settings() taps the hub's create-group button, so the form is the next started screen.
        CreateGroupActivity form = next(settings(), CreateGroupActivity.class);
        type(form, R.id.et_groupname, "Shelf");
        ((CheckBox) form.findViewById(R.id.chk_item3)).setChecked(false);
        type(form, R.id.et_item1, "Name");
        type(form, R.id.et_item2, "Cost");
        tap(form, R.id.btn_sure);

        // Saving opens the new group's record screen, with no records.
        GroupInfoActivity records = next(form, GroupInfoActivity.class);
        assertEquals("Shelf", text(records, R.id.tv_groupname));
        assertEquals("0", text(records, R.id.tv_groupinfo_count));
        RoomObj room = DBInfoRoom.findByName(db(), "Shelf");
        // Items 1 and 2 on and item 3 off set bits 0 and 1, giving 0x03. The marks names are the
        // labels joined by one space.
        assertEquals(0x03, room.getEnable_marks());
        assertEquals("Name Cost", room.getMarksName());
    }

    @Test
    public void formsRefuseAnEmptyNameAnUnlabelledFieldAndAnEmptyField1() {
        CreateGroupActivity form = next(settings(), CreateGroupActivity.class);
        // An empty group name is refused first, by toast.
        tap(form, R.id.btn_sure);
        assertEquals(app.getString(R.string.groupname_empty), toast());
        type(form, R.id.et_groupname, "Shelf");
        type(form, R.id.et_item1, "Name");
        tap(form, R.id.btn_sure); // items 2 and 3 are ticked, without a label
        assertEquals(app.getString(R.string.if_mark_empty), toast());
        // Nothing is stored while any ticked item lacks a label.
        assertNull(DBInfoRoom.findByName(db(), "Shelf"));

        ((CheckBox) form.findViewById(R.id.chk_item2)).setChecked(false);
        ((CheckBox) form.findViewById(R.id.chk_item3)).setChecked(false);
        // With only item 1 ticked and labelled, the form saves.
        tap(form, R.id.btn_sure);
        GroupInfoActivity records = next(form, GroupInfoActivity.class);
        tap(records, R.id.top_icon);
        CreateInfoActivity add = next(records, CreateInfoActivity.class);
        // Only field 2 is filled. The toast is field 1's label followed by if_empty, and no record
        // is added.
        type(add, R.id.edit_msg_2, "3.50");
        tap(add, R.id.btn_add);
        assertEquals("Name" + app.getString(R.string.if_empty), toast());
        assertEquals(0, DBInfo.getItemSize(db(), DBInfoRoom.findByName(db(), "Shelf").getRoom_id()));
    }

    @Test
    public void groupListShowsCountsAddsThroughThePopupAndDeletes() throws Exception {
        GroupListActivity list = next(settings(R.id.btn_set_group_list), GroupListActivity.class);
        // row joins name and count with a space: the sample group is listed with 3 records.
        assertEquals("Sample group 3", row(list, 0));

        tap(list, R.id.top_icon);
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // Reads PopupWindow's private mParentRootView weak reference, to check that the popup
        // hangs on this screen's window.
        assertEquals("shown over the list's window", list.getWindow().getDecorView(),
                ((WeakReference<?>) field(window, "mParentRootView")).get());
        View popup = window.getContentView();
        ((EditText) popup.findViewById(R.id.et_groupname)).setText("Fridge");
        ((EditText) popup.findViewById(R.id.et_item1)).setText("Name");
        ((CheckBox) popup.findViewById(R.id.chk_item2)).setChecked(false);
        ((CheckBox) popup.findViewById(R.id.chk_item3)).setChecked(false);
        tap(popup.findViewById(R.id.btn_sure));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // The new group has no records, so its count is 0, and it is listed above the sample
        // group.
        assertEquals("Fridge 0", row(list, 0)); // newest first
        assertEquals("Sample group 3", row(list, 1));

        // btn_group_del on the sample group's row, then the confirm button.
        tap(holder(list, R.id.rcv_grouplist, 1).findViewById(R.id.btn_group_del));
        button(DialogInterface.BUTTON_POSITIVE);
        // rows counts adapter items, not laid-out views.
        assertEquals(1, rows(list, R.id.rcv_grouplist));
        assertEquals("Fridge 0", row(list, 0));
        assertNull(DBInfoRoom.findById(db(), "RM202211021437"));
        // Deleting a group removes its DBInfoRoom row and every DBInfo record of that room.
        assertEquals("its records go with it", 0, DBInfo.getItemSize(db(), "RM202211021437"));
    }

    @Test
    public void groupRecordsSearchReorderDeleteAddAndEdit() throws Exception {
        GroupListActivity list = next(settings(R.id.btn_set_group_list), GroupListActivity.class);
        tap(holder(list, R.id.rcv_grouplist, 0));
        // The record screen is opened with open so that back can resume it after the add screen
        // closes.
        ActivityController<GroupInfoActivity> screen = open(list, GroupInfoActivity.class);
        GroupInfoActivity records = screen.get();
        assertEquals("3", text(records, R.id.tv_groupinfo_count));
        assertEquals("[Alice Brown, Bob Green, Carol White]", stored().toString());

        // "B" matches Alice Brown and Bob Green. rows counts adapter items, so it reflects the
        // filter.
        type(records, R.id.edit_search, "B");
        assertEquals(2, rows(records, R.id.rcv_infolist));
        type(records, R.id.edit_search, "Bob");
        assertEquals(1, rows(records, R.id.rcv_infolist));
        assertTrue(infoRow(records, 0).contains("Name：Bob Green"));
        type(records, R.id.edit_search, "");
        assertEquals(3, rows(records, R.id.rcv_infolist));

        // Alice dragged from the top to the bottom, as the ItemTouchHelper drives its callback
        RecyclerView rcv = records.findViewById(R.id.rcv_infolist);
        // Reads the screen's private mItemTouchHelper, then that helper's mCallback, to drive a
        // drag by hand.
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field(field(records, "mItemTouchHelper"), "mCallback");
        RecyclerView.ViewHolder alice = rcv.findViewHolderForAdapterPosition(0);
        drag.onSelectedChanged(alice, ItemTouchHelper.ACTION_STATE_DRAG);
        // Two one-step moves carry Alice from position 0 through 1 to 2. The idle between them
        // lets the adapter apply the first move before the next holder is looked up.
        drag.onMove(rcv, alice, rcv.findViewHolderForAdapterPosition(1));
        idle();
        drag.onMove(rcv, alice, rcv.findViewHolderForAdapterPosition(2));
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // Selecting nothing and then clearView end the drag; the new order is then stored.
        drag.clearView(rcv, alice);
        idle();
        assertEquals("[Bob Green, Carol White, Alice Brown]", stored().toString());
        // The row number follows the new position, 3.
        assertTrue(infoRow(records, 2).startsWith("3 Name：Alice Brown"));

        // Row 0 is now Bob; deleting him leaves two records.
        tap(holder(records, R.id.rcv_infolist, 0).findViewById(R.id.btn_info_del));
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[Carol White, Alice Brown]", stored().toString());
        assertEquals("2", text(records, R.id.tv_groupinfo_count));

        tap(records, R.id.top_icon);
        CreateInfoActivity add = next(records, CreateInfoActivity.class);
        type(add, R.id.edit_msg_1, "Dan Black");
        type(add, R.id.edit_msg_2, "Driver");
        tap(add, R.id.btn_add);
        // After a save the add screen asks whether to go on. The record is already appended last.
        button(DialogInterface.BUTTON_NEGATIVE); // exit
        assertTrue(add.isFinishing());
        assertEquals("[Carol White, Alice Brown, Dan Black]", stored().toString());
        // Pausing and resuming the record screen updates its count to 3.
        back(screen);
        assertEquals("3", text(records, R.id.tv_groupinfo_count));

        // Tapping a row's message text opens its edit screen. Row 1 is Alice.
        tap(holder(records, R.id.rcv_infolist, 1).findViewById(R.id.tv_info_msg));
        EditInfoActivity edit = next(records, EditInfoActivity.class);
        assertEquals("Alice Brown", text(edit, R.id.edit_msg_1));
        type(edit, R.id.edit_msg_2, "Director");
        tap(edit, R.id.btn_add);
        assertTrue(edit.isFinishing());
        List<InfoObj> stored = new ArrayList<>();
        DBInfo.findbyRoomId(db(), stored, DEF_ROOM);
        // Record 1 keeps field 1 and takes the new field 2.
        assertEquals("Alice Brown", stored.get(1).getMsg(1));
        assertEquals("Director", stored.get(1).getMsg(2));
    }

    @Test
    public void dragInASearchKeepsTheHiddenRecordsPlaceAndAnEditKeepsTypedTextOverAnotherApp() throws Exception {
        GroupListActivity list = next(settings(R.id.btn_set_group_list), GroupListActivity.class);
        tap(holder(list, R.id.rcv_grouplist, 0));
        GroupInfoActivity records = open(list, GroupInfoActivity.class).get();
        type(records, R.id.edit_search, "a"); // Alice Brown (Manager) and Carol White, not Bob Green
        assertEquals(2, rows(records, R.id.rcv_infolist));
        RecyclerView rcv = records.findViewById(R.id.rcv_infolist);
        // Lays out position 1 so that its holder exists for the drag.
        holder(records, R.id.rcv_infolist, 1);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) field(field(records, "mItemTouchHelper"), "mCallback");
        // Moves filtered position 1 to filtered position 0.
        drag(drag, rcv, 1, 0); // Carol above Alice
        List<InfoObj> stored = new ArrayList<>();
        DBInfo.findbyRoomId(db(), stored, DEF_ROOM);
        List<Long> serials = new ArrayList<>();
        for (InfoObj record : stored) serials.add(record.getSerial());
        // Serials stay 1, 2, 3. Carol takes Alice's slot, and the hidden Bob keeps the middle one.
        assertEquals("[1, 2, 3]", serials.toString());
        assertEquals("[Carol White, Bob Green, Alice Brown]", stored().toString());

        type(records, R.id.edit_search, "");
        // With the search cleared, row 0 is Carol.
        tap(holder(records, R.id.rcv_infolist, 0).findViewById(R.id.tv_info_msg));
        ActivityController<EditInfoActivity> editing = open(records, EditInfoActivity.class);
        type(editing.get(), R.id.edit_msg_2, "Chief");
        editing.pause().stop(); // the user looks at another app and comes back
        editing.restart().resume();
        idle();
        // The typed text survives the stop and the restart.
        assertEquals("Chief", text(editing.get(), R.id.edit_msg_2));
        tap(editing.get(), R.id.btn_add);
        // stored was read after the drag, so index 0 is Carol's record.
        assertEquals("Chief", DBInfo.findbyId(db(), stored.get(0).getId()).getMsg(2));
    }

    /** The Excel import screen is started by nothing the app offers (JOBS.md), so it starts here directly. */
    @Test
    public void excelImportShowsTheAddButtonOnTheFolderPageAndHasASearchPage() {
        firstRun(0);
        // Registers RefusingMediaStore under the media store's authority, so every media query the
        // screen makes throws SecurityException.
        Robolectric.setupContentProvider(RefusingMediaStore.class, MediaStore.AUTHORITY);
        File logs = new File(DefConfig.SAVE_LOG_PATH);
        // Counts crash logs before the screen starts, with a missing folder counting as zero, so
        // the end can check that the refusal logged none.
        int crashes = logs.exists() ? logs.list().length : 0;
        ExcelManagerActivity excel = start(ExcelManagerActivity.class);
        assertEquals(View.VISIBLE, excel.findViewById(R.id.top_icon).getVisibility());
        tap(excel, R.id.tab_batch);
        // tab_batch moves the pager to page 1, where top_icon is hidden.
        assertEquals(1, ((ViewPager) excel.findViewById(R.id.view_page)).getCurrentItem());
        assertEquals(View.GONE, excel.findViewById(R.id.top_icon).getVisibility());
        assertNotNull(excel.findViewById(R.id.excel_recy));
        tap(excel, R.id.tab_single);
        assertEquals(View.VISIBLE, excel.findViewById(R.id.top_icon).getVisibility());
        assertEquals("no crash logged", crashes, logs.exists() ? logs.list().length : 0);
    }

    /** The media store of a phone where the app lacks the storage permission: it refuses queries. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returns true so that the provider counts as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query fails, as on a phone without storage permission.
            throw new SecurityException("storage permission missing");
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are taken and ignored: a null URI back and zero rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    // --- the host's part

    private SettingActivityNew settings() {
        // The default button opens the create-group form.
        return settings(R.id.btn_set_create_group);
    }

    /** From the first run's main screen through the tab bar to the settings hub, then a tap there. */
    private SettingActivityNew settings(int button) {
        // Every test here starts from firstRun(1). The sample group and its records are present
        // afterwards, as the tests assert.
        MapActivity main = firstRun(1);
        // performClick on the tab, followed by idle, lets the tab bar start the hub.
        main.findViewById(R.id.tab_setting).performClick();
        idle();
        SettingActivityNew settings = next(main, SettingActivityNew.class);
        tap(settings, button);
        return settings;
    }

    /** Starts the screen that activity started last, keeping its controller (for coming back to it). */
    static <T extends Activity> ActivityController<T> open(Activity activity, Class<T> screen) {
        // The started intent must name the expected screen. The screen is then built from that
        // same intent, so its extras reach it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // Unlike next, this returns the controller, so the caller can pause, stop and resume the
        // screen.
        idle();
        return controller;
    }

    /** The user comes back to a screen after another one over it has closed. */
    static void back(ActivityController<?> controller) {
        // Pausing and then resuming runs the screen's resume path again, as when the screen over
        // it finishes.
        controller.pause().resume();
        idle();
    }

    private BaseDB db() {
        return BaseDB.getInstance(app);
    }

    /** The stored records of the sample group, in their order: field 1 of each. */
    private List<String> stored() {
        // DBInfo returns the records in stored order. Only field 1 is kept, so the list prints as
        // names.
        List<InfoObj> records = new ArrayList<>();
        DBInfo.findbyRoomId(db(), records, DEF_ROOM);
        List<String> names = new ArrayList<>();
        for (InfoObj record : records) names.add(record.getMsg(1));
        return names;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row at position, scrolled into view. */
    static View holder(Activity activity, int list, int position) {
        RecyclerView rcv = activity.findViewById(list);
        // Scroll first, then idle so the scroll takes effect, then measure and lay out at the
        // current size. Without this, findViewHolderForAdapterPosition gives null for an
        // off-screen row and the last line throws.
        rcv.scrollToPosition(position);
        idle();
        rcv.measure(View.MeasureSpec.makeMeasureSpec(rcv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rcv.getHeight(), View.MeasureSpec.EXACTLY));
        rcv.layout(rcv.getLeft(), rcv.getTop(), rcv.getRight(), rcv.getBottom());
        return rcv.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(Activity activity, int list) {
        // Counts adapter items, so records hidden by a search are left out, and rows not laid out
        // are counted.
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    private static String row(Activity activity, int position) {
        // Name and count joined by one space, as the asserts spell them.
        View row = holder(activity, R.id.rcv_grouplist, position);
        return ((TextView) row.findViewById(R.id.tv_group_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_group_count)).getText();
    }

    private static String infoRow(Activity activity, int position) {
        View row = holder(activity, R.id.rcv_infolist, position);
        return ((TextView) row.findViewById(R.id.tv_info_no)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_info_msg)).getText();
    }

    static void button(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        idle();
    }

    static Object field(Object owner, String name) throws Exception {
        // Walks from the runtime class up through its superclasses, so private fields declared in
        // a base class are found too. The first class that declares the name wins.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }
}
