/*
 * Holds one background picture entry: an id, a language code, a name, a time, two ints h and w, a
 * save path, a default-use flag and an in-memory Bitmap. getJsonStr and setValue convert all of
 * these except time and the Bitmap, so setValue leaves those two as they were.
 */
package com.galnevia.intelligent.obj;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class PicBgObj {

    private String id = "";
    private int language = 0;
    private String name = "";
    private String time = "";
    private int h = 0;
    private int w = 0;
    private String save_url = "";
    private int defUse = 0;//是否默认使用
    private Bitmap bmp;

    /**
     * The default id is PB plus the current epoch milliseconds, so objects built in the same
     * millisecond share it.
     */
    public PicBgObj(){
        this.id = "PB"+System.currentTimeMillis();
    }

    public void setBG(Bitmap bmp){
        this.bmp = bmp;
    }

    public Bitmap getBG(){
        return this.bmp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getLanguage() {
        return language;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public String getSave_url() {
        return save_url;
    }

    public void setSave_url(String save_url) {
        this.save_url = save_url;
    }

    public void setDefUse(int defUse){
        this.defUse = defUse;
    }

    public int getDefUse(){
        return defUse;
    }

    public String getJsonStr(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pic_id",id);
            jsonObject.put("pic_name",name);
            jsonObject.put("pic_h",h);
            jsonObject.put("pic_w",w);
            jsonObject.put("pic_def",defUse);
            jsonObject.put("pic_saveurl",save_url);
            // Language is the one key without the pic_ prefix; setValue reads the same PicLanguage
            // key back.
            jsonObject.put("PicLanguage",language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Malformed text is only logged and leaves every field unchanged; absent keys become empty
     * strings or 0.
     */
    public void setValue(String value){

        try {
            JSONObject jsonObject = new JSONObject(value);
            id = jsonObject.optString("pic_id");
            name = jsonObject.optString("pic_name");
            h = jsonObject.optInt("pic_h");
            w = jsonObject.optInt("pic_w");
            save_url = jsonObject.optString("pic_saveurl");
            defUse = jsonObject.optInt("pic_def");
            language = jsonObject.optInt("PicLanguage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
