/*
 * Declares the SQL column names shared by the table helpers, grouped by the table or feature that
 * uses them. Interface fields are implicitly public static final, so these are compile-time
 * constants that the helpers concatenate into query text and use as ContentValues keys.
 */
package com.galnevia.intelligent.db;

public interface DBKey {
    /**
     * Each string is the real column name in the database, so changing a value changes which
     * column every read and write targets.
     */
    String VALUE_INT = "value_int";
    String VALUE_STR = "value_str";
    String KEY_STR = "key_str";
    String LANGUAGE = "language";
    String TABLETYPE = "table_type";

    /**
     * RoomId names the room column in both table_room and table_info; DBInfo uses it to group and
     * delete messages by room.
     */
    String RoomId = "room_id";
    String RoomName = "room_name";
    String RoomTime = "room_time";
    String RoomValue = "room_value";

    /**
     * MsgNO is the column DBInfo.findbyRoomId sorts on to return a room's messages in ascending
     * order.
     */
    String MsgId = "msg_id";
    String MsgValue = "msg_value";
    String MsgNO = "msg_no";


    String EslRoomId = "eslroom_id";
    String EslRoomName = "eslroom_name";
    String EslRoomTime = "eslroom_time";
    String EslRoomValue = "eslroom_value";

    String EslId = "esl_id";
    String EslValue = "esl_value";
    String EslDef = "esl_def";
    String EslNo = "esl_no";

    String TempValue = "temp_value";
    String TempId = "temp_id";
    String TempType = "temp_type";
    String TempTime = "temp_time";
    String TempName = "temp_name";
    String TempW = "temp_width";
    String TempH = "temp_height";

    /**
     * PicID and PicLanguage are also columns of table_temp, where DBTemp stores a template's
     * background id and language under these names.
     */
    String PicValue = "pic_value";
    String PicID = "pic_id";
    String PicName = "pic_name";
    String PicW = "pic_w";
    String PicH = "pic_h";
    String PicDef = "pic_def";
    String PicTime = "pic_time";
    String PicLanguage = "pic_language";
    String PicSaveUrl = "pic_saveurl";

    // 大标签字段
    String Senior_TempA = "senior_tempa";       // 大标签模板A
    String Senior_TempB = "senior_tempb";       // 大标签模板B
    String Senior_Group = "senior_grouop";      // 大标签分组

    // 中标签字段
    String Curr_TempA = "curr_tempa";       // 中标签模板A
    String Curr_TempB = "curr_tempb";       // 中标签模板B

    // 地图字段
    String Map_Info0 = "map_info0";
    String Map_Info1 = "map_info1";
    String Map_Info2 = "map_info2";
    String Map_Info3 = "map_info3";
    String Map_Info4 = "map_info4";
    String Map_Group = "map_group";
}
