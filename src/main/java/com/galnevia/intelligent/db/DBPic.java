/*
 * Keeps background-picture records in table_pic: each row holds metadata columns and serialized
 * text, while the image itself is a file whose path sits in pic_saveurl. Listing filters by table
 * type and the Config.is_EN language flag, newest first. Deleting a record also removes its file.
 * getBmpByPicID turns a stored path into a Bitmap and falls back to a white bitmap sized for the
 * table type. All database work happens inside synchronized(database), with cursors and handles
 * closed before the lock is released.
 */
package com.galnevia.intelligent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.galnevia.intelligent.obj.PicBgObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.view.Config;

import java.io.File;
import java.util.List;

public class DBPic {

    private static final String TAG = "DBPic";

    private static void Pic2Content(PicBgObj picObj, ContentValues args) {
        args.put(DBKey.PicID, picObj.getId());
        args.put(DBKey.PicName, picObj.getName());
        args.put(DBKey.PicW, picObj.getW());
        args.put(DBKey.PicH, picObj.getH());
        // pic_def receives getDefUse() and is the column AllData compares with type.getType(), so
        // it decides under which table type a picture is listed; pic_language is matched against
        // Config.is_EN the same way.
        args.put(DBKey.PicDef, picObj.getDefUse());
        args.put(DBKey.PicTime, picObj.getTime());
        args.put(DBKey.PicLanguage, picObj.getLanguage());
        args.put(DBKey.PicSaveUrl, picObj.getSave_url());
        args.put(DBKey.PicValue, picObj.getJsonStr());
    }

    private static void Cursor2PicBg(Cursor cursor, PicBgObj obj) {
        // Rebuilds the object only from pic_value; a result without that column leaves obj as
        // constructed.
        int index = cursor.getColumnIndex(DBKey.PicValue);
        if (index != -1) {
            obj.setValue(cursor.getString(index));
        }
    }


    /**
     * Both filter values are written straight into the SQL text, which is why rawQuery gets an
     * empty argument array; results are appended newest pic_time first and the list is not
     * cleared.
     */
    public static void AllData(BaseDB database, List<PicBgObj> objs, TableType type) {
        String sql = "select * from table_pic where " + DBKey.PicDef + " = " + type.getType() + " and " + DBKey.PicLanguage + " = " + Config.is_EN
                + " order by " + DBKey.PicTime + " desc";
        Log.w(TAG, sql);
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                PicBgObj obj = new PicBgObj();
                Cursor2PicBg(cursor, obj);
                objs.add(obj);
            }
            cursor.close();
            read.close();
        }
        // The logged size includes any items the list already held before this call.
        Log.w(TAG, "list.size() = " + objs.size());
    }


    public static void insert(BaseDB database, PicBgObj obj) {
        ContentValues values = new ContentValues();
        Pic2Content(obj, values);
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            write.insert("table_pic", "", values);
            write.close();
        }
    }

    /**
     * Reads the record first to learn its image path, then deletes the row and the file; when no
     * row matches, the delete still runs but changes nothing and no file is touched.
     */
    public static void delete(BaseDB database, String picID) {
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            SQLiteDatabase write = database.getWritableDatabase();
            Cursor cursor = read.rawQuery("select * from table_pic where " + DBKey.PicID + " = ? ", new String[]{picID});
            PicBgObj bgObj = null;
            if (cursor.getCount() > 0) {
                bgObj = new PicBgObj();
                cursor.moveToNext();
                Cursor2PicBg(cursor, bgObj);
            }
            cursor.close();
            // The cursor is closed before the delete, and bgObj already holds the path, so the row
            // can go before its file is removed.
            write.delete("table_pic", DBKey.PicID + " = ? ", new String[]{picID});
            // remove the stored image file of the deleted entry
            if (bgObj != null) {
                File file = new File(bgObj.getSave_url());
                if (file.exists()) {
                    file.delete();
                }
            }
            write.close();
            read.close();

        }
    }

    /**
     * Returns null when no row has this picture id; otherwise the object is built from the first
     * matching row's pic_value.
     */
    public static PicBgObj findByPicId(BaseDB database, String picID) {
        synchronized (database) {
            PicBgObj bgObj = null;
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_pic where " + DBKey.PicID + " = ?", new String[]{picID});
            if (cursor.getCount() > 0) {
                bgObj = new PicBgObj();
                cursor.moveToNext();
                Cursor2PicBg(cursor, bgObj);
            }
            cursor.close();
            read.close();
            return bgObj;
        }
    }


    /**
     * Only the path is read under the lock; the file is decoded after the lock is released, so
     * other database calls are not held up by image decoding.
     */
    public static Bitmap getBmpByPicID(BaseDB database, String picID, TableType tableType) {
        String save_url = "";
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_pic where " + DBKey.PicID + " = ?", new String[]{picID});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int index = cursor.getColumnIndex(DBKey.PicSaveUrl);
                if (index != -1) {
                    save_url = cursor.getString(index);
                }
            }
            cursor.close();
            read.close();
        }
        Log.w(TAG, "save_url = " + save_url);
        Bitmap bitmap = null;
        // An empty path, a file that no longer exists, or a file BitmapFactory cannot decode all
        // leave bitmap null and lead to the fallback below.
        if (!TextUtils.isEmpty(save_url)) {
            File file = new File(save_url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(save_url);
            }
        }
        // fall back to a blank white bitmap of the table size
        if (bitmap == null) {
            // ARGB_8888 takes four bytes per pixel, so a table type of 296 by 128 gives a
            // 151,552-byte bitmap; eraseColor fills every pixel white.
            bitmap = Bitmap.createBitmap(tableType.getWidth(), tableType.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
        }
        return bitmap;
    }
}
