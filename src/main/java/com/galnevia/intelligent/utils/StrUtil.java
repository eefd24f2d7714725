/*
 * Provides small string helpers: GB2312 byte length, timestamp and random identifiers,
 * whole-number formatting of decimals, and uppercase hex encoding of bytes.
 */
package com.galnevia.intelligent.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class StrUtil {
    //返回字符串按GB2312编码的字节长度
    public static int getStrCharLen(String name) {
        int valueLength = 0;
        try {
            // ASCII characters count one byte and GB2312 Chinese characters two, so "ab中" gives 4.
            // If the charset is unavailable, the result stays 0.
            valueLength = name.getBytes("GB2312").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return valueLength;
    }
    public static String timeId(){
        Date date=new Date();
        // Gives the local time as 14 digits, year through seconds, with no separators.
        SimpleDateFormat sdfTime=new SimpleDateFormat("yyyyMMddHHmmss");
        return sdfTime.format(date);
    }

    public static String UID() {
        String text = UUID.randomUUID().toString();
        // Removing the four hyphens from a random UUID leaves 32 lowercase hex characters.
        text = text.replaceAll("-", "");
        return text;
    }

    public static String TimeString() {
        Date date=new Date();
        SimpleDateFormat sdfTime=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdfTime.format(date);
    }

    public static String formatToNumber(BigDecimal bigDecimal){
        // The # pattern keeps no fraction digits and rounds half-even, so 2.5 gives "2", 3.5 gives
        // "4" and 0.4 gives "0".
        DecimalFormat df  = new DecimalFormat("#");//取整

        if(bigDecimal.compareTo(BigDecimal.ZERO)==0) return "0";
        if(bigDecimal.compareTo(BigDecimal.ZERO)>0 && bigDecimal.compareTo(new BigDecimal(1))<0){
            return df.format(bigDecimal).toString();
        }else {
            return df.format(bigDecimal).toString();
        }
    }

    public static  String bytes2Str(byte[] bytes) {
        String ret = "";
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two uppercase hex digits, negative bytes included, so {0x0A,
            // (byte)0xFF} gives "0AFF". An empty array gives an empty string.
            String hex = String.format("%02X",bytes[i]);
            ret += hex;
        }
        return ret;
    }
}
