/*
 * Drives the background and font screens from the settings hub of a freshly set-up app, using
 * firstRun, tap and idle from AppTest and open, rows, row, back, alert and settings from
 * TemplateTest. Backgrounds are checked on screen, in the DBPic table and in the picture folder;
 * fonts are checked in the list rows and the font folder. pick answers the gallery with a file
 * Uri, png writes real PNG files, item taps a browser row by its name, and storageRoot reads the
 * browser's static root, under which the font tests place their source files.
 */
package com.galnevia.intelligent;

import static com.galnevia.intelligent.TemplateTest.alert;
import static com.galnevia.intelligent.TemplateTest.back;
import static com.galnevia.intelligent.TemplateTest.open;
import static com.galnevia.intelligent.TemplateTest.row;
import static com.galnevia.intelligent.TemplateTest.rows;
import static com.galnevia.intelligent.TemplateTest.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnevia.intelligent.activity.FolderActivity;
import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.TTfManagerActivity;
import com.galnevia.intelligent.activity.bgmanager.AddBgActivity;
import com.galnevia.intelligent.activity.bgmanager.StyleBgActivity;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.obj.PicBgObj;
import com.galnevia.intelligent.utils.FolderInfo;
import com.galnevia.intelligent.view.Config;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Backgrounds (list, add from the gallery, delete) and fonts (list, delete, import), from the settings hub. */
public class BackgroundFontTest extends AppTest {

    @Test
    public void addsAGalleryPictureOfTheTableSizeListsAndDeletesIt() throws Exception {
        // Row 0 of the table types; the size check below shows it takes 800 by 480 pictures, and
        // its list starts with one built-in background.
        SettingActivityNew hub = settings(firstRun(0));
        StyleBgActivity list = open(hub, R.id.btn_set_bg_list, StyleBgActivity.class);
        assertEquals(1, rows(list).getAdapter().getItemCount());
        AddBgActivity add = open(list, R.id.top_icon, AddBgActivity.class);
        pick(add, png("shelf.png", 800, 480));
        assertEquals(View.VISIBLE, add.findViewById(R.id.show_img).getVisibility());
        tap(add, R.id.btn_add);
        assertEquals(app.getString(R.string.bg_savesucc), alert());
        // The saved file is named after the picked one with its dot dropped, so "shelf.png"
        // becomes "shelfpng" in the picture folder.
        File saved = new File(Config.getInstance().getPicdir() + "shelfpng");
        BufferedImage image = ImageIO.read(saved);
        assertEquals(800, image.getWidth());
        assertEquals(480, image.getHeight());
        tap(add, R.id.top_return);
        back(list, add);

        assertEquals(2, rows(list).getAdapter().getItemCount());
        assertEquals("shelf.png", ((TextView) row(list, 0, R.id.tv_bg_name)).getText().toString());
        // The id is read before deletion so that its absence from the database can be checked
        // afterwards; this takes the new picture as first in DBPic's list.
        String id = pictures().get(0).getId();
        tap(row(list, 0, R.id.btn_bg_del));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation shows the picture's name.
        assertEquals("shelf.png", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, rows(list).getAdapter().getItemCount());
        // Deletion removes the database row and the file as well as the list row.
        assertNull(DBPic.findByPicId(BaseDB.getInstance(app), id));
        assertFalse(saved.exists());
    }

    @Test
    public void backgroundsRefuseNoPictureAnotherSizeOrTypeAndBuiltInDeletion() throws Exception {
        SettingActivityNew hub = settings(firstRun(0));
        StyleBgActivity list = open(hub, R.id.btn_set_bg_list, StyleBgActivity.class);
        // Row 0 is the built-in background, whose deletion is refused with an alert.
        tap(row(list, 0, R.id.btn_bg_del));
        assertEquals(app.getString(R.string.bg_no_del), alert());
        AddBgActivity add = open(list, R.id.top_icon, AddBgActivity.class);
        // Adding with no picture chosen gives a toast and adds nothing.
        tap(add, R.id.btn_add);
        assertEquals(app.getString(R.string.bg_select_pic), toast());
        pick(add, png("small.png", 640, 480));
        tap(add, R.id.btn_add);
        assertEquals(app.getString(R.string.bg_size, 800, 480), toast());
        // A real 800 by 480 PNG named .gif is refused by type, so the name's extension counts and
        // not only the content.
        pick(add, png("shelf.gif", 800, 480));
        tap(add, R.id.btn_add);
        assertEquals(app.getString(R.string.bg_err_type), toast());
        // None of the refused attempts reached the database; only the built-in picture is left.
        assertEquals(1, pictures().size());
    }

