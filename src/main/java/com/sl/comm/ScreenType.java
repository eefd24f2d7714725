/*
 * Lists display panels with an index value, width, height, color count, server code and text
 * description, and finds a panel by value or by server code. Both lookups are linear scans over
 * values() that fall back to SNONE.
 */
package com.sl.comm;

public enum ScreenType {
    SNONE(-1,-1,-1,-1,-1,"未知"),
    S800X480(0 ,800,480,3,1,"800X480 三色"),
    S880X528(1 ,880,528,3,2,"880X528 三色"),
    S640X384(2 ,640,384,3,8,"640X384 三色"),
    S600X448(3 ,600,448,7,7,"600X448 七色"),
    S960X640(4 ,960,640,3,3,"960X640 三色"),
    S960X680(5 ,960,680,3,4,"960X680 三色"),
    S800X480Y(6  ,800, 480,4 ,9,"800X480 四色"),
    S400X300(7   ,400,300,3 ,5,"400X300 三色"),
    S1360X480(8  ,1360, 480,3, 6,"1360X480 三色"),
    S152X296(9   ,152, 296,3, 15,"152X296 三色"),
    S768X256(10  ,768, 256,3, -2,"768X256 三色"),
    S128X296(11  ,128, 296,3, -2,"128X296 三色"),
    S800X480C7(12,800, 480,7, 19,"800X480 七色"),
    S400X168Y(13,400, 168,4, -2,"400X168 四色"),

    ;
    private int height ;
    private int width ;
    private  int color ;
    private int value ;
    private int  server ;
    private String  desc = "";
    /**
     * Arguments run value, width, height, color, server, desc; width comes before height, matching
     * the constant names.
     */
    ScreenType(int  value, int width,int  height,int  color , int server,String  desc){
        this.value  = value   ;
        this.width  = width;
        this.height = height ;
        this.color  = color ;
        this.server = server;
        this.desc   = desc  ;
    }
    /**
     * Returns the first match in declaration order, so the shared server code -2 always yields
     * S768X256, and -1 yields SNONE.
     */
    public static ScreenType byServer(int  server){
        for (ScreenType type : ScreenType.values()){
            if(type.server == server){
                return type ;
            }
        }
        return  SNONE;
    }

    public  static  ScreenType getType(int  value){
        for(ScreenType s:values()){
            if(s.value == value) return  s;
        }
        return SNONE ;
    }

    public int getColor() {
        return color;
    }

    public String getDesc() {
        return desc;
    }

    public int getHeight() {
        return height;
    }

    public int getServer() {
        return server;
    }

    public int getValue(){
        return  value;
    }

    public int getWidth() {
        return width;
    }

}
