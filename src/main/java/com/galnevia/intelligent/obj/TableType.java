/*
 * Lists the fixed table layouts, each with a numeric type code, a width, a height, a color value
 * and two default template ids, one of which is chosen by Config.is_EN. byType maps a stored code
 * back to a constant.
 */
package com.galnevia.intelligent.obj;

import com.galnevia.intelligent.view.Config;

public enum  TableType {

    NONE(-1,0,0,0,"",""),
    Three_800(0, 800, 480,3,"20191031142811A","E0191031142811A"),
    Four_800(1, 800, 480,4,"20211071542819A","E0211071542819A"),
    Seven_800(2, 800, 480,7,"20220818145007A","E0220818145007A"),
    Seven_600(3, 600, 448,7,"20211228145005A","E0211228145005A"),
    Three_960(4, 960, 640,3,"20230410095923A","E0230410095923A"),
    Three_1360(5, 1360, 480,3,"20230410100015A","E0230410100015A");

    /**
     * Public as well as exposed through getType, so callers can read the code either way.
     */
    public int type;
    private int width;
    private int height;
    private int color;
    private String defId;
    private String defId_en;

    private TableType(int type,int width,int height,int color,String defId,String defId_en){
        this.type = type;
        this.width = width;
        this.height = height;
        this.color = color;
        this.defId = defId;
        this.defId_en = defId_en;
    }

    public int getType(){
        return this.type;
    }

    public int getWidth(){
        return this.width;
    }

    public int getHeight(){
        return this.height;
    }

    public int getColor(){
        return this.color;
    }

    /**
     * Checks Config.is_EN on every call, so the result follows the current setting; NONE returns
     * an empty string either way.
     */
    public String getDefTemp(){
        if ( Config.is_EN == 1)
            return defId_en;
        return defId;
    }

    /**
     * An unmatched code falls back to Four_800 rather than NONE; -1 still maps to NONE because it
     * matches that constant.
     */
    public static TableType byType(int type){

        for ( TableType infoType : values() ){
            if ( infoType.type == type )
                return infoType;
        }
        return Four_800;
    }

}