    @Test
    public void addingRefusesAPictureThatDoesNotDecodeAndReportsAFailedWrite() throws Exception {
        SettingActivityNew hub = settings(firstRun(0));
        StyleBgActivity list = open(hub, R.id.btn_set_bg_list, StyleBgActivity.class);
        AddBgActivity add = open(list, R.id.top_icon, AddBgActivity.class);
        File broken = new File(app.getExternalFilesDir(null), "broken.png");
        // Three bytes that decode as no picture get the same type message as a wrong extension.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        pick(add, broken);
        tap(add, R.id.btn_add);
        assertEquals(app.getString(R.string.bg_err_type), toast());
        // the picture folder is removed, e.g. with a file manager
        File folder = new File(Config.getInstance().getPicdir());
        // The folder is emptied first because File.delete fails on a folder that is not empty.
        for (File f : folder.listFiles()) f.delete();
        assertTrue(folder.delete());
        pick(add, png("shelf.png", 800, 480));
        tap(add, R.id.btn_add);
        // A failed write is reported through an alert, not a toast, and the database stays
        // unchanged.
        assertEquals(app.getString(R.string.bg_savefail), alert());
        assertEquals(1, pictures().size());
    }

    @Test
    public void fontsImportThroughTheFolderBrowserAndDeleteTheCheckedOnes() throws Exception {
        // Placed under the browser's root so that it can be reached as Download, then fonts.
        File folder = new File(storageRoot(), "Download/fonts");
        folder.mkdirs();
        SettingActivityNew hub = settings(firstRun(0));
        // A built-in font file serves as a real font to import.
        File builtIn = new File(Config.getInstance().getFontdir(), "黑体.TTF");
        Files.copy(builtIn.toPath(), new File(folder, "Shop.ttf").toPath());
        // A non-font file beside the font, for the browser's list to deal with.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        TTfManagerActivity fonts = open(hub, R.id.btn_set_font_bank, TTfManagerActivity.class);

        FolderActivity browser = open(fonts, R.id.btn_import, FolderActivity.class);
        item(browser, "Download");
        item(browser, "fonts");
        assertEquals(2, ((ListView) browser.findViewById(R.id.folder_list)).getAdapter().getCount());
        item(browser, "Shop.ttf");
        // The preview popup's text view gets a typeface loaded from the chosen file.
        tap(browser, R.id.btn_show);
        assertNotNull(((TextView) popup().getContentView().findViewById(R.id.text_1)).getTypeface());
        popup().dismiss();
        // The same file is imported twice under the name "Market"; the rename field is prefilled
        // with the file name minus its extension.
        for (int i = 0; i < 2; i++) {
            tap(browser, R.id.btn_folder_comfirm);
            EditText name = popup().getContentView().findViewById(R.id.edit_rename);
            assertEquals("Shop", name.getText().toString());
            name.setText("Market");
            tap(popup().getContentView().findViewById(R.id.pop_confirm));
            assertEquals(app.getString(R.string.tt_add_succ), toast());
        }
        File market = new File(Config.getInstance().getFontdir(), "Market.ttf");
        File market1 = new File(Config.getInstance().getFontdir(), "Market1.ttf");
        // The first import is a byte-for-byte copy, and the second lands as Market1.ttf instead of
        // overwriting it.
        assertArrayEquals(Files.readAllBytes(builtIn.toPath()), Files.readAllBytes(market.toPath()));
        assertTrue(market1.exists());
        tap(browser, R.id.btn_folder_cancel);
        back(fonts, browser);

        // Six rows: the four built-in fonts plus the two imports.
        assertEquals(6, rows(fonts).getAdapter().getItemCount());
        // The search starts past the four built-in rows, since the order of the imports is not
        // fixed.
        int row = 4;
        while (!"Market".equals(((TextView) row(fonts, row, R.id.ttf_name)).getText().toString())) {
            row++;
        }
        assertEquals(View.VISIBLE, row(fonts, row, R.id.checkbox).getVisibility());
        // Tapping the row checks it, so only Market is deleted and Market1 stays.
        tap(row(fonts, row, R.id.ttfLayout));
        tap(fonts, R.id.btn_folder_comfirm);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.font_is_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(market.exists());
        assertTrue(market1.exists());
        assertEquals(5, rows(fonts).getAdapter().getItemCount());
    }

    @Test
    public void builtInFontsCannotBeCheckedAndNothingCheckedOrChosenIsRefused() {
        SettingActivityNew hub = settings(firstRun(0));
        TTfManagerActivity fonts = open(hub, R.id.btn_set_font_bank, TTfManagerActivity.class);
        assertEquals(4, rows(fonts).getAdapter().getItemCount());
        // Built-in rows hide their checkbox and have no click listener, so they can never be
        // checked.
        for (int i = 0; i < 4; i++) {
            assertEquals(View.GONE, row(fonts, i, R.id.checkbox).getVisibility());
            assertFalse(row(fonts, i, R.id.ttfLayout).hasOnClickListeners());
        }
        // Confirming with nothing checked gives an alert, and the font folder still holds only the
        // four built-ins.
        tap(fonts, R.id.btn_folder_comfirm);
        assertEquals(app.getString(R.string.font_select), alert());
        assertEquals(4, new File(Config.getInstance().getFontdir()).listFiles().length);

        FolderActivity browser = open(fonts, R.id.btn_import, FolderActivity.class);
        // Confirming in the browser with no file chosen gives a toast.
        tap(browser, R.id.btn_folder_comfirm);
        assertEquals(app.getString(R.string.no_choose_font), toast());
    }

