/*
 * String key constants in three groups by prefix: Esl_, Info_ and Pic_. Each value is its
 * constant's name in lower case, except Pic_Language.
 */
package com.galnevia.intelligent.comm;

public class CommKey {

    /**
     * These keys are prefixed "esl_" and cover room fields (id, name, count, size, time), a
     * message, and the mac, name, ic, no, hv and sv fields.
     */
    public static final String Esl_RoomId = "esl_roomid";
    public static final String Esl_RoomName = "esl_roomname";
    public static final String Esl_RoomCount = "esl_roomcount";
    public static final String Esl_Size = "esl_size";
    public static final String Esl_RoomTime = "esl_roomtime";
    public static final String Esl_Msg = "esl_msg";
    public static final String Esl_MAC = "esl_mac";
    public static final String Esl_NAME = "esl_name";
    public static final String Esl_IC = "esl_ic";
    public static final String Esl_NO = "esl_no";
    public static final String Esl_HV = "esl_hv";
    public static final String Esl_SV = "esl_sv";



    /**
     * Each value starts with "info_" whatever the capitals in the constant's name, so INfo_RoomID
     * still maps to "info_roomid".
     */
    public static final String INfo_RoomID = "info_roomid";
    public static final String Info_RoomName = "info_roomname";
    public static final String Info_NO = "info_no";
    public static final String Info_ID = "info_id";
    public static final String Info_Msg1 = "info_msg1";
    public static final String Info_Msg2 = "info_msg2";
    public static final String Info_Msg3 = "info_msg3";
    public static final String Info_Msg4 = "info_msg4";
    public static final String Info_Msg5 = "info_msg5";
    /**
     * Info_Marks has its own value, separate from the numbered Info_Mark1 to Info_Mark5 keys.
     */
    public static final String Info_Marks = "info_marks";
    public static final String Info_Mark1 = "info_mark1";
    public static final String Info_Mark2 = "info_mark2";
    public static final String Info_Mark3 = "info_mark3";
    public static final String Info_Mark4 = "info_mark4";
    public static final String Info_Mark5 = "info_mark5";
    public static final String Info_Count = "info_count";
    public static final String Info_RoomTime = "info_roomtime";
    public static final String Info_RoomMove = "info_roommove";


    /**
     * These keys are prefixed "pic_" and cover id, name, width, height, save url and a def flag.
     */
    public static final String Pic_ID = "pic_id";
    public static final String Pic_Name = "pic_name";
    public static final String Pic_W = "pic_w";
    public static final String Pic_H = "pic_h";
    public static final String Pic_SaveUrl = "pic_saveurl";
    public static final String Pic_def = "pic_def";
    /**
     * Unlike every other key in this class, this value keeps its capitals and has no underscore.
     */
    public static final String Pic_Language = "PicLanguage";
}
