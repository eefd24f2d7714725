/*
 * Stores and reads single settings in table_app, where each value is found by the triple of table
 * type, language flag and key. Both getters return the caller's default when no row matches and
 * read only the first matching row. Both updaters look for the row first and then either update it
 * or insert a new one. A string and an int stored under the same triple share one row, in
 * value_str and value_int side by side.
 */
package com.galnevia.intelligent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galnevia.intelligent.obj.TableType;

public class DBApp {

    private static String TAG = "DBApp";
    private static boolean DBG = true;

    //获取value
    public static String getStr(BaseDB db, TableType type, int isEn, String key, String def) {
        // type.type and isEn are concatenated into the SQL as integers, while the key is bound as
        // a ? argument, so any key text is matched literally.
        String value = def;
        synchronized (db) {
            SQLiteDatabase my_db = db.getReadableDatabase();
            String sql = "select * from " + BaseDB.TABLE_APP
                    + " where table_type = " + type.type
                    + " and language = " + isEn
                    + " and key_str = ?";
            Cursor cursor = my_db.rawQuery(sql, new String[]{key}); //查询结果
            // If the row was created by updateInt, value_str holds its column default '', and that
            // value, not def, is returned.
            if (cursor.getCount() > 0) {
                cursor.moveToNext(); //获取第一条数据
                int pos = cursor.getColumnIndex("value_str"); //查找对应的列名
                if (pos != -1) {
                    value = cursor.getString(pos);
                }
            }
            cursor.close();
            my_db.close();
        }
        if (DBG) {
            Log.w(TAG, type.toString() + " value = " + value + " def = " + def);
        }
        return value;
    }

    //获取int 值
    public static int getInt(BaseDB db, TableType type, int isEn, String key, int def) {
        // Mirrors getStr but reads value_int, so a row created only by updateStr returns that
        // column's default 0 rather than def.
        int value = def;
        synchronized (db) {
            SQLiteDatabase my_db = db.getReadableDatabase();
            String sql = "select * from " + BaseDB.TABLE_APP
                    + " where table_type = " + type.type
                    + " and language = " + isEn
                    + " and key_str = ?";
            Cursor cursor = my_db.rawQuery(sql, new String[]{key}); //查询结果
            if (cursor.getCount() > 0) {
                cursor.moveToNext(); //获取第一条数据
                int pos = cursor.getColumnIndex("value_int"); //查找对应的列名
                if (pos != -1) {
                    value = cursor.getInt(pos);
                }
            }
            cursor.close();
            my_db.close();
        }
        return value;
    }

    //更新值
    public static void updateStr(BaseDB db, TableType type, int isEn, String key, String value) {
        // Only value_str is written, so an existing value_int in the same row is kept.
        ContentValues values = new ContentValues();
        values.put("table_type", type.type);
        values.put("language", isEn);
        values.put("key_str", key);
        values.put("value_str", value);
        if (DBG) {
            Log.w(TAG, type.toString() + "is_EN = " + isEn + " value = " + value + " key = " + key);
        }
        // The select and the write happen under one lock, so two updaters locking the same BaseDB
        // cannot both miss the row and both insert.
        synchronized (db) {
            SQLiteDatabase my_db_get = db.getReadableDatabase();
            SQLiteDatabase my_db = db.getWritableDatabase();
            String sql = "select * from " + BaseDB.TABLE_APP
                    + " where table_type = " + type.type
                    + " and language = " + isEn
                    + " and key_str = ? ";
            Cursor cursor = my_db_get.rawQuery(sql, new String[]{key}); //查询结果
            if (cursor.getCount() > 0) {
                //更新
                my_db.update(BaseDB.TABLE_APP, values, "table_type=" + type.type
                        + " and language = " + isEn
                        + " and key_str=? ", new String[]{key});
            } else {
                //插入
                my_db.insert(BaseDB.TABLE_APP, "", values);
            }
            cursor.close();
            my_db.close();
            my_db_get.close();
        }
    }

    /**
     * Same lookup-then-update-or-insert as updateStr, but writes value_int and leaves value_str
     * untouched.
     */
    public static void updateInt(BaseDB db, TableType type, int isEn, String key, int value) {
        ContentValues values = new ContentValues();
        values.put("table_type", type.type);
        values.put("language", isEn);
        values.put("key_str", key);
        values.put("value_int", value);
        synchronized (db) {
            SQLiteDatabase my_db_get = db.getReadableDatabase();
            SQLiteDatabase my_db = db.getWritableDatabase();
            String sql = "select * from " + BaseDB.TABLE_APP
                    + " where table_type = " + type.type
                    + " and language = " + isEn
                    + " and key_str = ? ";
            Cursor cursor = my_db_get.rawQuery(sql, new String[]{key}); //查询结果
            if (cursor.getCount() > 0) {
                //更新
                my_db.update(BaseDB.TABLE_APP, values, "table_type=" + type.type
                        + " and language = " + isEn
                        + " and key_str=?", new String[]{key});
            } else {
                //插入
                my_db.insert(BaseDB.TABLE_APP, "", values);
            }
            cursor.close();
            my_db.close();
            my_db_get.close();
        }
    }
}
