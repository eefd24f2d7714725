/*
 * Holds one element of a label template, either text (type 0) or an icon (type 1), with its
 * rectangle, colors and style, and converts it to and from a JSONObject using the key names in
 * TempKey. The JSON constructor starts from the no-arg defaults, reads the common keys, and then
 * reads only the text keys or only the icon keys depending on type. toJSON writes the same split,
 * so a saved element reloads into the same shape. Icons are carried as Base64 strings through
 * TempUtil.
 */
package com.galnevia.intelligent.TempV2;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.galnevia.intelligent.utils.FontNameUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板配置的封装实体
 */
public class TempItemObj {
    //标签类型————
    private int type;
    //标签位置
    protected float left, top, right, bottom;
    //文字字体
    private String fontname;
    //文字颜色
    private int textColor;
    //文字大小
    private float textSize;
    //文本排版方向
    private int pos;
    //文本呈现方向
    private int vertical;
    //是否粗体
    private boolean bold;
    //标签名称
    protected String name;
    //标签内容
    protected String content;
    //是否显示
    public boolean showEn;
    //图标展示效果
    private int bmpshowmode;
    //图标bitmap对象，type为1时使用
    private Bitmap icon;
    //标签背景色
    private int backgroud;
    //TXT元素边框勾边颜色
    private int frameColor;
    //使用字体库下载好的字体
    protected int fonttype;
    //字体拉伸参数
    protected double font_lashen;

    /**
     * Defaults describe a text element with an empty zero-size rectangle, black non-bold text of
     * size 18, transparent background and frame, font type 1 and stretch 3.
     */
    public TempItemObj() {
        this.type = 0;
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
        this.fontname = "";
        this.textColor = TempCon.Color_BLACK;
        this.textSize = 18;
        this.pos = 0;
        this.vertical = 1;
        this.bold = false;
        this.name = "";
        this.content = "";
        this.showEn = true;
        this.bmpshowmode = 0;
        this.icon = null;
        this.backgroud = TempCon.Color_NONE;
        this.frameColor = TempCon.Color_NONE;
        this.fonttype = 1;
        this.font_lashen = 3;
    }

    /**
     * Starts from the defaults, but text color and text size become 0 when their keys are absent,
     * since 0 is their fallback here.
     */
    public TempItemObj(JSONObject obj) {
        // Runs the defaults first, so any field the JSON does not cover, such as the icon fields
        // on a text element, keeps its default value.
        this();
        //item 基本属性
        this.type = obj.optInt(TempKey.Item_Type, 0);
        // Coordinates are read back as the floats toJSON writes, so a saved 12.7 stays 12.7.
        this.left = (float) obj.optDouble(TempKey.LEFT, 0);
        this.top = (float) obj.optDouble(TempKey.TOP, 0);
        this.right = (float) obj.optDouble(TempKey.RIGHT, 0);
        this.bottom = (float) obj.optDouble(TempKey.BOTTOM, 0);
        this.showEn = obj.optBoolean(TempKey.ShowEn, true);
        this.backgroud = obj.optInt(TempKey.BACKGROUD, TempCon.Color_NONE);
        this.frameColor = obj.optInt(TempKey.FrameColor, TempCon.Color_NONE);
        //字体库属性
        if (obj.has(TempKey.FontType))
            this.fonttype = obj.optInt(TempKey.FontType);
        if (obj.has(TempKey.FontLashiH))
            this.font_lashen = obj.optDouble(TempKey.FontLashiH);
        //TXT图标双支持
        if (type == 0) {
            // optString without a fallback gives an empty string when the key is absent, just as
            // content and fontname do; for a type other than 0 or 1, only the common keys above
            // are read.
            this.name = obj.optString(TempKey.NAME);
            this.content = obj.optString(TempKey.Content, "");
            this.fontname = obj.optString(TempKey.FontName, "");
            this.textColor = obj.optInt(TempKey.TextColor);
            // Read as a float, so a saved size of 18.5 reloads as 18.5.
            this.textSize = (float) obj.optDouble(TempKey.TextSize, 0);
            this.bold = obj.optBoolean(TempKey.TextBold, false);
            this.pos = obj.optInt(TempKey.TextPos, 0);
            this.vertical = obj.optInt(TempKey.Vertical, 1);
        } else if (type == 1) {
            //base64转图标
            String temp = obj.optString(TempKey.ICON);
            // An empty icon string, which toJSON writes for a null icon, restores a null icon
            // instead of being decoded.
            if (TextUtils.isEmpty(temp)) {
                this.icon = null;
            } else {
                this.icon = TempUtil.Base64ToBitmap(temp);
            }
            this.bmpshowmode = obj.optInt(TempKey.IconShowMode, 0);
        }
    }

