/*
 * Persists RoomObj records in table_room and restores them from the text in room_value. As with
 * the message table, each method locks on the given BaseDB, opens a handle, and closes the cursor
 * and handle before leaving the lock. Room id, name and time are stored as their own columns so
 * rows can be found by id or name and listed by room time, newest first. Rows are only added,
 * looked up and removed here; nothing updates an existing room row.
 */
package com.galnevia.intelligent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnevia.intelligent.obj.RoomObj;

import java.util.List;

public class DBInfoRoom {

    /*****************************************************************************
     * RoomObj <--> ContentValues
     * *************************************************************************/
    private static void Room2Content(RoomObj roomObj, ContentValues args) {
        // room_id, room_name and room_time are the columns the queries below filter or sort on;
        // room_value holds the full text from which reads rebuild the object.
        args.put(DBKey.RoomId, roomObj.getRoom_id());
        args.put(DBKey.RoomName, roomObj.getRoom_name());
        args.put(DBKey.RoomTime, roomObj.getRoom_time());
        args.put(DBKey.RoomValue, roomObj.getJsonStr());
    }


    /**
     * Appends every room to roomObjs, largest room_time first, without clearing the list; rows are
     * added only when the result has a room_value column.
     */
    public static void AllData(BaseDB database, List<RoomObj> roomObjs) {

        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_room "
                    + "order by " + DBKey.RoomTime + " desc ", new String[]{});
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(DBKey.RoomValue);
                if (index != -1) {
                    String jsonStr = cursor.getString(index);
                    RoomObj obj = new RoomObj();
                    obj.setValue(jsonStr);
                    roomObjs.add(obj);
                }
            }
            cursor.close();
            read.close();
        }
    }


    /**
     * Adds a new row on each call; there is no check for an existing room_id, so calling it twice
     * stores the room twice.
     */
    public static void insert(BaseDB database, RoomObj roomObj) {
        ContentValues values = new ContentValues();
        Room2Content(roomObj, values);
        synchronized (database) {
            SQLiteDatabase write = database.getWritableDatabase();
            write.insert("table_room", "", values);
            write.close();
        }
    }

    /**
     * Returns null when no room has this id; otherwise the object is rebuilt from the first
     * matching row's room_value.
     */
    public static RoomObj findById(BaseDB database, String roomID) {
        RoomObj roomObj = null;
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_room where " + DBKey.RoomId + " = ?", new String[]{roomID});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int index = cursor.getColumnIndex(DBKey.RoomValue);
                if (index != -1) {
                    roomObj = new RoomObj();
                    roomObj.setValue(cursor.getString(index));
                }
            }
            cursor.close();
            read.close();
        }

        return roomObj;
    }

    /**
     * Matches the exact room_name; when several rooms share the name, the first row the query
     * returns wins, and null means no match.
     */
    public static RoomObj findByName(BaseDB database, String roomName) {
        RoomObj roomObj = null;
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            Cursor cursor = read.rawQuery("select * from table_room where " + DBKey.RoomName + " = ?", new String[]{roomName});
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                int index = cursor.getColumnIndex(DBKey.RoomValue);
                if (index != -1) {
                    roomObj = new RoomObj();
                    roomObj.setValue(cursor.getString(index));
                }
            }
            cursor.close();
            read.close();
        }

        return roomObj;
    }

    /**
     * Only table_room is touched here, so message rows in table_info with the same room_id remain;
     * DBInfo.deletebyRoomId removes those.
     */
    public static void delete(BaseDB database, String roomID) {
        synchronized (database) {
            SQLiteDatabase read = database.getReadableDatabase();
            SQLiteDatabase write = database.getWritableDatabase();
            Cursor cursor = read.rawQuery("select * from table_room where " + DBKey.RoomId + " = ? ", new String[]{roomID});
            // The delete runs only after the count query finds a matching row, and it then removes
            // every row with this id.
            if (cursor.getCount() > 0) {
                write.delete("table_room", DBKey.RoomId + " = ?", new String[]{roomID});
            }
            cursor.close();
            write.close();
            read.close();
        }
    }


}
