/*
 * Stores InfoObj entries in table_info, keyed by message id and grouped by room id, and rebuilds
 * them from their stored text. Each public method locks on the passed BaseDB object, opens a
 * handle, runs one query or write, and closes the cursor and handle before releasing the lock, so
 * calls sharing one BaseDB instance run one at a time. Writes go through Info2Content into four
 * columns. Reads restore an object only from the msg_value text, so the other columns serve for
 * lookup and ordering.
 */
package com.galnevia.intelligent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnevia.intelligent.obj.InfoObj;

import java.util.List;

public class DBInfo {

    /****************************************************************************
     * InfoObj <--> ContentValues
     * *************************************************************************/
    private static void Info2Content(InfoObj obj, ContentValues args) {
        // findbyRoomId filters on room_id and sorts on msg_no, so both are kept as separate
        // columns next to the full text in msg_value.
        args.put(DBKey.RoomId, obj.getRoom_id());
        args.put(DBKey.MsgId, obj.getId());
        args.put(DBKey.MsgNO, obj.getSerial());
        args.put(DBKey.MsgValue, obj.getJsonStr());
    }

    private static void Cursor2Info(Cursor cursor, InfoObj obj) {
        // Only msg_value is read back; when the result has no such column, obj keeps whatever
        // state its constructor gave it.
        int index = cursor.getColumnIndex(DBKey.MsgValue);
        if (index != -1) {
            obj.setValue(cursor.getString(index));
        }
    }

    /**
     * Counts a room's entries by fetching its rows and taking the cursor's row count; a room id
     * with no rows gives 0.
     */
    public static int getItemSize(BaseDB database, String roomID) {
        int size = 0;
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_info where " + DBKey.RoomId + " = ?", new String[]{roomID});
            size = cursor.getCount();
            cursor.close();
            read.close();
        }
        return size;
    }

    /**
     * Appends to datas in ascending msg_no order without clearing it first, so earlier contents
     * stay in front; a room with no rows leaves the list unchanged.
     */
    public static void findbyRoomId(BaseDB database, List<InfoObj> datas, String roomID) {

        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_info where " + DBKey.RoomId + " = " + "? " + " order by " + DBKey.MsgNO + " asc ", new String[]{roomID});
            while (cursor.moveToNext()) {
                InfoObj obj = new InfoObj();
                Cursor2Info(cursor, obj);
                datas.add(obj);
            }
            cursor.close();
            read.close();
        }
    }


    /**
     * Returns null when no row has this message id or the result has no msg_value column; if
     * several rows share the id, only the first one the query returns is used.
     */
    public static InfoObj findbyId(BaseDB database, String msgID) {
        InfoObj infoObj = null;
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_info where " + DBKey.MsgId + " = ?", new String[]{msgID});
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so this step is needed before reading
                // any column.
                cursor.moveToNext();
                int index = cursor.getColumnIndex(DBKey.MsgValue);
                if (index != -1) {
                    infoObj = new InfoObj();
                    infoObj.setValue(cursor.getString(index));
                }
            }
            cursor.close();
            read.close();
        }
        return infoObj;

    }

    /**
     * The values are built before taking the lock because that touches only the object; the insert
     * does not look for an existing row with the same msg_id first.
     */
    public static void insert(BaseDB database, InfoObj infoObj) {
        ContentValues values = new ContentValues();
        Info2Content(infoObj, values);
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            write.insert("table_info", "", values);
            write.close();
        }
    }

    /**
     * A count query runs first and the delete is issued only when at least one row has this
     * message id; every matching row is then removed.
     */
    public static void delete(BaseDB database, String msgID) {
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_info where " + DBKey.MsgId + " = ?", new String[]{msgID});
            if (cursor.getCount() > 0) {
                write.delete("table_info", DBKey.MsgId + " = ?", new String[]{msgID});
            }
            cursor.close();
            read.close();
            write.close();
        }
    }

    /**
     * Removes every entry of the room, and only when the count query finds at least one.
     */
    public static void deletebyRoomId(BaseDB database, String roomID) {
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_info where " + DBKey.RoomId + " = ?", new String[]{roomID});
            if (cursor.getCount() > 0) {
                write.delete("table_info", DBKey.RoomId + " = ?", new String[]{roomID});
            }
            cursor.close();
            read.close();
            write.close();
        }
    }


    /**
     * Rewrites all four columns, room and serial included, of each row whose msg_id equals
     * obj.getId(); when no row matches, nothing is written and no row is added.
     */
    public static void update(BaseDB database, InfoObj obj) {
        ContentValues values = new ContentValues();
        Info2Content(obj, values);
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            write.update("table_info", values, DBKey.MsgId + " = ? ", new String[]{obj.getId()});
            write.close();
        }
    }


}
