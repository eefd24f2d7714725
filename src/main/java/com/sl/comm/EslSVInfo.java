/*
 * Parses a 12- or 13-character version code into a device type, screen type, battery kind, flash
 * flag, function field, dual-screen flag and numeric version, and exposes each through a getter.
 * The constructor picks the parser by length. Each parser feeds single characters to setType and
 * setScreenSize (and, in the short form only, setBatteType), then hex-decodes the function field
 * for checkDScreen. Steps run in order and stop at the first failed check, so fields set before
 * the failure keep their new values while enabled stays false. Other lengths leave every field at
 * its default.
 */
package com.sl.comm;

import android.text.TextUtils;
import android.util.Log;

public class EslSVInfo {
    /**
     * Becomes true only when a parser reaches its last step, after the version digits have parsed.
     */
    private boolean enabled = false;
    private int type = -1 ;
    private ScreenType screenSize = ScreenType.SNONE;
    private int version  = 0 ;
    private  String  func="0" ;
    /**
     * These defaults stay in effect for the 13-character form, which never reads a battery
     * character, so such objects always report JainXing with hasFlash true.
     */
    private BatteType  batteType = BatteType.JainXing ;
    private boolean dScreen = false ;
    private boolean hasFlash = true;
    /**
     * Values written to type by setType; 'T' and 'M' both yield TYPE_Tuo, and TYPE_NONE marks an
     * unrecognized first character.
     */
    public static  final  int  TYPE_NONE   = -1 ;
    public static  final  int  TYPE_Fn     = 1;
    public static  final  int  TYPE_Oed    = 2;
    public static  final  int  TYPE_Tuo    = 3;
    public static  final  int  TYPE_HaiNan = 4;
    public static  final  int  TYPE_Ring   = 5;
    public static  final  int  TYPE_Party  = 6;
    public static  final  int  TYPE_JiZhan = 7;
    public static  final  int  TYPE_POE = 8;
    public static  final  int  TYPE_BOX = 9 ;
    public static  final  int  TYPE_BUS = 10;

    public boolean HasFlash() {
        return hasFlash;
    }

    public boolean IsDScreen() { return dScreen; }

    public BatteType  getBatteType() { return batteType; }

    public String getFunc() {
        return func;
    }

