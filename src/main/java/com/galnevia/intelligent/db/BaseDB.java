/*
 * Opens the app's local SQLite database through SQLiteOpenHelper at schema version 5 and defines
 * its schema. onCreate builds all eight tables directly in their version-5 shape. onUpgrade adds
 * the same columns and table step by step for databases created at older versions. getInstance
 * hands out one shared helper, and the other DB classes lock on the helper passed to them, so
 * sharing this instance is what serializes their reads and writes.
 */
package com.galnevia.intelligent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galnevia.intelligent.comm.DefConfig;

public class BaseDB extends SQLiteOpenHelper implements DBKey {
	private final static String TAG = "BaseDB";
	private final static boolean DBG = DefConfig.TEST;

	private static final String DATABASE_NAME = "threecolorlocal.db";

	public static final String TABLE_Info = "table_info";
	public static final String TABLE_Esl = "table_esl"; //esl标签信息
	public static final String TABLE_EslRoom = "table_eslroom"; //esl分组信息
	public static final String TABLE_PIC = "table_pic";
	public static final String TABLE_EslSerial = "table_eslserial";
	public static final String TABLE_TEMP = "table_temp";
	public static final String TABLE_ROOM = "table_room";
	public static final String TABLE_APP = "table_app";

	/**
	 * Lazily created shared helper returned by getInstance.
	 */
	private static BaseDB instance = null;

	public BaseDB(Context context) {
		// The version passed here must equal the highest case in onUpgrade. Raising it without a
		// matching case leaves older databases without the new schema.
		super(context, DATABASE_NAME, null, 5);
		if (DBG) {
			Log.w(TAG, "BaseDB()...");
		}
	}

	/**
	 * create all table();
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// Every table has an autoincrement _id, and every other column has a default, so inserts
		// that omit a column still succeed. esl_value and eslroom_value hold the JSON strings
		// written by DBEsl and DBEslRoom.
		String strSQL = "CREATE TABLE " + TABLE_PIC + " (_id integer primary key autoincrement,"
				+ "pic_id text default '',"
				+ "pic_name text default '',"
				+ "pic_time text default '',"
				+ "pic_w integer default 0 ,"
				+ "pic_h integer default 0 ,"
				+ "pic_def integer default 0 ,"
				+ "pic_saveurl text default '',"
				+ "pic_value text default '',"
				+ "pic_language integer default 0 )";

		db.execSQL(strSQL);

		String strSQL2 = "CREATE TABLE " + TABLE_ROOM + " (_id integer primary key autoincrement,"
				+ "room_id text default '',"
				+ "room_name text default '',"
				+ "room_time text default '',"
				+ "room_value text default '')";
		db.execSQL(strSQL2);
		String strSQL3 = "CREATE TABLE " + TABLE_Info + " (_id integer primary key autoincrement,"
				+ "msg_id text default '',"
				+ "msg_no integer default 1,"
				+ "room_id text default '',"
				+ "msg_value text default '')";

		db.execSQL(strSQL3);
		String strSQL4 = "CREATE TABLE " + TABLE_Esl + " (_id integer primary key autoincrement,"
				+ "esl_id text default '',"
				+ "eslroom_id text default '',"
				+ "esl_no integer default 0,"
				+ "esl_value text default '')";
		db.execSQL(strSQL4);
		String strSQL6 = "CREATE TABLE " + TABLE_EslRoom + " (_id integer primary key autoincrement,"
				+ "eslroom_id text default '',"
				+ "eslroom_name text default '',"
				+ "eslroom_time text default '',"
				+ "esl_def integer default 0 ,"
				+ "eslroom_value text default '')";
		db.execSQL(strSQL6);

		String strSQL8 = "CREATE TABLE " + TABLE_EslSerial + " (_id integer primary key autoincrement,"
				+ "esl_def integer default 0 ,"
				+ "esl_no integer default 0,"
				+ "esl_id text default '')";
		db.execSQL(strSQL8);
		String strSQL12 = "CREATE TABLE " + TABLE_TEMP + " (_id integer primary key autoincrement,"
				+ "temp_id text default '',"
				+ "temp_name text default '',"
				+ "pic_id text default '',"
				+ "temp_height integer default 0 ,"
				+ "temp_width integer default 0 ,"
				+ "temp_type integer default 0 ,"
				+ "temp_time text default '' ,"
				+ "temp_value text default '',"
				+ "pic_language integer default 0"
				+ ")";

		db.execSQL(strSQL12);
		// DBApp looks up rows in this table by table_type, language and key_str.
		String strSQL14 = "CREATE TABLE " + TABLE_APP + " (_id integer primary key autoincrement , "
				+ "language integer default 0 , "
				+ "table_type integer default 0 , "
				+ "key_str text default '' , "
				+ "value_str text default '', "
				+ "value_int text default 0 )";
		db.execSQL(strSQL14);

		if (DBG) {
			Log.w(TAG, "onCreate()");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (DBG) {
			Log.w(TAG, "onUpgrade " + oldVersion + "  " + newVersion);
		}
		// Runs each step after oldVersion up to newVersion in order, so a version-2 database
		// opened at version 5 runs cases 3, 4 and 5. Each case must bring a version i-1 schema to
		// version i, ending at what onCreate builds directly.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			switch (i) {

				case 2:
					db.execSQL("ALTER TABLE " + TABLE_TEMP + " ADD COLUMN temp_time text default '0'");
					db.execSQL("ALTER TABLE " + TABLE_EslSerial + " ADD COLUMN esl_def integer default 0  ");
					break;
				case 3:
					db.execSQL("ALTER TABLE " + TABLE_PIC + " ADD COLUMN pic_language integer default 0");
					break;
				case 4:
					db.execSQL("ALTER TABLE " + TABLE_TEMP + " ADD COLUMN pic_language integer default 0");
					break;
				case 5:
					// Same definition as in onCreate, so upgraded and fresh installs end up with
					// the same table_app.
					db.execSQL("CREATE TABLE " + TABLE_APP + " (_id integer primary key autoincrement , "
							+ "language integer default 0 , "
							+ "table_type integer default 0 , "
							+ "key_str text default '' , "
							+ "value_str text default '', "
							+ "value_int text default 0 )");
                    break;
				default:
					break;
			}
		}

	}

	/**
	 * Keeps the first context it is given for the life of the process. The constructor is public,
	 * so calling new BaseDB elsewhere makes a separate helper with its own lock.
	 */
	public static BaseDB getInstance(Context context) {
		if (instance == null) {
			instance = new BaseDB(context);

		}
		return instance;

	}

}
