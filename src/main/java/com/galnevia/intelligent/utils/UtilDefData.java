/*
 * Seeds first-run data and files: initDir creates the group, font and picture directories that
 * Config names, and defaultData stores one default room and three entries that point to it.
 * DefaultStyle stores two style templates from raw resources for one table type, and DefaultPic
 * copies default background images into the picture directory and records each one in the
 * database. Each seeding step looks up its fixed id first and inserts only when nothing is found,
 * so running these on every start adds no duplicates. initDir has to run before DefaultPic,
 * because CopyRawToSD opens a FileOutputStream, and that fails when the picture directory does not
 * exist.
 */
package com.galnevia.intelligent.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.TempV2.TempUtil;
import com.galnevia.intelligent.db.BaseDB;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.PicBgObj;
import com.galnevia.intelligent.obj.RoomObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.view.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UtilDefData {
    private final static String TAG = "UtilDefData";
    /**
     * mkdirs also creates missing parents, so the shared root folder appears with the first call.
     * Its result is ignored, so a directory that cannot be created only shows up later, as a
     * failed picture copy.
     */
    public static void initDir(Config config) {
        String group_dir = config.getGroupdir();
        String font_dir = config.getFontdir();
        String picdir_dir = config.getPicdir();

        File file = new File(picdir_dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        file = new File(group_dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        file = new File(font_dir);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }


    public static void defaultData(Context context) {
        BaseDB db = BaseDB.getInstance(context);
        RoomObj def_room = new RoomObj();
        def_room.setRoom_id("RM202211021437");
        // 0x01f is binary 11111, five set bits, the same count as the mark names 1 to 5 set below.
        def_room.setEnable_marks(0x01f);
        def_room.setMarkName(1, context.getString(R.string.info_msg1));
        def_room.setMarkName(2, context.getString(R.string.info_msg2));
        def_room.setMarkName(3, context.getString(R.string.info_msg3));
        def_room.setMarkName(4, context.getString(R.string.info_mark4));
        def_room.setMarkName(5, context.getString(R.string.info_mark5));

        def_room.setRoom_removeable(false);
        def_room.setRoom_name(context.getString(R.string.if_def_room1));
        def_room.setRoom_time("2022-11-02 14:40");
        // 3 matches the three default entries inserted below, each attached to this room.
        def_room.setCount(3);

        // The room object is built in full even when the row already exists, because the entries
        // below attach it through setRoomObj either way.
        if (DBInfoRoom.findById(db, def_room.getRoom_id()) == null) {//default room
            DBInfoRoom.insert(db, def_room);
        }

        //default data
        InfoObj obj = new InfoObj();
        obj.setId("Info202211021443");
        obj.setMsg(1, context.getString(R.string.if_def_name1));
        obj.setMsg(2, context.getString(R.string.if_def_info1));
        // Serials 1, 2 and 3 give the three entries their order; each id is fixed, so the lookup
        // before insert keeps a second run from adding copies.
        obj.setSerial(1L);
        obj.setRoomObj(def_room);
        if (DBInfo.findbyId(db, obj.getId()) == null) {
            DBInfo.insert(db, obj);
        }

        obj = new InfoObj();
        obj.setId("Info202211021449");
        obj.setMsg(1, context.getString(R.string.if_def_name2));
        obj.setMsg(2, context.getString(R.string.if_def_info2));
        obj.setSerial(2L);
        obj.setRoomObj(def_room);
        if (DBInfo.findbyId(db, obj.getId()) == null) {
            DBInfo.insert(db, obj);
        }

        obj = new InfoObj();
        obj.setId("Info202211021454");
        obj.setMsg(1, context.getString(R.string.if_def_name3));
        obj.setMsg(2, context.getString(R.string.if_def_info3));
        obj.setSerial(3L);
        obj.setRoomObj(def_room);
        if (DBInfo.findbyId(db, obj.getId()) == null) {
            DBInfo.insert(db, obj);
        }
    }

    /**
     * Each supported table type loads two raw templates, the plain one and the one ending in en.
     * Any other TableType value loads nothing and only writes the log line.
     */
    public static void DefaultStyle(Context context, TableType tableType){
        BaseDB db =  BaseDB.getInstance(context);
        Log.w(TAG, "模板： " + tableType.toString());
        if (tableType == TableType.Three_800) {
            defaultStyle(context, db, tableType, R.raw.style800x480_1);
            defaultStyle(context, db, tableType, R.raw.style800x480_1en);
        } else if (tableType == TableType.Three_960) {
            defaultStyle(context, db, tableType, R.raw.style960x640_1);
            defaultStyle(context, db, tableType, R.raw.style960x640_1en);
        } else if (tableType == TableType.Three_1360) {
            defaultStyle(context, db, tableType, R.raw.style1360x480_1);
            defaultStyle(context, db, tableType, R.raw.style1360x480_1en);
        } else if (tableType == TableType.Four_800) {
            defaultStyle(context, db, tableType, R.raw.style800x480y_1);
            defaultStyle(context, db, tableType, R.raw.style800x480y_1en);
        } else if (tableType == TableType.Seven_600) {
            defaultStyle(context, db, tableType, R.raw.style600x448c7_1);
            defaultStyle(context, db, tableType, R.raw.style600x448c7_1en);
        } else if (tableType == TableType.Seven_800) {
            defaultStyle(context, db, tableType, R.raw.style800x480c7_1);
            defaultStyle(context, db, tableType, R.raw.style800x480c7_1en);
        }
    }
    private static void defaultStyle(Context context, BaseDB db, TableType tableType, int rawid){
        // The template id comes from the parsed raw file content, not from the table type, so that
        // id decides whether the row is new; the type is overwritten with tableType.getType()
        // before the insert.
        TempObj obj = new TempObj(TempUtil.getFileStr(context, rawid));
        obj.setType(tableType.getType());
        // An empty or null result means no template with this id is stored yet; an existing
        // template is left as it is, including its type.
        if (TextUtils.isEmpty(DBTemp.findbyID(db, obj.getID()))) {
            DBTemp.insert(db, obj);
        }
    }

    /**
     * All six table types are seeded here whatever tableType is passed. Each type gets a language
     * 0 row and a language 1 row from the same raw image, with different ids, so each row gets its
     * own file at picdir + id.
     */
    public static void DefaultPic(Context context, TableType tableType) {
        BaseDB db = BaseDB.getInstance(context);
        String picdir = Config.getInstance().getPicdir();
        defaultPic(context, db, TableType.Three_800, 0, R.raw.pic800x480_5, picdir, "AS2019000000000", "图片1");
        defaultPic(context, db, TableType.Three_800, 1, R.raw.pic800x480_5, picdir, "ASE019000000000", "Style1");

        defaultPic(context, db, TableType.Three_960, 0, R.raw.pic960x640_1, picdir, "BS2019000000000", "图片1");
        defaultPic(context, db, TableType.Three_960, 1, R.raw.pic960x640_1, picdir, "BSE019000000000", "Style1");

        defaultPic(context, db, TableType.Three_1360, 0, R.raw.pic1360x480_0, picdir, "CS2019000000000", "图片1");
        defaultPic(context, db, TableType.Three_1360, 1, R.raw.pic1360x480_0, picdir, "CSE019000000000", "Style1");

        defaultPic(context, db, TableType.Four_800, 0, R.raw.pic800x480y_3, picdir, "DS2019000000000", "图片1");
        defaultPic(context, db, TableType.Four_800, 1, R.raw.pic800x480y_3, picdir, "DSE019000000000", "Style1");

        defaultPic(context, db, TableType.Seven_600, 0, R.raw.pic600x448c7_1, picdir, "ES2019000000000", "图片1");
        defaultPic(context, db, TableType.Seven_600, 1, R.raw.pic600x448c7_1, picdir, "ESE019000000000", "Style1");

        defaultPic(context, db, TableType.Seven_800, 0, R.raw.pic800x480c7_1, picdir, "FS2019000000000", "图片1");
        defaultPic(context, db, TableType.Seven_800, 1, R.raw.pic800x480c7_1, picdir, "FSE019000000000", "Style1");
    }

    /**
     * For a new picid, copies the image to picdir + picid, reads its size and stores the row; a
     * failed copy stores no row, so the next start tries again. For a known picid, it copies again
     * only when picdir + picname is missing, and CopyRawToSD never overwrites an existing file.
     */
    private static void defaultPic(Context context, BaseDB db, TableType tableType, int language, int rawid, String picdir, String picid, String picname) {
        PicBgObj picBgObj = DBPic.findByPicId(db, picid);
        File dp = new File(picdir + picname);
        if (picBgObj == null) {
            picBgObj = new PicBgObj();
            picBgObj.setId(picid);
            picBgObj.setName(picname);
            picBgObj.setLanguage(language);
            picBgObj.setSave_url(picdir + picid);
            if (!CopyRawToSD(context, rawid, picBgObj.getSave_url())) {
                return;
            }
            // Width and height are read from the copied file itself, so the stored size matches
            // the image that was actually written.
            Bitmap bitmap = BitmapFactory.decodeFile(picBgObj.getSave_url());
            picBgObj.setW(bitmap.getWidth());
            picBgObj.setH(bitmap.getHeight());
            picBgObj.setDefUse(tableType.type);
            DBPic.insert(db, picBgObj);
        } else {
            if (!dp.exists()) {
                CopyRawToSD(context, rawid, picBgObj.getSave_url());
            }
        }
    }

    /**
     * Copies a raw resource to path in 8192-byte chunks, only when nothing exists at path yet.
     * Returns false when the copy fails; the partly written file is then deleted, so the next call
     * copies it again.
     */
    public static boolean CopyRawToSD(Context context, int id, String path) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        try {
            File file = new File(path);
            // An existing file counts as success without being read or compared, so the method
            // also returns true for a file left from an earlier run.
            if (!file.exists()) {
                byte[] buffer = new byte[8192];
                inputStream = context.getResources().openRawResource(id);
                fileOutputStream = new FileOutputStream(file);
                int len;
                // read returns -1 at end of stream, which ends the loop; each write uses len, so
                // the last, partly filled buffer writes only its valid bytes.
                while ((len = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, len);
                }
            }
        } catch (Exception ex) {
            // streams are closed below
            new File(path).delete();
            return false;
        } finally {
            // Both streams are closed on every path, including the early return in the catch; a
            // failure while closing is only printed and does not change the result.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

}
