/*
 * Pairs a Typeface with its display name; when Config.is_EN is 1, getName shows a name mapped by
 * FontNameUtil instead.
 */
package com.galnevia.intelligent.obj;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.galnevia.intelligent.utils.FontNameUtil;
import com.galnevia.intelligent.view.Config;

public class FontObj {
    private String name = "";
    private String enname = "";
    private Typeface ttf;

    public FontObj(String name, Typeface ttf) {
        this.name = name;
        this.ttf = ttf;
        // The mapped name is looked up only here; if is_EN was not 1 at construction, enname stays
        // empty and getName falls back to name.
        if (Config.is_EN == 1)
            enname = FontNameUtil.getFontName(name);
    }

    public String getName() {
        if (Config.is_EN == 1) {
            if (TextUtils.isEmpty(enname))
                return name;
            return enname;
        }
        return name;
    }

    public Typeface getFont() {
        return ttf;
    }
}
