/*
 * Stores templates in table_temp as metadata columns plus the full text from TempObj.toString().
 * Reads hand back that text rather than TempObj instances, so callers rebuild the objects
 * themselves. insert, update, delete, findbyID and hasTemp address rows by temp_id, while AllData
 * lists texts for one table type and the Config.is_EN language flag, newest temp_time first. Each
 * call locks on the BaseDB instance and closes its cursor and handle before returning.
 */
package com.galnevia.intelligent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.view.Config;

import java.util.List;

public class DBTemp {

    /*****************************************************************************
     * TempObj <--> ContentValues
     * *************************************************************************/
    private static void Temp2Content(TempObj obj, ContentValues args) {
        // The background id and language go into pic_id and pic_language, the same column names
        // table_pic uses in DBPic.
        args.put(DBKey.TempId, obj.getID());
        args.put(DBKey.TempName, obj.getName());
        args.put(DBKey.PicID, obj.getBgID());
        args.put(DBKey.PicLanguage, obj.getLanguage());
        args.put(DBKey.TempW, obj.getW());
        args.put(DBKey.TempH, obj.getH());
        args.put(DBKey.TempType, obj.getType());
        args.put(DBKey.TempTime, obj.getMTime());
        // Whatever toString() produces is the stored form, and it is exactly what findbyID and
        // AllData return.
        args.put(DBKey.TempValue, obj.toString());
    }

    /**
     * Does not check for an existing temp_id; hasTemp answers that, and update changes an existing
     * row.
     */
    public static void insert(BaseDB database, TempObj obj) {
        ContentValues values = new ContentValues();
        Temp2Content(obj, values);
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            write.insert("table_temp", "", values);
            write.close();
        }
    }

    /**
     * Returns an empty string, not null, when no template has this id or the column is absent, so
     * callers test for emptiness.
     */
    public static String findbyID(BaseDB database, String id) {
        synchronized (database) {
            String jsonstr = "";
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_temp where " + DBKey.TempId + " = ?", new String[]{id});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int index = cursor.getColumnIndex(DBKey.TempValue);
                if (index != -1) {
                    jsonstr = cursor.getString(index);
                }
            }
            cursor.close();
            read.close();
            return jsonstr;
        }
    }


    /**
     * Type and language are embedded in the SQL text as literals, hence the empty argument array;
     * matching texts are appended to objs without clearing it.
     */
    public static void AllData(BaseDB database, List<String> objs, TableType type) {
        String sql = "select * from table_temp where " + DBKey.TempType + " = " + type.getType()
                + " and " + DBKey.PicLanguage + " = " + Config.is_EN + " order by "
                + DBKey.TempTime + " desc ";
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(DBKey.TempValue);
                if (index != -1) {
                    objs.add(cursor.getString(index));
                }
            }
            cursor.close();
            read.close();
        }
    }

    /**
     * Unlike the delete methods in the other table helpers, no count query runs first; an id with
     * no rows simply deletes nothing.
     */
    public static void delete(BaseDB database, String id) {
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            write.delete("table_temp", DBKey.TempId + " = ? ", new String[]{id});
            write.close();
        }
    }

    /**
     * Rewrites every column, modification time included, of each row with obj's id; if none
     * exists, nothing is inserted.
     */
    public static void update(BaseDB database, TempObj obj) {
        ContentValues values = new ContentValues();
        Temp2Content(obj, values);
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            write.update("table_temp", values, DBKey.TempId + "=?", new String[]{obj.getID()});
            write.close();
        }
    }

    /**
     * True when at least one row carries this id; the rows themselves are not read.
     */
    public static boolean hasTemp(BaseDB database, String id) {
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_temp where " + DBKey.TempId + " = ?", new String[]{id});
            boolean exist = cursor.getCount() > 0;
            cursor.close();
            read.close();
            return exist;
        }
    }
}
