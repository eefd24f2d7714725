/*
 * Key names for the template JSON read and written by TempObj and TempItemObj; changing a string
 * here changes the stored format, so templates saved under the old key no longer load that field.
 */
package com.galnevia.intelligent.TempV2;

/**
 * 模板数据封装的KEY值
 */
public class TempKey {
    public static final String TempID = "temp_id";
    public static final String TempType = "temp_type";  //0 指示标签    1  收纳标签
    public static final String TempName = "temp_name";
    public static final String EDIT = "temp_edit";//暂时做是否已编辑使用
    //背景模板设置属性
    public static final String BG = "bg";
    /**
     * Used by each item for its background color; the template-level JSON does not write it.
     */
    public static final String BACKGROUD = "backgroud";
    public static final String BG_W = "bg_w";
    public static final String BG_H = "bg_h";
    public static final String BG_ID = "bg_id";             //引用的标准模板ID
    /**
     * Item-level type key, separate from the template-level temp_type; TempItemObj uses it to
     * choose between the text and icon fields.
     */
    public static final String Item_Type = "type";          //标签类型
    public static final String LEFT = "left";
    public static final String TOP = "top";
    public static final String RIGHT = "right";
    public static final String BOTTOM = "button";
    public static final String ShowEn = "show";
    public static final String FrameColor = "frame_color";
    //字体库ID
    public static final String FontType = "font_type";
    public static final String FontLashiH = "font_lashiH";
    //标签名称
    public static final String NAME = "name";
    //文本内容
    public static final String Content = "content";
    //文字字体名
    public static final String FontName = "fontname";
    //文字颜色
    public static final String TextColor = "text_color";
    //文字大小
    public static final String TextSize = "text_size";
    //粗体
    public static final String TextBold = "text_bold";
    //文字排列方向
    public static final String TextPos = "text_pos";
    //文字呈现方向
    public static final String Vertical = "text_vert";
    //标签图标（icon,base64)
    public static final String ICON = "icon";
    //标签图标的展示效果
    public static final String IconShowMode = "icon_showmode";
    /**
     * Holds the JSON array of item objects inside a template object.
     */
    public static final String ITEMS = "items";
    public static final String Language = "language";
    /**
     * Creation and modification times are stored as plain strings and are read and written without
     * parsing.
     */
    public static final String CreateTime = "create_time";
    public static final String ModifyTime = "modify_time";

}
