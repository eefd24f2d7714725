/*
 * Keeps label groups (EslGroupObj) in table_eslroom, each row tagged with a TableType in esl_def
 * so lists of different types share one table. Groups are located by eslroom_id, written with
 * their name, time and full JSON, and rebuilt from the JSON in eslroom_value. Each method holds
 * the BaseDB lock for its whole database use.
 */
package com.galnevia.intelligent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnevia.intelligent.obj.EslGroupObj;
import com.galnevia.intelligent.obj.TableType;

import java.util.List;

public class DBEslRoom {


    /**
     * Only the id, name and time get columns of their own; everything else travels in the JSON
     * string.
     */
    private static void Room2Content(EslGroupObj room, ContentValues values) {
        values.put("eslroom_id", room.getID());
        values.put("eslroom_name", room.getName());
        values.put("eslroom_time", room.getCTime());
        values.put("eslroom_value", room.getJsonStr());
    }

    /**
     * No duplicate check, so inserting a group whose id already exists adds a second row.
     */
    public static void insert(BaseDB baseDB, EslGroupObj room, TableType table_type) {
        ContentValues values = new ContentValues();
        Room2Content(room, values);
        values.put("esl_def", table_type.getType());
        synchronized (baseDB) {
            SQLiteDatabase my_db = baseDB.getWritableDatabase();
            my_db.insert(BaseDB.TABLE_EslRoom, "", values);
            my_db.close();
        }
    }

    // 默认查询所有
    public static void AllData(BaseDB baseDB, List<EslGroupObj> list, TableType table_type) {
        //查询所有数据
        String strWhere = " where esl_def = " + table_type.getType();
        // Newest first by eslroom_time, compared as text because the column is text. Rows are
        // appended to the caller's list, which is not cleared.
        String strSql = "select * from " + BaseDB.TABLE_EslRoom + strWhere + " order by eslroom_time desc";

        synchronized (baseDB) {
            SQLiteDatabase my_db = baseDB.getReadableDatabase();
            Cursor cursor = my_db.rawQuery(strSql, new String[]{});
            while (cursor.moveToNext()) {
                int posId = cursor.getColumnIndex("eslroom_value");
                if (posId != -1) {
                    String value = cursor.getString(posId);
                    EslGroupObj room = new EslGroupObj();
                    room.setValue(value);
                    list.add(room);
                }
            }
            cursor.close();
            my_db.close();
        }

    }

    /**
     * Deletes by id alone, across every table type.
     */
    public static void delete(BaseDB baseDB, String id) {
        synchronized (baseDB) {
            SQLiteDatabase my_db = baseDB.getWritableDatabase();
            my_db.delete(BaseDB.TABLE_EslRoom, "eslroom_id = ?",
                    new String[]{id});
            my_db.close();
        }
    }

    /**
     * Rewrites esl_def as well, so updating with a different table_type moves the group to that
     * type's list. An id with no row writes nothing.
     */
    public static void update(BaseDB baseDB, EslGroupObj room, TableType table_type) {
        ContentValues values = new ContentValues();
        Room2Content(room, values);
        values.put("esl_def", table_type.getType());
        synchronized (baseDB) {
            SQLiteDatabase my_db = baseDB.getWritableDatabase();

            my_db.update(BaseDB.TABLE_EslRoom, values, "eslroom_id = ? ",
                    new String[]{room.getID()});
            my_db.close();
        }
    }

    /**
     * Returns the stored name, or "" when no row has this id.
     */
    public static String findNameById(BaseDB baseDB, String id) {
        synchronized (baseDB) {

            String name = "";

            SQLiteDatabase db = baseDB.getWritableDatabase();

            String sql = "select * from " + BaseDB.TABLE_EslRoom + " where eslroom_id = ?";

            Cursor cursor = db.rawQuery(sql, new String[]{id}); //查询结果
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int pos = cursor.getColumnIndex(("eslroom_name"));
                if (pos != -1) {
                    name = cursor.getString(pos);
                }
            }
            cursor.close();
            db.close();
            return name;
        }
    }

    /**
     * Returns null when no row matches. Otherwise the group is rebuilt from its JSON, not from the
     * name and time columns.
     */
    public static EslGroupObj findById(BaseDB baseDB, String id) {
        synchronized (baseDB) {

            EslGroupObj room = null;

            SQLiteDatabase db = baseDB.getWritableDatabase();

            String sql = "select * from " + BaseDB.TABLE_EslRoom + " where eslroom_id = ?";

            Cursor cursor = db.rawQuery(sql, new String[]{id}); //查询结果
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int posJson = cursor.getColumnIndex(("eslroom_value"));
                if (posJson != -1) {
                    String strJson = cursor.getString(posJson);
                    room = new EslGroupObj();
                    room.setValue(strJson);
                }
            }
            cursor.close();
            db.close();
            return room;
        }
    }

}