    /* 标签类型 0 文字  1 图标 */
    public void setType(int type) {
        // Type decides which group of fields toJSON writes and the JSON constructor reads; the
        // other group's fields stay in memory but are not saved.
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setFontName(String fontname) {
        this.fontname = fontname;
    }

    public String getFontName() {
        // Returns FontNameUtil's result for the stored name rather than the stored value itself,
        // while toJSON saves the stored value unchanged.
        return FontNameUtil.getFontName(this.fontname);
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return this.textSize;
    }

    public int getTextPos() {
        return this.pos;
    }

    public void setTextPos(int pos) {
        this.pos = pos;
    }

    public int getVertical() {
        return vertical;
    }

    public void setVertical(int vertical) {
        this.vertical = vertical;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isBold() {
        return this.bold;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Sets the public showEn field, which is saved under ShowEn for every type.
     */
    public void setShow(boolean enable) {
        this.showEn = enable;
    }

    public boolean isShow() {
        return this.showEn;
    }

    public void setBmpShowMode(int mode) {
        this.bmpshowmode = mode;
    }

    public int getBmpShowMode() {
        return this.bmpshowmode;
    }

    /**
     * The icon is saved only when type is 1; a bitmap set on a text element is dropped by toJSON.
     */
    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getIcon() {
        return this.icon;
    }

    public void setBackgroud(int color) {
        this.backgroud = color;
    }

    public int getBackgroud() {
        return this.backgroud;
    }

    public void setFrameColor(int color) {
        this.frameColor = color;
    }

    public int getFrameColor() {
        return this.frameColor;
    }

    /**
     * Writes the common keys for every type, then the text or icon group by type; Android's
     * JSONObject.put rejects NaN or infinite numbers with JSONException, so such a coordinate,
     * size or stretch value aborts serialization.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(TempKey.Item_Type, this.type);
        obj.put(TempKey.LEFT, this.left);
        obj.put(TempKey.TOP, this.top);
        obj.put(TempKey.RIGHT, this.right);
        obj.put(TempKey.BOTTOM, this.bottom);
        obj.put(TempKey.ShowEn, this.showEn);
        obj.put(TempKey.BACKGROUD, this.backgroud);
        obj.put(TempKey.FrameColor, this.frameColor);
        //字体库属性
        obj.put(TempKey.FontType, this.fonttype);
        obj.put(TempKey.FontLashiH, this.font_lashen);
        //TXT图标双支持
        if (type == 0) {
            obj.put(TempKey.NAME, this.name);
            obj.put(TempKey.Content, this.content);
            obj.put(TempKey.FontName, this.fontname);
            obj.put(TempKey.TextColor, this.textColor);
            obj.put(TempKey.TextSize, this.textSize);
            obj.put(TempKey.TextBold, this.bold);
            obj.put(TempKey.TextPos, this.pos);
            obj.put(TempKey.Vertical, this.vertical);
        } else if (type == 1) {
            //图标转base64
            String temp = "";
            if (icon != null) {
                temp = TempUtil.BitmapToBase64(icon);
            }
            obj.put(TempKey.ICON, temp);
            obj.put(TempKey.IconShowMode, this.bmpshowmode);
        }
        return obj;
    }

}
