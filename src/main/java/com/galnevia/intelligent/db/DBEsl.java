/*
 * Persists label objects (EslObj) in table_esl, keyed by MAC in esl_id, with the room id and
 * number copied into their own columns. Reads rebuild an EslObj only from the JSON in esl_value,
 * so the other columns serve filtering and ordering, not restoring. Every method locks the BaseDB
 * it is given.
 */
package com.galnevia.intelligent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnevia.intelligent.obj.EslObj;

import java.util.List;

public class DBEsl {


    /**
     * Used by both insert and update, so a field survives a write and read only if getJsonStr and
     * setValue carry it.
     */
    private static void Esl2Content(EslObj esl, ContentValues values) {
        values.put("esl_id", esl.getMac());
        values.put("eslroom_id", esl.roomid);
        values.put("esl_no", esl.getNumber());
        values.put("esl_value", esl.getJsonStr());

    }

    private static void Cursor2Esl(Cursor cursor, EslObj esl) {
        int posJson = cursor.getColumnIndex(("esl_value"));
        if (posJson != -1) {
            String strJson = cursor.getString(posJson);
            esl.setValue(strJson);
        }
    }

    /**
     * Appends to the caller's list without clearing it, ordered by esl_no ascending. An unknown
     * room adds nothing.
     */
    public static void findByRoom(BaseDB baseDB, List<EslObj> list, String roomid) {
        synchronized (baseDB) {
            SQLiteDatabase db = baseDB.getReadableDatabase();
            String sql = "select * from " + BaseDB.TABLE_Esl + " where eslroom_id= ?  order by esl_no asc ";
            Cursor cursor = db.rawQuery(sql, new String[]{roomid}); //查询结果
            while (cursor.moveToNext()) {
                EslObj esl = new EslObj();
                Cursor2Esl(cursor, esl);
                list.add(esl);
            }
            cursor.close();
            db.close();

        }
    }

    // 通过mac 查找，不存在则新增
    public static EslObj findByMac(BaseDB baseDB, String mac) {
        // When several rows share the MAC, the first one is used. A miss inserts a row built from
        // a fresh EslObj with only mac set and returns that same object.
        synchronized (baseDB) {
            SQLiteDatabase db = baseDB.getReadableDatabase();
            SQLiteDatabase my_db = baseDB.getWritableDatabase();
            EslObj esl;
            String sql = "select * from " + BaseDB.TABLE_Esl + " where esl_id= ?";
            Cursor cursor = db.rawQuery(sql, new String[]{mac}); //查询结果
            if (cursor.getCount() > 0) {
                esl = new EslObj();
                cursor.moveToNext();
                Cursor2Esl(cursor, esl);
            } else {
                esl = new EslObj();
                esl.mac = mac;
                //新增一个值
                ContentValues values = new ContentValues();
                Esl2Content(esl, values);
                my_db.insert(BaseDB.TABLE_Esl, "", values);
            }
            cursor.close();
            db.close();
            return esl;
        }
    }

    /**
     * Matches on MAC. If no row has it, nothing is written, so a new label must first go through
     * insert or findByMac.
     */
    public static void update(BaseDB baseDB, EslObj esl) {
        ContentValues values = new ContentValues();
        Esl2Content(esl, values);
        synchronized (baseDB) {
            SQLiteDatabase my_db = baseDB.getWritableDatabase();
            my_db.update(BaseDB.TABLE_Esl, values, "esl_id = ?", new String[]{esl.getMac()});
            my_db.close();
        }
    }


    /**
     * Does not check for an existing MAC, so repeated calls add more rows with the same esl_id.
     */
    public static void insert(BaseDB baseDB, EslObj esl) {
        ContentValues values = new ContentValues();
        Esl2Content(esl, values);
        synchronized (baseDB) {
            SQLiteDatabase my_db = baseDB.getWritableDatabase();
            my_db.insert(BaseDB.TABLE_Esl, "", values);
            my_db.close();
        }
    }


}
