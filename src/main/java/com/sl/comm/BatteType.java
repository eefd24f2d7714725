package com.sl.comm;

/**
 * The tag's battery kind. byType matches on type and returns NONE when nothing matches.
 */
public enum BatteType {
    NONE(-1),
    JainXing(0),
    GuangFu(1),
    ChongDian(2),
    LiYa(3),
    GFChong(4),
    ;
    private int type;

    BatteType(int type) {
        this.type = type;
    }

    public static BatteType byType(int type) {
        for (BatteType b : values()) {
            if (b.type == type) return b;
        }
        return NONE;
    }
}
