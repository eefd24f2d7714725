/*
 * Walks one long scenario on the main screen after a seeded first run: typing in a field, paging
 * through a group, cycling the side button, choosing a template for side A, and opening the
 * editor. Previews are read back as the very Bitmap objects inside the ImageViews and compared by
 * identity, so a re-render shows up as a new object and sharing shows up as the same one. A second
 * template is inserted first so the style list has two rows to pick from. Later steps depend on
 * state left by earlier ones, such as the screen type set by the side button.
 */
package com.galnevia.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.template.StyleEditActivity;
import com.galnevia.intelligent.activity.template.StyleListActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBApp;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.view.Config;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The main screen's fields, groups, sides and templates drive the two previews. */
public class MainScreenTest extends AppTest {

    /**
     * Returns the bitmap behind an ImageView, so callers can compare previews by identity instead
     * of by pixels.
     */
    static Bitmap preview(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fieldsGroupsSidesAndTemplatesDriveThePreviews() throws Exception {
        MapActivity main = firstRun(1);
        BaseDB db = BaseDB.getInstance(app);
        Config config = Config.getInstance();
        String def = TableType.Three_960.getDefTemp();
        // a second template of this table type, as a user would have made it
        JSONObject json = new JSONObject(DBTemp.findbyID(db, def)).put("temp_id", "TM2").put("name", "Shelf");
        DBTemp.insert(db, new TempObj(json.toString()));

        // one template for both sides: a field re-renders A, and B shows the same picture
        Bitmap before = preview(main, R.id.img_item0);
        // Typing replaces A's bitmap with a new object. That object is the one Config holds as
        // style picture A, and B shows the very same object while one template serves both sides.
        type(main, R.id.et_amsg1, "Apple");
        assertNotSame(before, preview(main, R.id.img_item0));
        assertSame(config.getStylePicA(), preview(main, R.id.img_item0));
        assertSame(preview(main, R.id.img_item0), preview(main, R.id.img_item1));

        // a group fills the fields from its first record; the arrows page through its records
        List<InfoObj> records = new ArrayList<>();
        // The records are read straight from the database, so the test knows what each page should
        // show.
        DBInfo.findbyRoomId(db, records, "RM202211021437");
        ((Spinner) main.findViewById(R.id.group_spinner)).setSelection(1);
        idle();
        assertEquals("1/3", text(main, R.id.text_page));
        assertEquals(records.get(0).getMsg(1), text(main, R.id.et_amsg1));
        // Three taps on next from page 1 stop at 3/3, so paging does not wrap past the last
        // record.
        tap(main, R.id.show_next);
        tap(main, R.id.show_next);
        tap(main, R.id.show_next);
        assertEquals("3/3", text(main, R.id.text_page));
        // Page 3 shows the third record, whose second message is in et_amsg2.
        assertEquals(records.get(2).getMsg(2), text(main, R.id.et_amsg2));
        tap(main, R.id.show_previous);
        assertEquals("2/3", text(main, R.id.text_page));
        assertEquals(records.get(1).getMsg(1), text(main, R.id.et_amsg1));
        // A fresh MapActivity opens on 1/3 although this screen was on 2/3, so the group is
        // restored but the page is not.
        assertEquals("the group is restored on the next start", "1/3",
                text(start(MapActivity.class), R.id.text_page));

        // the side button cycles A only -> B only -> both
        tap(main, R.id.btn_turn_style);
        // The first tap gives screen type 1 and hides the B block; the second gives type 2 and
        // hides the A block.
        assertEquals(1, config.getScreenType());
        assertEquals(View.GONE, main.findViewById(R.id.ll_binfo).getVisibility());
        tap(main, R.id.btn_turn_style);
        assertEquals(2, config.getScreenType());
        assertEquals(View.GONE, main.findViewById(R.id.ll_ainfo).getVisibility());
        // With only side B showing, the pen for A gives the ss_sel_atemp toast instead of opening
        // the editor.
        tap(main, R.id.set_a);
        assertEquals(app.getString(R.string.ss_sel_atemp), toast());
        tap(main, R.id.btn_turn_style);
        // A third tap gives type 4.
        assertEquals(4, config.getScreenType());

        // tapping preview A picks the other template from the list; A follows it, B keeps its own
        tap(main, R.id.img_item0);
        StyleListActivity list = next(main, StyleListActivity.class);
        RecyclerView rows = list.findViewById(R.id.rcv_stylelist);
        // Two rows, the default template and Shelf; the loop taps whichever row is named Shelf.
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Shelf".equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_item0)).getText().toString())) {
                tap(rows.getChildAt(i));
            }
        }
        result(main, list);
        // The choice is stored per table type and language under curr_tempa, with def as the
        // fallback, and it reads back as TM2.
        assertEquals("TM2", DBApp.getStr(db, TableType.Three_960, Config.is_EN, "curr_tempa", def));
        assertEquals("Shelf", text(main, R.id.tv_name_item0));
        // Choosing a template for A sets screen type 3 and brings the B block back.
        assertEquals(3, config.getScreenType());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_binfo).getVisibility());
        Bitmap a = preview(main, R.id.img_item0);
        Bitmap b = preview(main, R.id.img_item1);
        // A and B now come from different templates, so they are separate bitmaps.
        assertNotSame(a, b);
        // An edit on side B redraws both previews, and B's new bitmap is the one Config holds as
        // style picture B.
        type(main, R.id.et_bmsg1, "Pear");
        assertNotSame(a, preview(main, R.id.img_item0));
        assertNotSame(b, preview(main, R.id.img_item1));
        assertSame(config.getStylePicB(), preview(main, R.id.img_item1));

        // the pen of side A opens the editor on template A
        tap(main, R.id.set_a);
        StyleEditActivity edit = next(main, StyleEditActivity.class);
        assertEquals("TM2", edit.getIntent().getStringExtra("TEMP_ID"));
        // The editor is started for a result with request code 66, and its TEMP_ID extra names
        // template A's id.
        assertEquals(66, shadowOf(main).peekNextStartedActivityForResult().requestCode);
    }
}
