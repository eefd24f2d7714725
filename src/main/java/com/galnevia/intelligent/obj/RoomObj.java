/*
 * Stores a room record: id, name, time, a removable flag, a bitmask of enabled marks, five mark
 * names and a count. getJsonStr writes all eleven fields under info_ keys and setValue reads the
 * same keys back, so the two round-trip. Mark names are addressed by index 1 to 5 through
 * getMarkName and setMarkName, while enable_marks selects which of them getMarksName joins and
 * getMarksCount counts. InfoObj extends this class and uses the protected room fields directly.
 */
package com.galnevia.intelligent.obj;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomObj implements Serializable {

    protected String room_id = "";
    protected String room_name = "";
    protected String room_time = "";
    protected boolean room_removeable = false;
    /**
     * Bit 0x1 enables mark 1, 0x2 mark 2, 0x4 mark 3, 0x8 mark 4 and 0x10 mark 5; the mark methods
     * ignore any higher bits.
     */
    protected int enable_marks = 0;//是否可使用标记 | 1,|2,|4,|8,|16
    protected String mark1_name = "";
    protected String mark2_name = "";
    protected String mark3_name = "";
    protected String mark4_name = "";
    protected String mark5_name = "";
    protected int count = 0;

    /**
     * The default id is RM plus the current epoch milliseconds, so two rooms built in the same
     * millisecond share it.
     */
    public RoomObj() {
        this.room_id = "RM"+System.currentTimeMillis();
    }

    /**
     * Malformed text is only logged and leaves all fields unchanged; absent keys give empty
     * strings, false for info_roommove and 0 for info_marks and info_count.
     */
    public void setValue(String value){
        try {
            JSONObject jsonObject = new JSONObject(value);
            room_id = jsonObject.optString("info_roomid");
            room_name = jsonObject.optString("info_roomname");
            room_time = jsonObject.optString("info_roomtime");
            room_removeable = jsonObject.optBoolean("info_roommove");
            enable_marks = jsonObject.optInt("info_marks");
            mark1_name = jsonObject.optString("info_mark1");
            mark2_name = jsonObject.optString("info_mark2");
            mark3_name = jsonObject.optString("info_mark3");
            mark4_name = jsonObject.optString("info_mark4");
            mark5_name = jsonObject.optString("info_mark5");
            count = jsonObject.optInt("info_count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonStr(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info_roomid",room_id);
            jsonObject.put("info_roomname",room_name);
            jsonObject.put("info_roomtime",room_time);
            jsonObject.put("info_roommove",room_removeable);
            jsonObject.put("info_marks",enable_marks);
            jsonObject.put("info_mark1",mark1_name);
            jsonObject.put("info_mark2",mark2_name);
            jsonObject.put("info_mark3",mark3_name);
            jsonObject.put("info_mark4",mark4_name);
            jsonObject.put("info_mark5",mark5_name);
            jsonObject.put("info_count",count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_time() {
        return room_time;
    }

    public void setRoom_time(String room_time) {
        this.room_time = room_time;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public boolean getRoom_RemoveEnable() {
        return room_removeable;
    }
    public void setRoom_removeable(boolean isEnable){
        room_removeable = isEnable;
    }

    public int getEnable_marks() {
        return enable_marks;
    }

    public void setEnable_marks(int enable_marks) {
        this.enable_marks = enable_marks;
    }

    /**
     * Any index outside 1 to 5 returns an empty string.
     */
    public String getMarkName(int index){
        if ( index == 1 )
            return mark1_name;
        if ( index == 2 )
            return mark2_name;
        if ( index == 3 )
            return mark3_name;
        if ( index == 4 )
            return mark4_name;
        if ( index == 5 )
            return mark5_name;
        return "";
    }

    /**
     * Any index outside 1 to 5 changes nothing.
     */
    public void setMarkName(int index,String name){
        if ( index == 1 ){
            mark1_name = name;
        }
        if ( index == 2 ){
            mark2_name = name;
        }
        if ( index == 3 ){
            mark3_name = name;
        }
        if ( index == 4 ){
            mark4_name = name;
        }
        if ( index == 5 ){
            mark5_name = name;
        }
    }

    /**
     * Only mark 1 is appended without a leading space, so when bit 0x1 is clear the result starts
     * with a space; with names A, B, C, enable_marks 0x6 gives " B C" and 0x5 gives "A C".
     */
    public String getMarksName(){
        String marks = "";
        if ( (enable_marks & 0x1) == 0x1 ){
            marks += mark1_name;
        }

        if ( (enable_marks & 0x2) == 0x2 ){
            marks += (" " + mark2_name);
        }

        if ( (enable_marks & 0x4) == 0x4 ){
            marks += (" " + mark3_name);
        }

        if ( (enable_marks & 0x8) == 0x8 ){
            marks += (" " + mark4_name);
        }

        if ( (enable_marks & 0x10) == 0x10 ){
            marks += (" " + mark5_name);
        }

        return marks;
    }

    /**
     * Counts the set bits among the low five; for example 0x13 gives 3, and 0x20 gives 0.
     */
    public int getMarksCount(){
        int count = 0;
        if ( (enable_marks & 0x1) == 0x1 ){
            count += 1;
        }

        if ( (enable_marks & 0x2) == 0x2 ){
            count += 1;
        }

        if ( (enable_marks & 0x4) == 0x4 ){
            count += 1;
        }

        if ( (enable_marks & 0x8) == 0x8 ){
            count += 1;
        }

        if ( (enable_marks & 0x10) == 0x10 ){
            count += 1;
        }

        return count;
    }

}
