/*
 * Extends the room record with an info entry: its own id, a user id, five message slots, a serial
 * and a state. setMsg and getMsg address the slots by index 1 to 5, stored in fields msg0 to msg4,
 * and the JSON keys info_msg1 to info_msg5 follow the same 1-based numbering. getJsonStr and
 * setValue replace the RoomObj versions and carry only room id, name and time from the parent, so
 * marks, removability and count are neither written nor read here.
 */
package com.galnevia.intelligent.obj;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoObj extends RoomObj{

    protected String Id = "";
    protected String info_userId = "";
    protected String msg0 = "";
    protected String msg1 = "";
    protected String msg2 = "";
    protected String msg3 = "";
    protected String msg4 = "";
    protected int part_count = 0;
    protected long serial = -1;
    protected int state = 0;

    /**
     * super() first sets an RM room id; the info id is then Info plus the current epoch
     * milliseconds.
     */
    public InfoObj() {
        super();
        this.Id = "Info" + System.currentTimeMillis();
    }

    @Override
    public String toString() {
        // Joins room name, the five messages and the serial with &, so a message that itself
        // contains & cannot be split back apart unambiguously.
        return getRoom_name()+"&"+msg0+"&"+msg1+"&"+msg2+"&"+msg3+"&"+msg4+"&"+serial;
    }

    /**
     * Copies only id, name and time from roomObj; marks, count and removability keep this object's
     * own values.
     */
    public void setRoomObj(RoomObj roomObj){
        this.room_id = roomObj.getRoom_id();
        this.room_name = roomObj.getRoom_name();
        this.room_time = roomObj.getRoom_time();
    }

    /**
     * An index outside 1 to 5 is ignored without error.
     */
    public void setMsg(int index,String msg){
        switch (index){
            case 1:
                msg0 = msg;
                break;
            case 2:
                msg1 = msg;
                break;
            case 3:
                msg2 = msg;
                break;
            case 4:
                msg3 = msg;
                break;
            case 5:
                msg4 = msg;
                break;
        }
    }

    public void setInfoUserId(String id){
        this.info_userId = id;
    }

    public String getInfoUserId(){
        return this.info_userId;
    }

    public void setId(String Id){
        this.Id = Id;
    }

    public String getId(){
        return this.Id;
    }

    /**
     * Returns an empty string for an index outside 1 to 5.
     */
    public String getMsg(int index){
        String msg = "";
        switch (index){
            case 1:
                msg = msg0;
                break;
            case 2:
                msg = msg1;
                break;
            case 3:
                msg = msg2;
                break;
            case 4:
                msg = msg3;
                break;
            case 5:
                msg = msg4;
                break;
        }
        return msg;
    }

    public void setSerial(long serial){
        this.serial = serial;
    }

    public long getSerial(){
        return this.serial;
    }

    public int getState(){
        return state;
    }

    /**
     * Empties the info fields and resets serial to -1 and state to 0, but leaves the inherited
     * room fields as they are; the id becomes empty rather than a new generated one.
     */
    public void clear(){
        Id = "";
        info_userId = "";
        msg0 = "";
        msg1 = "";
        msg2 = "";
        msg3 = "";
        msg4 = "";
        serial = -1;
        state = 0;
    }

    @Override
    public String getJsonStr(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info_id",Id);
            jsonObject.put("info_roomid",room_id);
            jsonObject.put("info_roomname",room_name);
            jsonObject.put("info_roomtime",room_time);
            jsonObject.put("info_no",serial);
            jsonObject.put("info_msg1",msg0);
            jsonObject.put("info_msg2",msg1);
            jsonObject.put("info_msg3",msg2);
            jsonObject.put("info_msg4",msg3);
            jsonObject.put("info_msg5",msg4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * A missing info_no reads as 0, not the -1 that clear and the field default use; state is not
     * read, and malformed text is only logged and changes nothing.
     */
    @Override
    public void setValue(String value){
        try {
            JSONObject jsonObject = new JSONObject(value);
            Id = jsonObject.optString("info_id");
            serial = jsonObject.optInt("info_no");
            msg0 = jsonObject.optString("info_msg1");
            msg1 = jsonObject.optString("info_msg2");
            msg2 = jsonObject.optString("info_msg3");
            msg3 = jsonObject.optString("info_msg4");
            msg4 = jsonObject.optString("info_msg5");
            room_id = jsonObject.optString("info_roomid");
            room_name = jsonObject.optString("info_roomname");
            room_time = jsonObject.optString("info_roomtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