    public ScreenType getScreenSize() {
        return screenSize;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public boolean isEnable() {
        return enabled;
    }

    /**
     * Null or empty input, or a length other than 12 or 13, returns with all defaults and
     * isEnable() false.
     */
    public EslSVInfo(String v){
        if(TextUtils.isEmpty(v)) return;
        if(v.length() == 12)
            parseShortInfo(v);
        else if(v.length() == 13) {
            parseLongInfo(v);
        }
    }

    /**
     * Short layout is type, screen, battery, two function hex digits, a 'B' marker, then five
     * version characters at 6..10; the twelfth character is not read. Example 'F3F03B00105X': type
     * Fn, S128X296, JainXing without flash, func '03' sets dScreen, version 105.
     */
    private void parseShortInfo(String v) {
        enabled = false ;
        if(TextUtils.isEmpty(v)) return;
        if(v.length() != 12) return  ;
        if(! setType(v.charAt(0))) {
            return;
        }
        if(! setScreenSize(v.charAt(1)))
            return;
        // An unknown battery character only sets NONE and does not stop parsing.
        setBatteType(v.charAt(2));
        func = v.substring(3,5 );
        checkDScreen(func);
        Log.w("EslSVInfo",func);
        // checkDScreen has already run, so dScreen is set even when this marker check fails.
        if(v.charAt(5) != 'B') return;
        // Every 'S' in the five characters is removed before parsing, e.g. 'S0042' becomes 42;
        // other non-digits, or nothing left, make parseInt throw NumberFormatException out of the
        // constructor.
        version = Integer.parseInt(v.substring(6,11).replace("S",""));
        enabled = true ;
    }

    /**
     * Long layout is type, screen, a fixed 'F', three function hex digits, 'B', then version
     * characters 7..11; the thirteenth is not read. There is no length check here, so it relies on
     * the constructor's length test.
     */
    private void parseLongInfo(String v) {
        enabled = false;
        if(! setType(v.charAt(0)))
            return;
        if(! setScreenSize(v.charAt(1)))
            return;
        if(v.charAt(2) != 'F') return ;
        func = v.substring(3,6 );
        // A leading '0' pads the three digits to four so hexToBytes, which decodes pairs, keeps
        // the last digit: '103' becomes '0103', giving bytes 0x01 0x03.
        String  inFunc = "0"+func ;
        checkDScreen(inFunc);
        Log.w("EslSVInfo",inFunc);
        if(v.charAt(6) != 'B') return;
        version = Integer.parseInt(v.substring(7, 12).replace("S", ""));
        enabled = true;

    }

    /**
     * The dual-screen flag is bit 0x02 of the last decoded byte, i.e. of the function field's last
     * hex digit: '03' gives true, '05' gives false. Both callers pass at least two characters, so
     * the array is never empty.
     */
    private  void checkDScreen(String  function){
        byte[] bs = hexToBytes(function);
        byte b = (byte)(bs[bs.length - 1] & 0x02);
        dScreen = (b == 0x02) ? true : false;
    }

    /**
     * Decodes two hex characters per byte, high nibble first; an odd trailing character is dropped
     * because the array size is length / 2.
     */
    private byte[] hexToBytes(String hex) {
        hex = hex.toLowerCase();
        byte[] binary = new byte[hex.length() / 2];
        int i = 0;
        for (int x = 0; x < binary.length; x++) {
            binary[x] = (byte) (((byte) (Character.digit(hex.charAt(i), 16) & 0xFF) << 4) | ((byte) (Character.digit(hex.charAt(i + 1), 16) & 0xFF)));
            i = i + 2;
        }
        return binary;
    }

    /**
     * Characters four apart in hex (F/B, E/A, D/9, C/8, 4/0) give the same batteType; the higher
     * one of each pair clears hasFlash and the lower one sets it.
     */
    private void setBatteType(char  c)
    {
        if( c == 'F' ){
            batteType = BatteType.JainXing;
            hasFlash = false ;
        }
        else  if( c == 'E' ){
            batteType = BatteType.GuangFu;
            hasFlash = false ;
        }
        else  if( c == 'D' ){
            batteType = BatteType.ChongDian;
            hasFlash = false ;
        }
        else  if( c == 'C' ){
            batteType = BatteType.LiYa;
            hasFlash = false ;
        }
        else  if( c == 'B' ){
            batteType = BatteType.JainXing;
            hasFlash = true ;
        }
        else  if( c == 'A' ){
            batteType = BatteType.GuangFu;
            hasFlash = true ;
        }
        else  if( c == '9' ){
            batteType = BatteType.ChongDian;
            hasFlash = true ;
        }
        else  if( c == '8' ){
            batteType = BatteType.LiYa;
            hasFlash = true ;
        }
        else  if( c == '4' ){
            batteType = BatteType.GFChong;
            hasFlash = false ;
        }
        else  if( c == '0' ){
            batteType = BatteType.GFChong;
            hasFlash = true ;
        }
        else{
            batteType = BatteType.NONE;
            hasFlash = false ;
        }

    }

    /**
     * Returns false only for unrecognized characters, which makes both parsers stop with enabled
     * false.
     */
    private  boolean setType(char  c){
        if(c == 'G'){
            type = TYPE_BUS;
        }
        else if(c == 'B'){
            type = TYPE_BOX;
        }
        else if(c == 'Y'){
            type = TYPE_POE;
        }
        else if(c == 'F'){
            type = TYPE_Fn;
        }
        else  if(c == 'O'){
            type = TYPE_Oed;
        }
        else if(c == 'T')
        {
            type = TYPE_Tuo;
        }
        else if(c == 'H'){
            type = TYPE_HaiNan;
        }
        else if(c == 'R'){
            type = TYPE_Ring;
        }
        else if(c == 'P')
            type = TYPE_Party;
        else if(c == 'M') {
            type = TYPE_Tuo;
        }
        else if(c == 'J'){
            type = TYPE_JiZhan;
        }
        else{
            type = TYPE_NONE;
            return false ;
        }
        return  true;
    }

    /**
     * '0' and unknown characters both leave SNONE, but only '0' returns true, so parsing continues
     * for it. These character codes differ from ScreenType.value, e.g. '1' maps to S400X168Y,
     * whose value is 13.
     */
    private  boolean setScreenSize(char  v){
        if(v == '0'){
            screenSize = ScreenType.SNONE;
        }else
        if(v == '1'){
            screenSize = ScreenType.S400X168Y ;
        }
        else if(v == '2'){
            screenSize = ScreenType.S152X296 ;
        }
        else  if(v == '3'){
            screenSize =  ScreenType.S128X296;
        }
        else  if(v == '4'){
            screenSize =  ScreenType.S400X300;
        }
        else  if(v == '5'){
            screenSize =  ScreenType.S768X256;
        }
        else  if(v == '6'){
            screenSize =  ScreenType.S640X384;
        }
        else if(v == '7'){
            screenSize =  ScreenType.S600X448;
        }
        else  if(v == '8'){
            screenSize =  ScreenType.S800X480;
        }else
            if(v == '9'){
                screenSize =  ScreenType.S880X528  ;
            }
        else  if(v == 'A'){
            screenSize =  ScreenType.S960X640 ;
        }
        else  if(v == 'B'){
            screenSize =  ScreenType.S960X680  ;
        }
        else  if(v == 'C'){
            screenSize =  ScreenType.S800X480Y  ;
        }
        else  if(v == 'D'){
            screenSize =  ScreenType.S800X480C7  ;
        }
        else  if(v == 'E'){
            screenSize =  ScreenType.S1360X480 ;
        }
        else{
            screenSize = ScreenType.SNONE;
            return  false ;
        }
        return  true ;
    }
}
