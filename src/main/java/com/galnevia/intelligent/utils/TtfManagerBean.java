/*
 * Pairs a font file name with a display name and a checked state that can change after
 * construction.
 */
package com.galnevia.intelligent.utils;

import com.galnevia.intelligent.view.Config;

public class TtfManagerBean {

    private String ttfName=null;
    private String fontName=null;
    private boolean isChecked=false;
    public TtfManagerBean(String ttfName,boolean isChecked) {
       this.ttfName=ttfName;
       // Drops the last four characters, the extension, so "Arial.ttf" gives "Arial". A name
       // shorter than four characters throws StringIndexOutOfBoundsException.
       fontName=ttfName.substring(0,ttfName.length()-4);
       // When Config.is_EN is 1, the display name is replaced by the result of
       // FontNameUtil.getFontName.
       if (Config.is_EN==1) fontName= FontNameUtil.getFontName(fontName);
       this.isChecked=isChecked;
    }

    public String getTTfName(){
        return  ttfName;
    }
    public String getFontName(){
        return  fontName;
    }
    public boolean isChecked(){
        return this.isChecked;
    }

    public void setChecked(boolean checked){
        this.isChecked=checked;
    }

}
