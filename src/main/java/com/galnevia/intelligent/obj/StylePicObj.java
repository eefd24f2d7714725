package com.galnevia.intelligent.obj;

import android.graphics.Bitmap;

/**
 * A template preview in the template list: its picture, name and template id.
 */
public class StylePicObj {
    private Bitmap bmp;
    private String name = "";
    private String style_id = "";

    public Bitmap getBmp() {
        return bmp;
    }

    public void setBmp(Bitmap bmp) {
        this.bmp = bmp;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStyle_id() {
        return style_id;
    }

    public void setStyle_id(String style_id) {
        this.style_id = style_id;
    }
}
