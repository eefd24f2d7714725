/*
 * Stores label numbers by MAC in table_eslserial, grouped by TableType in esl_def. A type's list
 * is replaced by calling deleteAll and then addAll, and AllData reads it back in number order.
 * findByID looks up a single number. Each method locks the BaseDB it is given.
 */
package com.galnevia.intelligent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnevia.intelligent.comm.Constant;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.TableType;

import java.util.List;

public class DBEslSerial {

    // 通过ID 查找，未找到时返回 1000
    public static int findByID(BaseDB baseDB, String id) {
        // Searches every table type and reads the first matching row; when nothing matches,
        // Constant.Default_Serial is returned.
        synchronized (baseDB) {
            int esl_no = Constant.Default_Serial;
            SQLiteDatabase db = baseDB.getReadableDatabase();
            String sql = "select * from " + BaseDB.TABLE_EslSerial + " where esl_id= ?";
            Cursor cursor = db.rawQuery(sql, new String[]{id}); //查询结果
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int pos = cursor.getColumnIndex(("esl_no"));
                if (pos != -1) {
                    esl_no = cursor.getInt(pos);
                }
            }
            cursor.close();
            db.close();
            return esl_no;
        }
    }

    public static void deleteAll(BaseDB baseDB, TableType table_type) {
        synchronized (baseDB) {
            SQLiteDatabase my_db = baseDB.getWritableDatabase();
            // The type is bound as a string, and SQLite's integer affinity on esl_def lets it
            // match the stored number.
            my_db.delete(BaseDB.TABLE_EslSerial, "esl_def = ? ", new String[]{table_type.getType() + ""});
            my_db.close();
        }
    }

    /**
     * Inserts without removing earlier rows, so calling it twice without deleteAll duplicates
     * every entry.
     */
    public static void addAll(BaseDB baseDB, List<EslObj> list, TableType table_type) {
        synchronized (baseDB) {
            SQLiteDatabase my_db = baseDB.getWritableDatabase();
            for (EslObj esl : list) {
                ContentValues values = new ContentValues();
                values.put("esl_no", esl.getNumber());
                values.put("esl_id", esl.getMac());
                values.put("esl_def", table_type.getType());
                my_db.insert(BaseDB.TABLE_EslSerial, "", values);
            }
            my_db.close();
        }
    }

    /**
     * Each rebuilt EslObj carries only its number and MAC, and the objects are appended to the
     * caller's list in ascending esl_no.
     */
    public static void AllData(BaseDB baseDB, List<EslObj> list, TableType table_type) {
        // 查找所有
        String strWhere = " where esl_def = " + table_type.getType();
        String strSql = "select * from " + BaseDB.TABLE_EslSerial + strWhere + " order by esl_no asc";
        synchronized (baseDB) {
            SQLiteDatabase db = baseDB.getReadableDatabase();
            Cursor cursor = db.rawQuery(strSql, new String[]{}); //查询结果
            while (cursor.moveToNext()) {
                EslObj esl = new EslObj();

                int pos = cursor.getColumnIndex(("esl_no"));
                if (pos != -1) {
                    esl.setNumber(cursor.getInt(pos));
                }
                int posId = cursor.getColumnIndex(("esl_id"));
                if (posId != -1) {
                    esl.setMac(cursor.getString(posId));
                }
                list.add(esl);
            }
            cursor.close();
            db.close();
        }
    }


}
