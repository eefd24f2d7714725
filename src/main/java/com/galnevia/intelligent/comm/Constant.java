/*
 * Integer codes shared across the app, grouped by numeric range, plus two regular expressions for
 * checking input text. The small codes 0 to 4 name combinations of A and B, the 240s name
 * selection codes, the 300s cover BLE, ESL group and Http steps, and the 400s cover NFC steps.
 */
package com.galnevia.intelligent.comm;

public interface Constant {

    /**
     * NONE_AB through SAME_AB run 0 to 4 in order.
     */
    int NONE_AB = 0;
    int ONLY_A = 1;
    int ONLY_B = 2;
    int DIFF_AB = 3;
    int SAME_AB = 4;

    /**
     * BLE and ESL codes run from 300 to 317, and group codes continue from 320.
     */
    int BLE_Scan = 300;
    int BLE_Connected = 301;
    int BLE_DisConnect = 302;
    int BLE_Train_Succ = 303;
    int BLE_Train_Fail = 304;
    int Interrupt_Map = 305;
    int Device_Filter = 306;
    int Device_ALL = 307;
    int Device_ALL_Cancel = 308;
    int Esl_ReName = 309;
    int Esl_Names_Update = 310;
    int Esl_Names_Update_Res = 311;
    int Esl_Names_Update_Err = 312;

    int BLE_Scan_Search = 313;
    int ESL_UpdateData = 314;
    int BLE_SendPic = 315;
    int BLE_GetQu = 316;
    int BLE_NextDevice = 317;

    int EslGroup_Query = 320;
    int EslGroup_Query_Res = 321;

    int EslGroup_Del = 322;
    int EslGroup_Del_Res = 323;

    int EslGroup_ReName = 324;
    int EslGroup_ReName_Res = 325;

    int EslGroup_Devices = 326;
    int EslGroup_Devices_Res = 327;
    int EslGroup_Devices_Show = 328;
    int EslGroup_Devices_ALL = 329;

    int EslGroup_Create = 330;
    int EslGroup_Create_Res = 330;

    int EslGroup_Update = 331;
    int EslGroup_Update_Res = 332;

    int Http_ScanEsl = 333;
    int Http_ScanEsl_Update = 334;
    int Http_ScanEsl_Update_Res = 335;

    int Http_ScanEsl_Del = 336;
    int Http_ScanEsl_Del_Res = 337;


    /**
     * NFC codes run 400 to 408.
     */
    int NFC_InitSucc = 400;
    int NFC_InitFail = 401;
    int NFC_TrainSucc = 402;
    int NFC_TrainFail = 403;
    int NFC_BaseInfo = 404;
    int NFC_ShowPic = 405;
    int NFC_OTAStatus = 406;
    int NFC_OpenOTA = 407;
    int NFC_OTAData = 408;



    /**
     * These selection codes sit apart, at 240 to 242.
     */
    int Select_Room = 240;
    int Select_TempA = 241;
    int Select_TempB = 242;

    int GET_INFOROOM_From_Server = 420;
    int User_Edit = 421;
    int BLEITEM_BTN0 = 423;

    int MSG_UPDATE_INFO = 2337;

    int Default_Serial = 1000;


    /**
     * Matches exactly 11 digits: a three-digit prefix from the listed ranges, then eight more
     * digits. For example, "13812345678" matches, while any number starting "154" does not,
     * because 15[0-35-9] leaves out 4.
     */
    String regex = "^((13[0-9])|(14[4-9])|(15[0-35-9])|(16[6-7])|(17[0-9])|(18[0-9])|(19[189]))\\d{8}$";
    String regex_email = "^[a-z0-9A-Z]+[- | a-z0-9A-Z . _]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-z]{2,}$";

    int Temp_UpdateBmp = 600;
    int MSG_TM_FontSize = 600;

    int Http_Err = 500;

}