    /** The user taps the picture box and the gallery answers with the file. */
    private static void pick(AddBgActivity add, File picture) {
        tap(add, R.id.add_bg_icon);
        // The app must ask for a pick from external images; the answer carries a file Uri rather
        // than a gallery content Uri.
        Intent intent = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, intent.getData());
        shadowOf(add).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
    }

    /** A picture file of that size in the app's external storage, as a gallery has it. */
    private File png(String name, int w, int h) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        // One red pixel at the corner; the rest of the image stays black.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFF0000);
        ImageIO.write(image, "png", file);
        return file;
    }

    private List<PicBgObj> pictures() {
        List<PicBgObj> list = new ArrayList<>();
        // Only the pictures of the Three_800 table type are listed.
        DBPic.AllData(BaseDB.getInstance(app), list, com.galnevia.intelligent.obj.TableType.Three_800);
        return list;
    }

    /** A tap on the browser's row of that name. */
    private static void item(FolderActivity browser, String name) {
        ListView list = browser.findViewById(R.id.folder_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((FolderInfo) list.getAdapter().getItem(i)).getFolderName())) {
                // A click at position i with id i and no view, as a row tap.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // Fails loudly when the name is not among the rows.
        throw new AssertionError("no row " + name);
    }

    /**
     * The storage root that the folder browser fixed when its class was loaded: the host runs
     * every test in one process, so it can be an earlier test's storage.
     */
    private static File storageRoot() throws Exception {
        // The field is private static and is read through reflection; reading it also loads and
        // initializes the class.
        Field root = FolderActivity.class.getDeclaredField("rootDirectory");
        root.setAccessible(true);
        return new File((String) root.get(null));
    }

    private static PopupWindow popup() {
        // The latest popup shown anywhere in the app, not only in the browser.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void browserGoesUpFromAChosenFileAndBuiltInFontsStayThroughScrollingAndANameTheyHave() throws Exception {
        File folder = new File(storageRoot(), "Download/faces");
        folder.mkdirs();
        SettingActivityNew hub = settings(firstRun(0));
        File fontDir = new File(Config.getInstance().getFontdir());
        File builtIn = new File(fontDir, "黑体.TTF");
        // REPLACE_EXISTING because the root may hold a copy left by an earlier test.
        Files.copy(builtIn.toPath(), new File(folder, "Shop.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Thirty fonts put straight into the font folder, so the list is long enough to scroll.
        for (int i = 0; i < 30; i++) { // imported earlier
            Files.copy(builtIn.toPath(), new File(fontDir, "Font" + i + ".ttf").toPath());
        }
        TTfManagerActivity fonts = open(hub, R.id.btn_set_font_bank, TTfManagerActivity.class);
        FolderActivity browser = open(fonts, R.id.btn_import, FolderActivity.class);
        item(browser, "Download");
        item(browser, "faces");
        item(browser, "Shop.ttf");
        // The up row leaves the folder of the chosen file, so the path shows Download, not faces.
        item(browser, "...");
        assertEquals(new File(storageRoot(), "Download").getPath(), GroupRecordTest.text(browser, R.id.tv_path_select));
        item(browser, "faces");
        item(browser, "Shop.ttf");
        tap(browser, R.id.btn_folder_comfirm);
        ((EditText) popup().getContentView().findViewById(R.id.edit_rename)).setText("黑体");
        tap(popup().getContentView().findViewById(R.id.pop_confirm));
        tap(browser, R.id.btn_folder_cancel);
        back(fonts, browser);

        // 35 rows: the four built-ins, the thirty placed fonts and the one import.
        assertEquals(35, rows(fonts).getAdapter().getItemCount());
        // Scrolling to the end and back rebinds recycled row views; the built-in rows must still
        // have no listener after that.
        rows(fonts).scrollToPosition(34);
        row(fonts, 34, R.id.ttfLayout);
        rows(fonts).scrollToPosition(0);
        for (int i = 0; i < 4; i++) {
            assertFalse(row(fonts, i, R.id.ttfLayout).hasOnClickListeners());
        }
        // Row 4 is the import under the built-in name, and it is the only row of that name with a
        // checkbox.
        tap(row(fonts, 4, R.id.ttfLayout)); // the one of the five built-in names with a box
        tap(fonts, R.id.btn_folder_comfirm);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting the import left all four built-in font files in place.
        for (String name : new String[]{"新楷体.TTF", "楷体.TTF", "隶书.TTF", "黑体.TTF"}) {
            assertTrue(name, new File(fontDir, name).exists());
        }
    }
}
