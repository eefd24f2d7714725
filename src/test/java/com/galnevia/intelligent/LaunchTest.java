/*
 * Checks what the first launch writes and what a later launch reuses, reading the results straight
 * from Config, the database helpers and the files on disk. After firstRun has passed the wizard,
 * the test reads the seeded data back: settings, fonts, one group of three records, one background
 * per table type, and one template. The wizard test goes from WelcomeActivity to WSecondActivity
 * and checks each refusal toast in turn. Two tests put a plain file where a folder must go to
 * force a copy failure. awaitResults polls a callback list because the copy finishes later than
 * the call that starts it.
 */
package com.galnevia.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.welcome.WSecondActivity;
import com.galnevia.intelligent.activity.welcome.WelcomeActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.PicBgObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.utils.AssetsUtil;
import com.galnevia.intelligent.view.Config;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The first launch through the wizard, the wizard's checks, and a later launch. */
public class LaunchTest extends AppTest {

    @Test
    public void firstRunSeedsTheAppAndShowsTheMainScreen() {
        MapActivity main = firstRun(1);
        Config config = Config.getInstance();
        assertFalse(config.getBoolean("first_run", true));
        // Three_960 is the default table type, which sets the single template and the 960 by 640
        // previews checked below.
        assertEquals(TableType.Three_960.type, config.getTableType());
        assertEquals("123456", config.getEsl_pwd(true));
        // Four font files are copied from the assets, the same four that the copy test further
        // down expects.
        assertEquals(4, new File(config.getFontdir()).listFiles().length);
        BaseDB db = BaseDB.getInstance(app);
        // The seeded group under this room id holds three records, which MainScreenTest pages
        // through from 1/3 to 3/3.
        assertEquals(3, DBInfo.getItemSize(db, "RM202211021437"));
        for (TableType type : TableType.values()) {
            List<PicBgObj> pics = new ArrayList<>();
            DBPic.AllData(db, pics, type);
            // Every table type except NONE gets exactly one seeded background picture; NONE gets
            // none.
            assertEquals(type == TableType.NONE ? 0 : 1, pics.size());
        }
        List<String> templates = new ArrayList<>();
        DBTemp.AllData(db, templates, TableType.Three_960);
        assertEquals(1, templates.size());
        // Both previews are drawn at the Three_960 size, 960 wide and 640 high.
        for (int id : new int[]{R.id.img_item0, R.id.img_item1}) {
            Bitmap preview = ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(960, preview.getWidth());
            assertEquals(640, preview.getHeight());
        }
    }

    @Test
    public void wizardRefusesAnEmptyOrShortPassword() {
        // Before any permission is granted, the first tap on next is refused with set_tip0.
        WSecondActivity wizard = next(start(WelcomeActivity.class), WSecondActivity.class);
        tap(wizard, R.id.btn_next);
        assertEquals(app.getString(R.string.set_tip0), toast());
        // Once every permission is granted, next moves on to the password step.
        grantAll();
        tap(wizard, R.id.btn_next);
        // An empty password gives set_tip1 and a five-character one gives set_tip2. The ll_item1
        // block must still be on screen after both refusals.
        type(wizard, R.id.et_input0, "");
        tap(wizard, R.id.btn_next);
        assertEquals(app.getString(R.string.set_tip1), toast());
        type(wizard, R.id.et_input0, "12345");
        tap(wizard, R.id.btn_next);
        assertEquals(app.getString(R.string.set_tip2), toast());
        assertTrue(wizard.findViewById(R.id.ll_item1).isShown());
    }

    @Test
    public void picturesThatCouldNotBeCopiedAreCopiedOnTheNextLaunch() throws Exception {
        // Only the parent folder is created, so the picture path can be taken by a plain file.
        File picdir = new File(Config.getInstance().getPicdir());
        picdir.getParentFile().mkdirs();
        assertTrue(picdir.createNewFile()); // the picture folder can't be made
        firstRun(0);
        BaseDB db = BaseDB.getInstance(app);
        List<PicBgObj> pics = new ArrayList<>();
        DBPic.AllData(db, pics, TableType.Three_800);
        // The blocked copy leaves no Three_800 picture in the table.
        assertEquals(0, pics.size());
        assertTrue(picdir.delete());
        // With the blocker gone, a second launch goes straight to the main screen and copies the
        // missing picture at that point.
        next(start(WelcomeActivity.class), MapActivity.class);
        // The same list is filled again. It was shown empty above, so its size counts only the
        // newly added rows.
        DBPic.AllData(db, pics, TableType.Three_800);
        assertEquals(1, pics.size());
        // The saved file decodes at 800 pixels wide, so a real image was written to the recorded
        // path.
        assertEquals(800, BitmapFactory.decodeFile(pics.get(0).getSave_url()).getWidth());
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreen() {
        firstRun(0);
        MapActivity main = next(start(WelcomeActivity.class), MapActivity.class);
        // A later launch skips the wizard and still has preview A drawn.
        assertNotNull(((ImageView) main.findViewById(R.id.img_item0)).getDrawable());
    }

    @Test
    public void assetCopyLandsInsideTheFolderAndReportsAFailedFile() throws Exception {
        AssetsUtil copier = AssetsUtil.getInstance(app);
        // The callbacks append "success" or "failed", so the final list records both the outcome
        // and the order of the reports.
        final List<String> results = new ArrayList<>();
        copier.setFileOperateCallback(new AssetsUtil.FileOperateCallback() {
            @Override
            public void onSuccess() {
                results.add("success");
            }

            @Override
            public void onFailed(String error) {
                results.add("failed");
            }
        });
        File fonts = new File(app.getExternalFilesDir(null), "fontcopy"); // no trailing separator
        // The four fonts must land inside the fontcopy folder, not beside it, even though the path
        // has no trailing separator.
        copier.copyAssetsToSD("fonts", fonts.getPath());
        awaitResults(results, 1);
        assertEquals(4, fonts.listFiles().length);
        assertTrue(new File(fonts, "黑体.TTF").exists());
        // a folder can't be made under a plain file, so no font file can be written there
        File notAFolder = new File(app.getExternalFilesDir(null), "taken");
        Files.write(notAFolder.toPath(), new byte[]{1});
        // This target sits under a plain file and ends in a separator, so the second copy must
        // report failure.
        copier.copyAssetsToSD("fonts", new File(notAFolder, "fonts").getPath() + "/");
        awaitResults(results, 2);
        // Exactly one success followed by one failure, in the order the copies were started.
        assertEquals("[success, failed]", results.toString());
    }

    /** The copy runs on a worker thread and reports on the main thread. */
    private static void awaitResults(List<String> results, int count) throws InterruptedException {
        // Polls up to 50 times at 100 ms, about five seconds in all, running main-thread work each
        // round so a posted callback can add its result. On timeout it returns quietly and the
        // caller's assertions fail instead.
        for (int i = 0; i < 50 && results.size() < count; i++) {
            Thread.sleep(100);
            idle();
        }
    }
}
