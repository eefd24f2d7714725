/*
 * Holds one group record (an id, a name, a time string and a count) and converts it to and from a
 * flat JSON string whose keys all start with esl_room, so getJsonStr output fed to setValue
 * restores the same four fields.
 */
package com.galnevia.intelligent.obj;

import org.json.JSONException;
import org.json.JSONObject;

public class EslGroupObj {
    private String id = "";
    private String name = "";
    private String CTime = "";
    private int count = 0;

    /**
     * The default id is EG followed by the current epoch milliseconds, so two objects built in the
     * same millisecond get the same id.
     */
    public EslGroupObj() {
        this.id = "EG" + System.currentTimeMillis();
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCTime() {
        return CTime;
    }

    public void setCTime(String CTime) {
        this.CTime = CTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The whole string is parsed before any field is touched, so malformed text is only logged and
     * leaves the object as it was; an absent key reads as an empty string, or 0 for the count.
     */
    public void setValue(String value) {
        try {
            JSONObject jsonObject = new JSONObject(value);
            id = jsonObject.optString("esl_roomid");
            name = jsonObject.optString("esl_roomname");
            CTime = jsonObject.optString("esl_roomtime");
            count = jsonObject.optInt("esl_roomcount");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJsonStr() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("esl_roomid", id);
            jsonObject.put("esl_roomname", name);
            jsonObject.put("esl_roomtime", CTime);
            jsonObject.put("esl_roomcount", count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
