/*
 * Holds the string keys that name device settings and status fields, grouped by subsystem, with no
 * behaviour of its own. Each key is a compile-time constant, so Java inlines its value into every
 * class that uses it, and changing a value means recompiling those classes too. Keys are plain
 * lowercase words except where noted below.
 */
package com.sl.fnnfc.comm;

public class NfcKey {
    /**
     * Enable switches and parameters for the radio, storage and display modules.
     */
    public static final String  Sim_En            = "sim_enable"       ;  //Sim模块
    public static final String  NB_En             = "nb_enable"        ;  //Nb模块
    public static final String  Wifi_En           = "wifi_enable"      ;  //Wifi模块
    public static final String  Ble_Power        = "ble_power"        ;  //蓝牙发射功率
    public static final String  Flash_En         = "flash_enable"     ;  //Flash存储
    public static final String  Nfc_En           = "nfc_enable"       ;  //Nfc模块
    public static final String  Font_En          = "font_enable"      ;  //字库存储
    public static final String  Screen_type      = "screen_type"      ;  //屏幕类型
    /**
     * Bluetooth timing keys; the broadcast start time is split into separate hour and minute keys.
     */
    public static final String  Ble_LowTime      = "ble_lowtime"      ;  //蓝牙低功耗广播间隔/次数
    public static final String  Esl_Def          = "esldef"           ;  //电子标签版型
    public static final String  Ble_Active      = "ble_active"       ;  //蓝牙激活时间时间
    public static final String  OTA_Status      = "ota_status"       ;  //OTA升级状态
    public static final String  Ble_startH       = "ble_starth"       ;  //Ble开始发射的时间(小时)
    public static final String  Ble_startM       = "ble_startm"       ;  //Ble开始发射的时间(分钟)
    public static final String  Ble_broadcast    = "ble_broadcast"    ;  //开机后蓝牙启动广播时间
    /**
     * Stored base-station value and clock keys.
     */
    public static final String  BleValue        = "ble_value"        ;  //保存的基站信息
    public static final String  DeviceTime      = "devicetime"       ;  //设备时间
    public static final String  AdjustTime       = "adjust_time"      ;  //校正时间
    public static final String  PV_Bat           = "pv_bat"           ;  //电量检测
    /**
     * Identity and version strings read from the device, plus network addresses.
     */
    public static final String  Wifi_SV            = "wifi_sv"     ;  //Wifi版本信息
    public static final String  HV                   = "hv"        ;  //硬件版本信息
    public static final String  GSV                  = "gsv"       ;    //软件版本信息
    public static final String  SN                   = "sn"        ;     //SN
    /**
     * This value keeps capitals, unlike its neighbours; Java string equality is case-sensitive, so
     * it is a different key from 'sim_imsi'.
     */
    public static final String  Sim_Imsi             = "Sim_Imsi"  ;
    public static final String  Phone            = "ccid"      ;   //sim iccid
    public static final String  SIM_Type             = "simtype"   ;   //sim类型:移动,联通等等
    public static final String  WifiMac              = "wifi_mac"  ;  //WifiMac
    public static final String  SV                   = "sv"        ;  //SV版本信息
    public static final String  Mac                  = "mac"       ;  //mac号
    public static final String  IP                   = "ip"        ;  //ip
    /**
     * Server endpoint keys, followed by the Wi-Fi login and address setup keys.
     */
    public static final String ServerIP             = "server_ip"    ;  // 服务器ip
    public static final String ServerPort           = "server_port"  ;  // 服务器端口

    public static final String WifiName      = "wifi_name"            ; //WiFi名
    public static final String WifiPwd       = "wifi_pwd"             ; //WiFi密码
    public static final String SubnetMask    = "subnet_mask"          ; //子网掩码
    public static final String DHCP          = "dhcp"                 ; //DHCP开启
    public static final String GateWay       = "gateway"              ; //网关
    public static final String UserName      = "user_name"            ; //用户名
    public static final String UserPwd       = "user_pwd"             ; //密码


    /**
     * NB module identifiers and signal measurements.
     */
    public static final String IMEI          = "imei"              ;  //IMEI
    public static final String NB_Mode       = "mode"              ;  //模式
    public static final String NB_Cellid     = "cellid"            ;  //cellid
    public static final String NB_Ecl        = "ecl"               ;  //覆盖等级
    public static final String NB_Rsrp       = "rsrp"              ;  //参考信号接收功率
    public static final String NB_Pci        = "pci"               ;  //物理小区ID
    public static final String NB_snr        = "snr"               ;  //信号强度
    public static final String NB_Csq        = "csq"               ;  //信号等级
    /**
     * Miscellaneous status keys: base-station scheme, battery, area name and time, stored battery
     * type, and Wi-Fi and reboot counters.
     */
    public static final String IC       = "ic"      ;  //基站方案
    public static final String Batter       = "batter"      ;  //电池状态
    public static final String AreaName       = "area_name"      ;  //区域名
    public static final String AreaTime       = "area_time"      ;  //区域名保存时间
    public static final String BatType_I      = "bat_type"      ;      //保存的电池类型
    public static final String WifiWorkTime      = "wifi_work_time"      ;      //Wifi工作时间
    public static final String WifiConnectTimes      = "wifi_connect_times"      ;      //连接次数
    public static final String RebootTimes         = "reboot_times"       ;   //重启次数
    public static final String BuildTime                     ="buildtime" ;    //编译时间
    public static final String Pwd                      ="pwd" ;

    /**
     * Fields for ring-type devices: ring number, city, line, train group and car, carrier and
     * consignment.
     */
    public static final String Ring_no                =       "ring_no" ;    ///环号
    public static final String Ring_City               =       "city" ;    ///城市
    public static final String Ring_Line               =       "line" ;    ///线路
    public static final String Ring_Train_Code         =       "train_code" ;    ///车组
    public static final String  Ring_Train_no          =       "train_no" ;    ///车厢
    public static final String Ring_Carry_Code         =       "carry_code" ;    ///承运人
    public static final String Ring_Carry_no           =       "carray_no" ;    ///托运单

    /**
     * Screen error and per-screen A/B counters, WD totals, and binding and label state.
     */
    public static final String ScreenErrTimes = "screen_err_times" ;
    public static final String ScreenA_times = "a_times" ;
    public static final String ScreenB_times = "b_times" ;
    public static final String WD_ALL = "wd_all" ;
    public static final String WD1_ALL = "wd1_all" ;
    public static final String WD2_ALL = "wd2_all" ;
    public static final String WD3_ALL = "wd3_all" ;
    public static final String IsBind = "isbind" ;
    public static final String NfcLabel = "nfclabel" ;

    public static final String AlignADC = "algin_adc" ;  //nfc 矫正

    /**
     * Authentication key and further NB module identity keys.
     */
    public static final String Auth  = "auth"           ; //身份验证
    public static final String Nb_Cgsn  = "nb_cgsn"           ;
    public static final String Nb_SV  = "nb_sv"           ; //软件版本
    /**
     * NB_IMEI has the same value 'imei' as IMEI, so both constants name one key and cannot hold
     * separate entries in the same key-value store.
     */
    public static final String NB_IMEI  = "imei"           ; //NB_IMEI
    public static final String NB_IMSI  = "imsi"           ; //NB_IMSI
    public static final String Rssi_NB  = "rssi_nb"           ; //rssi_nb
    public static final String Rssi_Wifi  = "rssi_wifi"           ; //rssi_wifi
    /**
     * Key for a temporary command.
     */
    public static final String TmpCmd  = "tmpcmd"           ; //临时指令


}
