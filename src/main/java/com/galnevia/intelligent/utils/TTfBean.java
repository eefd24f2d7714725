/*
 * Holds a font name, a path and an isAssets flag. The constructor sets all three, and getters read
 * them. Being Serializable, it can be put into an Intent or a Bundle.
 */
package com.galnevia.intelligent.utils;

import java.io.Serializable;

public class TTfBean implements Serializable {
    private String ttfName=null;
    private String ttfPath=null;
    private boolean isAssets=true;

    public TTfBean(String ttfName,String ttfPath,boolean isAssets) {
       this.ttfName=ttfName;
       this.ttfPath=ttfPath;
       this.isAssets=isAssets;
    }

    public String getTTfName(){
        return  ttfName;
    }
    public String getTTfPath(){
        return  ttfPath;
    }
    public boolean isAssets(){
        return isAssets;
    }




}
