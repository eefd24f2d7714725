/*
 * Holds a label template, with its canvas size, identity fields, timestamps and an ordered list of
 * TempItemObj elements, and converts it to and from a JSON string. The string constructor parses
 * the TempKey keys and builds each item through TempItemObj(JSONObject); toString writes the same
 * keys back, with items from TempItemObj.toJSON, so its output can be fed back in. The background
 * bitmap and font list exist only in memory, and setFont must run before getTypeface.
 */
package com.galnevia.intelligent.TempV2;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.Log;

import com.galnevia.intelligent.obj.FontObj;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempObj {
    private static final String TAG = "TempObj";
    //模板类型   0 指示标签  1 收纳标签
    private int type = 0;
    //模板ID
    private String ID = "0";
    private String bgID = "0";
    //模板语言   0中文  1英语  2日语
    private int language = 0;
    //模板名称
    private String name = "";
    //模板背景（用于预览）
    private Bitmap bg;
    //模板宽高
    private int w = 960, h = 640;
    //模板创建时间、修改时间
    private String ctime = "", mtime = "";
    //模板属性列表
    private List<TempItemObj> list_msg;
    //字体列表
    protected List<FontObj> list_font;

    //实例化时默认新建模板
    public TempObj() {
        if (list_msg == null) {
            list_msg = new ArrayList<>();
        }
        list_msg.clear();
        // The ID is TM followed by the current epoch milliseconds; the JSON constructor does not
        // generate one and takes the stored ID instead.
        this.ID = "TM" + System.currentTimeMillis();
    }

    //导入JSON格式时初始化
    public TempObj(String json) {
        if (list_msg == null) {
            list_msg = new ArrayList<>();
        }
        list_msg.clear();

        Log.w(TAG, json);
        try {
            // Only this parse can throw here; on malformed input the catch leaves the field
            // defaults: ID "0", size 960 by 640, and an empty list.
            JSONObject obj = new JSONObject(json);
            // Absent numeric keys become 0 and absent strings become empty, replacing the
            // defaults, so a template without bg_w loads with width 0.
            this.w = obj.optInt(TempKey.BG_W);
            this.h = obj.optInt(TempKey.BG_H);
            this.bgID = obj.optString(TempKey.BG_ID);
            this.ID = obj.optString(TempKey.TempID);
            this.name = obj.optString(TempKey.NAME);
            this.ctime = obj.optString(TempKey.CreateTime);
            this.mtime = obj.optString(TempKey.ModifyTime);
            this.type = obj.optInt(TempKey.TempType);
            this.language = obj.optInt(TempKey.Language);

            // Items must be present and every element must be an object, because optJSONArray
            // gives null without the key and each element goes straight to TempItemObj's
            // constructor.
            JSONArray array = obj.optJSONArray(TempKey.ITEMS);
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.optJSONObject(i);
                TempItemObj item = new TempItemObj(temp);
                list_msg.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //背景
    public Bitmap getBG() {
        return this.bg;
    }

    public int getW() {
        return this.w;
    }

    public int getH() {
        return this.h;
    }

    public String getName() {
        return this.name;
    }

    public void setLanguage(int val) {
        this.language = val;
    }

    public int getLanguage() {
        return this.language;
    }

    public String getID() {
        return this.ID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCTime() {
        return this.ctime;
    }

    public String getMTime() {
        return this.mtime;
    }

    public void setBG(Bitmap bitmap) {
        this.bg = bitmap;
        // A null bitmap clears the preview but keeps the previous width and height; a 480 by 320
        // bitmap sets w to 480 and h to 320.
        if (bg != null) {
            this.w = bg.getWidth();
            this.h = bg.getHeight();
        }
    }

    //记录背景图标ID
    public void setBgID(String id) {
        this.bgID = id;
    }

    public String getBgID() {
        return this.bgID;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setMtime(String mtime) {
        this.mtime = mtime;
    }

    /**
     * Returns the live list, so changes made through it alter the template and what toString
     * writes.
     */
    public List<TempItemObj> getListMsg() {
        return list_msg;
    }

    //添加Item模板
    public void addItemObj(TempItemObj obj, int index) {
        // The index must be from 0 to the item count inclusive, as List.add requires.
        list_msg.add(index, obj);
    }

    public TempItemObj getItemObj(int index) {
        if (index < list_msg.size() && index >= 0) {
            return list_msg.get(index);
        } else {
            return null;
        }
    }

    public int getItemCount() {
        return list_msg.size();
    }

    //设置字体列表
    public void setFont(List<FontObj> list) {
        this.list_font = list;
    }

    //用名字获取字体
    protected Typeface getTypeface(String name) {
        // setFont must be called first with a non-empty list; a name that matches no font falls
        // back to the first font.
        for (FontObj obj : list_font) {
            if (obj.getName().equals(name)) {
                return obj.getFont();
            }
        }
        return list_font.get(0).getFont();
    }

    //用标签名称作为显示内容
    public void showDefName() {
        // Overwrites each item's content with its name, including icon items, whose content toJSON
        // does not save.
        for (TempItemObj obj : list_msg) {
            obj.content = obj.name;
        }
    }

    //序列化为JSON字符串
    @Override
    public String toString() {
        // Neither the bitmap nor the font list is written; if an item's toJSON throws, the header
        // keys are already written but the items key is left out.
        JSONObject obj = new JSONObject();
        try {
            obj.put(TempKey.TempType, this.type);
            obj.put(TempKey.TempID, this.ID);
            obj.put(TempKey.NAME, this.name);
            obj.put(TempKey.BG_W, w);
            obj.put(TempKey.BG_H, h);
            obj.put(TempKey.BG_ID, bgID);
            obj.put(TempKey.Language, language);
            obj.put(TempKey.CreateTime, ctime);
            obj.put(TempKey.ModifyTime, mtime);
            JSONArray array = new JSONArray();
            for (TempItemObj item : list_msg) {
                array.put(item.toJSON());
            }
            obj.put(TempKey.ITEMS, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

}
