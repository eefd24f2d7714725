/*
 * Lets the user pick one or two label templates, fill five text fields per side, preview the
 * rendered bitmaps, and push them to an electronic shelf label over NFC, or over BLE after a QR
 * scan. Text edits, NFC callbacks and BLE callbacks are all posted to mhandler, so rendering,
 * state changes and database writes run in one switch on the main thread. setStyle works out the
 * screen mode from the two template ids and renders both previews, and message 100 re-renders them
 * from the edit fields. The transfer cases then encode bmpa and bmpb into tag slots 1 and 2. A
 * room spinner loads saved InfoObj records, which the previous and next buttons page into the
 * fields.
 */
package com.galnevia.intelligent.activity.Simple;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.TempV2.TempItemObj;
import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.TempV2.TempUtil;
import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.senior.SeniorSyncActivity;
import com.galnevia.intelligent.activity.template.StyleEditActivity;
import com.galnevia.intelligent.activity.template.StyleListActivity;
import com.galnevia.intelligent.adapter.ISpView;
import com.galnevia.intelligent.adapter.SpAdapter;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBApp;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.FontObj;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.utils.BleUtil;
import com.galnevia.intelligent.utils.BmpUtil;
import com.galnevia.intelligent.utils.CameraUtil;
import com.galnevia.intelligent.utils.ErrInfo;
import com.galnevia.intelligent.utils.FinalUtils;
import com.galnevia.intelligent.utils.NfcUtil;
import com.galnevia.intelligent.view.BtnView;
import com.galnevia.intelligent.view.Config;
import com.sl.comm.EslSVInfo;
import com.sl.comm.ScreenType;
import com.sl.fnble.BleCore;
import com.sl.fnble.BleCoreCallBack;
import com.sl.fnble.BleObj;
import com.sl.fnble.BleScan;
import com.sl.fnble.BleScanCallBack;
import com.sl.fnble.BleScanObj;
import com.sl.fnnfc.comm.NfcCallBack;
import com.sl.fnnfc.comm.NfcObj;
import com.sl.fnnfc.comm.NfcThread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Members used here but not declared here, such as db, config, context, tabletype, TAG, DBG and
 * the message constants, come from the BaseActivity hierarchy.
 */
public class MapActivity extends BaseActivity {

    private BtnView btnView;
    TextView pageText;
    private ImageButton btnTurnStyle;
    private RelativeLayout styleView;

    /**
     * Five inputs per side. Field i of each group feeds template item i, and both groups are
     * filled from the same InfoObj, with field i taking getMsg(i + 1).
     */
    private EditText et_AInfo0;
    private EditText et_AInfo1;
    private EditText et_AInfo2;
    private EditText et_AInfo3;
    private EditText et_AInfo4;
    private EditText et_BInfo0;
    private EditText et_BInfo1;
    private EditText et_BInfo2;
    private EditText et_BInfo3;
    private EditText et_BInfo4;

    /**
     * Text last read from the fields by message 100; on the A side an empty field is replaced by
     * the item's name. aInfo0 or bInfo0 is saved as the tag's first info message after a transfer
     * and passed to SBleActivity.
     */
    String aInfo0;
    String aInfo1;
    String aInfo2;
    String aInfo3;
    String aInfo4;
    String bInfo0;
    String bInfo1;
    String bInfo2;
    String bInfo3;
    String bInfo4;

    private ImageView imageScanQr;
    private ImageView imageNfc;
    private ImageView editStyleA;
    private ImageView editStyleB;
    private ImageView imgView0;
    private ImageView imgView1;
    // 字体
    private List<FontObj> list_font;
    private List<RoomObj> list_room;
    private NfcAdapter nfcAdapter;
    //train
    private TextView tv_trainmsg;
    private BleCore bleCore;
    private NfcThread nfcThread;
    private AlertDialog alertDial;
    private TextView tv_img0name;
    private TextView tv_img1name;
    private LinearLayout ll_ainfo;
    private LinearLayout ll_binfo;
    private TextView tv_ainfo;
    private TextView tv_binfo;
    private BleScan bleScan;

    private SpAdapter adapter;

    private Spinner sp_room;//下拉框
    //屏幕类型
    private int screentype = NONE_AB;//0=未选 1=单A  2=单B  3=AB  4=AB同模板
    /**
     * Parsed templates behind the two previews, rebuilt by setStyle; message 100 writes the field
     * text into their items. Each stays null until its side is first selected, and keeps its last
     * template after that side is turned off.
     */
    private TempObj tempObja = null;
    private TempObj tempObjb = null;
    /**
     * These exact bitmaps are what the NFC and BLE paths encode. After message 100 runs in mode 4,
     * bmpb is the same object as bmpa.
     */
    private Bitmap bmpa = null;
    private Bitmap bmpb = null;
    // 模版ID
    String styleAid = "";
    String styleBid = "";

    String user_id = "";
    /**
     * Spinner index. Entry 0 is the placeholder, so message 108 clears the fields instead of
     * loading a record.
     */
    int position = 0;
    private EslObj eslObj = new EslObj();
    private List<String> roomNameList = new ArrayList<String>();
    /**
     * Records of the selected room, refilled by the spinner listener and by init_data. showInfoNo
     * indexes into this list, and allPage holds its size as of the last message 108.
     */
    private List<InfoObj> groupInfos = new ArrayList<InfoObj>();
    /**
     * Text shown when a BLE session ends. BLE_DisConnect assigns it, while Interrupt_Map appends
     * to it.
     */
    private String train_result;

    private int allPage = 0;
    int showInfoNo = 0;
    ImageButton btnLeft;
    ImageButton btnRight;
    /**
     * Created with the activity on the main thread, so NFC, BLE and text-watcher events posted
     * here touch views and fields one at a time, in posting order.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BleScanObj bleScanObj;

            switch (msg.what) {
                // Re-renders the previews from the fields. For example, if A field 2 is empty and
                // template item 2 is named Price, aInfo2 becomes Price, so the preview shows the
                // caption rather than a blank.
                case 100://信息编辑
                    // True for modes 1 and 3, so the A preview is rebuilt from its own template.
                    if ((screentype & 1) == 1) {
                        aInfo0 = et_AInfo0.getText().toString();
                        aInfo1 = et_AInfo1.getText().toString();
                        aInfo2 = et_AInfo2.getText().toString();
                        aInfo3 = et_AInfo3.getText().toString();
                        aInfo4 = et_AInfo4.getText().toString();


                        if (TextUtils.isEmpty(aInfo0)) {
                            aInfo0 = tempObja.getItemObj(0).getName();
                        }
                        if (TextUtils.isEmpty(aInfo1)) {
                            aInfo1 = tempObja.getItemObj(1).getName();
                        }
                        if (TextUtils.isEmpty(aInfo2)) {
                            aInfo2 = tempObja.getItemObj(2).getName();
                        }
                        if (TextUtils.isEmpty(aInfo3)) {
                            aInfo3 = tempObja.getItemObj(3).getName();
                        }
                        if (TextUtils.isEmpty(aInfo4)) {
                            aInfo4 = tempObja.getItemObj(4).getName();
                        }


                        // Each of items 0 to 4 receives text, either typed or the item's name.
                        tempObja.getItemObj(0).setContent(aInfo0);
                        tempObja.getItemObj(1).setContent(aInfo1);
                        tempObja.getItemObj(2).setContent(aInfo2);
                        tempObja.getItemObj(3).setContent(aInfo3);
                        tempObja.getItemObj(4).setContent(aInfo4);
                        // The bitmap is redrawn on every field change, because each field's
                        // watcher posts this message. The result replaces the preview and is also
                        // stored in config.
                        bmpa = TempUtil.getBmp(null, tempObja, -1);
                        imgView0.setImageBitmap(bmpa);
                        config.setStylePicA(bmpa);

                    }
                    // True for modes 2 and 3, so the B preview is rebuilt from its own template.
                    if ((screentype & 2) == 2) {
                        bInfo0 = et_BInfo0.getText().toString();
                        bInfo1 = et_BInfo1.getText().toString();
                        bInfo2 = et_BInfo2.getText().toString();
                        bInfo3 = et_BInfo3.getText().toString();
                        bInfo4 = et_BInfo4.getText().toString();

                        // The B side calls showDefName first and then overwrites only the items
                        // whose field is non-empty. Empty fields keep whatever showDefName set,
                        // instead of having the name copied in as on the A side.
                        tempObjb.showDefName();
                        if (!TextUtils.isEmpty(bInfo0)) {
                            tempObjb.getItemObj(0).setContent(bInfo0);
                        }
                        if (!TextUtils.isEmpty(bInfo1)) {
                            tempObjb.getItemObj(1).setContent(bInfo1);
                        }
                        if (!TextUtils.isEmpty(bInfo2)) {
                            tempObjb.getItemObj(2).setContent(bInfo2);
                        }
                        if (!TextUtils.isEmpty(bInfo3)) {
                            tempObjb.getItemObj(3).setContent(bInfo3);
                        }
                        if (!TextUtils.isEmpty(bInfo4)) {
                            tempObjb.getItemObj(4).setContent(bInfo4);
                        }

                        bmpb = TempUtil.getBmp(null, tempObjb, -1);
                        imgView1.setImageBitmap(bmpb);
                        config.setStylePicB(bmpb);
                    }

                    // Mode 4: one template drives both sides, so only the A fields are read. A
                    // single bitmap is rendered and assigned to both previews and both config
                    // slots.
                    if (screentype == SAME_AB) {

                        aInfo0 = et_AInfo0.getText().toString();
                        aInfo1 = et_AInfo1.getText().toString();
                        aInfo2 = et_AInfo2.getText().toString();
                        aInfo3 = et_AInfo3.getText().toString();
                        aInfo4 = et_AInfo4.getText().toString();


                        tempObja.showDefName();
                        if (TextUtils.isEmpty(aInfo0)) {
                            aInfo0 = tempObja.getItemObj(0).getName();
                        }
                        if (TextUtils.isEmpty(aInfo1)) {
                            aInfo1 = tempObja.getItemObj(1).getName();
                        }
                        if (TextUtils.isEmpty(aInfo2)) {
                            aInfo2 = tempObja.getItemObj(2).getName();
                        }
                        if (TextUtils.isEmpty(aInfo3)) {
                            aInfo3 = tempObja.getItemObj(3).getName();
                        }
                        if (TextUtils.isEmpty(aInfo4)) {
                            aInfo4 = tempObja.getItemObj(4).getName();
                        }

                        tempObja.getItemObj(0).setContent(aInfo0);
                        tempObja.getItemObj(1).setContent(aInfo1);
                        tempObja.getItemObj(2).setContent(aInfo2);
                        tempObja.getItemObj(3).setContent(aInfo3);
                        tempObja.getItemObj(4).setContent(aInfo4);
                        bmpa = TempUtil.getBmp(null, tempObja, -1);
                        imgView0.setImageBitmap(bmpa);
                        config.setStylePicA(bmpa);
                        // Sharing the object means bmpb matches bmpa. The transfer paths still
                        // write only slot 1 in this mode.
                        bmpb = bmpa;
                        imgView1.setImageBitmap(bmpb);
                        config.setStylePicB(bmpb);

                    }

                    break;
                // Loads the first record of the selected room into all ten fields and resets
                // paging to the first page. Each setText triggers that field's watcher, so message
                // 100 follows and the previews catch up with the loaded text.
                case 108://输入栏数据更新
                    allPage = groupInfos.size();
                    showInfoNo = 0;
                    setPageText(allPage);
                    // With the placeholder selected, or a room that has no records, the fields are
                    // cleared and the handler returns at once. allPage is then 0, so the label
                    // reads 0/0.
                    if (position == 0 || groupInfos.size() == 0) {
                        et_AInfo0.setText("");
                        et_AInfo1.setText("");
                        et_AInfo2.setText("");
                        et_AInfo3.setText("");
                        et_AInfo4.setText("");

                        et_BInfo0.setText("");
                        et_BInfo1.setText("");
                        et_BInfo2.setText("");
                        et_BInfo3.setText("");
                        et_BInfo4.setText("");
                        return;
                    }
                    if (groupInfos.size() > 0) {
                        // A and B fields take the same messages. For example, message 1 lands in
                        // both et_AInfo0 and et_BInfo0.
                        et_AInfo0.setText(groupInfos.get(0).getMsg(1));
                        et_AInfo1.setText(groupInfos.get(0).getMsg(2));
                        et_AInfo2.setText(groupInfos.get(0).getMsg(3));
                        et_AInfo3.setText(groupInfos.get(0).getMsg(4));
                        et_AInfo4.setText(groupInfos.get(0).getMsg(5));

                        et_BInfo0.setText(groupInfos.get(0).getMsg(1));
                        et_BInfo1.setText(groupInfos.get(0).getMsg(2));
                        et_BInfo2.setText(groupInfos.get(0).getMsg(3));
                        et_BInfo3.setText(groupInfos.get(0).getMsg(4));
                        et_BInfo4.setText(groupInfos.get(0).getMsg(5));


                    }
                    break;
                // NFC setup is done, so status becomes NFC_BaseInfo and the first command batch only asks
                // the tag for its time, versions, MAC, battery, password and auth state. The time
                // is a 14-digit yyyyMMddHHmmss string, and the fixed locale keeps the digits
                // ASCII.
                case NFC_InitSucc://nfc初始化完成 开始读取信息
                    nfc_status = NFC_BaseInfo;
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    String time = simpleDateFormat.format(date);
                    nfcObj.setEslType(0);
                    nfcObj.setCmdTime(time);
                    nfcObj.setCmdSV();
                    nfcObj.setCmdHV();
                    nfcObj.setCmdMac();
                    nfcObj.setCmdBatter();
                    nfcObj.setCmdIsPwd();
                    nfcObj.setCmdIsAuth();
                    // Sends the queued read commands. The tag's reply comes back through
                    // Train_SUCC or Train_FAIL as NFC_TrainSucc or NFC_TrainFail.
                    nfcThread.Train_CMD();//开始下发信息
                    break;
                case NFC_InitFail://nfc初始化失败
                    // Closes the wait dialog opened in onResume before showing the error text
                    // taken from nfcObj.
                    cancelProgress();
                    showAlertDial(ErrInfo.getErrorText(MapActivity.this, nfcObj.getErr_info()));
                    break;
                // This message closes two different NFC phases, told apart by nfc_status. At NFC_BaseInfo
                // the tag has just returned its info, so the record is refreshed and NFC_ShowPic starts
                // the image transfer. At any other status the image transfer has finished and only
                // the success report remains.
                case NFC_TrainSucc: {//nfc传输信息完成
                    if (nfc_status == NFC_BaseInfo) {
                        JSONObject json = nfcObj.getJson();
                        StringBuilder err_info = new StringBuilder();

                        // A tag that reports another table type stops here, with whatever text
                        // NfcUtil put into err_info. No picture is sent.
                        if (NfcUtil.isNotCurrTable(context, json, err_info, tabletype)) {
                            cancelProgress();
                            showAlertDial(err_info.toString());
                            return;
                        }

                        // The stored record for the reported MAC is refreshed from the tag's JSON.
                        // The scan_pwd flag saved here later chooses which password config
                        // supplies in NFC_ShowPic.
                        eslObj = DBEsl.findByMac(db, json.optString("mac"));
                        eslObj.setHVersion(json.optString("hv"));
                        eslObj.setSVersion(json.optString("sv"));
                        eslObj.auth = json.optBoolean("auth");
                        eslObj.scan_pwd = json.optBoolean("pwd");
                        eslObj.setBatter(json.optDouble("batter"));
                        // Screen size and battery type are parsed from the software version string
                        // rather than read as separate fields.
                        EslSVInfo eslSVInfo = new EslSVInfo(eslObj.SVersion);
                        eslObj.screenType = eslSVInfo.getScreenSize();
                        eslObj.batType = eslSVInfo.getBatteType();
                        DBEsl.update(db, eslObj);
                        // Posting rather than calling runs the picture phase as a separate handler
                        // pass, after the database update.
                        mhandler.sendEmptyMessage(NFC_ShowPic);

                        return;
                    }

                    // The first field of the side being shown becomes the record's first info
                    // message. That is bInfo0 in mode 2 and aInfo0 in every other mode, including
                    // mode 4, where only the A fields are read.
                    String info = (screentype == ONLY_B) ? bInfo0 : aInfo0;

                    eslObj.setInfo_MSG1(info);
                    DBEsl.update(db, eslObj);
                    showAlertDial(getString(R.string.train_succ));
                    cancelProgress();
                    break;
                }
                case NFC_TrainFail://nfc下发信息传输失败
                    // The progress dialog opened in onResume is closed before the error text is
                    // shown.
                    cancelProgress();
                    showAlertDial(ErrInfo.getErrorText(MapActivity.this, nfcObj.getErr_info()));
                    break;
                // Setting nfc_status to NFC_ShowPic before Train_CMD makes the next NFC_TrainSucc take the success
                // branch instead of re-reading tag info. Slot 1 always receives the A bitmap and
                // slot 2 the B bitmap. In mode 4 only slot 1 is written and is shown on both
                // sides.
                case NFC_ShowPic:
                    nfc_status = NFC_ShowPic;
                    //确定当前ESL可以设置

                    nfcObj.setCurrPwd(config.getEsl_pwd(eslObj.scan_pwd));


                    ScreenType screenType = eslObj.screenType;
                    Log.w(TAG, "" + screenType.getValue());
                    // Both bitmaps are encoded for the tag's own screen size, which the NFC_TrainSucc read
                    // phase just stored in eslObj.screenType. That phase must therefore run first.
                    byte[] byteBlackA = BmpUtil.getBmpData(bmpa, screenType);
                    byte[] byteRedA = BmpUtil.getBmpData(bmpb, screenType);

                    // Arguments per mode: mode 1 saves A to slot 1 and shows (1, 0), and mode 2
                    // saves B to slot 2 and shows (0, 2). Mode 4 saves A and shows (1, 1). Any
                    // other value, including modes 3 and 0, saves both slots and shows (1, 2).
                    if (screentype == ONLY_A) {
                        nfcObj.setCmdSaveDataV2(byteBlackA, 1, "");
                        nfcObj.setCmdShowPic(1, 0);
                    } else if (screentype == ONLY_B) {
                        nfcObj.setCmdSaveDataV2(byteRedA, 2, "");
                        nfcObj.setCmdShowPic(0, 2);
                    } else if (screentype == SAME_AB) {
                        nfcObj.setCmdSaveDataV2(byteBlackA, 1, "");
                        nfcObj.setCmdShowPic(1, 1);
                    } else {
                        nfcObj.setCmdSaveDataV2(byteBlackA, 1, "");
                        nfcObj.setCmdSaveDataV2(byteRedA, 2, "");
                        nfcObj.setCmdShowPic(1, 2);
                    }

                    nfcThread.Train_CMD();
                    break;
                // The scan callback has already filtered this device by table type and MAC.
                // Scanning stops, and the record is rebuilt from the scan data before deciding
                // whether to connect.
                case BLE_Scan:
                    bleScanObj = (BleScanObj) msg.obj;
                    Log.w(TAG, bleScanObj.getJson().toString());
                    bleScan.stopScanDevice();
                    eslObj = BleUtil.getEslObj(bleScanObj, db);
                    //判断是否有授权
                    if (eslObj.auth) {
                        tv_trainmsg.setText(getString(R.string.ble_connect_start) + eslObj.getMac());
                        // 423 is a local message code used only for the connect step handled just
                        // below.
                        mhandler.sendEmptyMessage(423);
                    } else {
                        // A tag without authorisation closes the progress dialog and shows its MAC
                        // with the refusal text. Nothing is sent to it.
                        alertDial.cancel();
                        showAlertDial(eslObj.getMac() + "\n " + getString(R.string.esl_no_auth));
                    }

                    break;
                case 423://开始连接
                    // A new BleObj for each session, so queued commands and state from an earlier
                    // session do not carry over.
                    bleObj = new BleObj();
                    bleObj.setCmdBatterSV();
                    bleObj.setCmdHV();//获取硬件

                    // Builds the whole BLE command queue before connecting: battery and software
                    // version, then hardware version, then the image data, then the show command.
                    // sendCmd in BLE_Connected plays it back in that order once the link is up.
                    bleObj.setMac(eslObj.getMac());
                    bleObj.setState(2);
                    bleObj.setPwd(config.getEsl_pwd(eslObj.scan_pwd));
                    ScreenType screenTypeble = eslObj.screenType;

                    byte[] byteBlack = BmpUtil.getBmpData(bmpa, screenTypeble);
                    byte[] byteRed = BmpUtil.getBmpData(bmpb, screenTypeble);

                    // Same slot layout as the NFC path in NFC_ShowPic: slot 1 holds A, slot 2 holds B, and
                    // mode 4 writes only slot 1.
                    if (screentype == ONLY_A) {
                        bleObj.setCmdSaveDataV2(byteBlack, 1, "");
                        bleObj.setCmdPic_show(1, 0);
                    } else if (screentype == ONLY_B) {
                        bleObj.setCmdSaveDataV2(byteRed, 2, "");
                        bleObj.setCmdPic_show(0, 2);
                    } else if (screentype == SAME_AB) {
                        bleObj.setCmdSaveDataV2(byteBlack, 1, "");
                        bleObj.setCmdPic_show(1, 1);
                    } else {
                        bleObj.setCmdSaveDataV2(byteBlack, 1, "");
                        bleObj.setCmdSaveDataV2(byteRed, 2, "");
                        bleObj.setCmdPic_show(1, 2);
                    }
                    // connect returns before the link is up. BleCore's Connect callback then posts
                    // BLE_Connected, which starts sending the queue.
                    bleCore.setBleObj(bleObj);
                    bleCore.connect();

                    break;
                case BLE_Connected://蓝牙连接成功
                    // The dialog text moves from connecting to sending data for this MAC.
                    tv_trainmsg.setText(getString(R.string.ble_train_data_start) + bleObj.getMac());
                    bleCore.sendCmd();
                    break;
                // On failure the error text is shown in the dialog and the link is closed. The
                // DisConnect callback then posts BLE_DisConnect, which reports the outcome from
                // bleObj's state.
                case BLE_Train_Fail://ble数据传输失败
                    String errInfo = ErrInfo.getErrorText(MapActivity.this, bleObj.getErrinfo());
                    tv_trainmsg.setText(getString(R.string.ble_train_fail) + bleObj.getMac() + errInfo);
                    bleCore.disConnect();
                    break;
                // BLE sessions that reach the link end here. State 0 counts as success: the new
                // software version and the first info text are saved. Any other state builds the
                // error message instead, and the dialog is swapped for the result alert.
                case BLE_DisConnect://ble数据传输成功
                    if (bleObj.getState() == 0) {
                        train_result = bleObj.getMac() + getString(R.string.ble_train_succ);
                        //修改ESL版本
                        eslObj.setSVersion(bleObj.getJson().optString("sv"));

                        String info = (screentype == ONLY_B) ? bInfo0 : aInfo0;

                        eslObj.setInfo_MSG1(info);
                        DBEsl.update(db, eslObj);
                    } else {
                        train_result = bleObj.getMac() + ErrInfo.getErrorText(MapActivity.this, bleObj.getErrinfo());
                    }
                    alertDial.dismiss();
                    showAlertDial(train_result);
                    break;
                // Success is only shown in the dialog here. The database write waits for
                // BLE_DisConnect, which follows disConnect.
                case BLE_Train_Succ://ble即将断开链接
                    tv_trainmsg.setText(getString(R.string.train_succ) + bleObj.getMac());
                    bleCore.disConnect();
                    break;
                // Handles the dialog's button. While scanning it only stops the scan; otherwise it
                // drops the link and appends the disconnect notice to train_result. Both paths
                // close the dialog.
                case Interrupt_Map://手动点击取消 ble断开链接 或停止扫描
                    if (bleScan.isScan()) {
                        bleScan.stopScanDevice();
                    } else {
                        bleCore.disConnect();
                        train_result += bleObj.getMac() + getString(R.string.disconnect_map);
                        showAlertDial(train_result);
                    }
                    alertDial.dismiss();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Created by message 423 and read by the later BLE cases and by Interrupt_Map.
     */
    BleObj bleObj;
    //NFC变量
    private NfcObj nfcObj = null;//nfc设备信息
    /**
     * 0 means idle, NFC_BaseInfo means reading tag info, and NFC_ShowPic means sending pictures. Handler NFC_TrainSucc
     * branches on this value.
     */
    private int nfc_status = 0;//0=初始化状态  404=读取信息  405=传输图片

    /**************************************************************************************
     * 初始化
     **************************************************************************************/
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    /**
     * Runs init_ids before init_data, because init_data fills the views and the spinner adapter
     * that init_ids creates.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getResources().getString(R.string.title_pimary_sync));
        hideBackView();
        list_font = Utils.getList_font(context);
        // list_room is created once and emptied, so DBInfoRoom.AllData in init_data fills a clean
        // list.
        if (list_room == null) {
            list_room = new ArrayList<>();

        }
        list_room.clear();

        init_ids();
        init_data();

    }

    private void init_ids() {

        styleView = findViewById(R.id.style_view);

        btnTurnStyle = findViewById(R.id.btn_turn_style);
        btnTurnStyle.setOnClickListener(this);


        editStyleA = findViewById(R.id.set_a);
        editStyleA.setOnClickListener(this);
        editStyleB = findViewById(R.id.set_b);
        editStyleB.setOnClickListener(this);

        imageScanQr = findViewById(R.id.image_scan_qr);
        imageScanQr.setOnClickListener(this);
        imageNfc = findViewById(R.id.image_nfc);
        // onStart and onWindowFocusChanged correct this icon once the adapter is known.
        if (nfcAdapter == null) {
            imageNfc.setImageResource(R.mipmap.icon_nfc_off);
        }
        imageNfc.setOnClickListener(this);

        imgView0 = findViewById(R.id.img_item0);
        imgView0.setOnClickListener(this);

        tv_img0name = findViewById(R.id.tv_name_item0);
        imgView1 = findViewById(R.id.img_item1);
        imgView1.setOnClickListener(this);

        tv_img1name = findViewById(R.id.tv_name_item1);


        ll_ainfo = findViewById(R.id.ll_ainfo);
        ll_binfo = findViewById(R.id.ll_binfo);
        tv_ainfo = findViewById(R.id.tv_ainfo_name);
        tv_binfo = findViewById(R.id.tv_binfo_name);


        et_AInfo0 = findViewById(R.id.et_amsg1);
        et_AInfo1 = findViewById(R.id.et_amsg2);
        et_AInfo2 = findViewById(R.id.et_amsg3);
        et_AInfo3 = findViewById(R.id.et_amsg4);
        et_AInfo4 = findViewById(R.id.et_amsg5);
        et_BInfo0 = findViewById(R.id.et_bmsg1);
        et_BInfo1 = findViewById(R.id.et_bmsg2);
        et_BInfo2 = findViewById(R.id.et_bmsg3);
        et_BInfo3 = findViewById(R.id.et_bmsg4);
        et_BInfo4 = findViewById(R.id.et_bmsg5);

        // Each field gets its own watcher. Any change posts message 100, which re-renders from all
        // fields, not just the one that changed.
        et_AInfo0.addTextChangedListener(new InfoTextWatch());
        et_AInfo1.addTextChangedListener(new InfoTextWatch());
        et_AInfo2.addTextChangedListener(new InfoTextWatch());
        et_AInfo3.addTextChangedListener(new InfoTextWatch());
        et_AInfo4.addTextChangedListener(new InfoTextWatch());
        et_BInfo0.addTextChangedListener(new InfoTextWatch());
        et_BInfo1.addTextChangedListener(new InfoTextWatch());
        et_BInfo2.addTextChangedListener(new InfoTextWatch());
        et_BInfo3.addTextChangedListener(new InfoTextWatch());
        et_BInfo4.addTextChangedListener(new InfoTextWatch());

        findViewById(R.id.btn_map).setOnClickListener(this);

        btnView = findViewById(R.id.btn_button);
        btnView.setCurr_activity(1);
        // Results 2 and 3 open the other sync screen or the settings screen and finish this one.
        // Any other result returns without leaving.
        btnView.setOnClickListener(new BtnView.BtnButtonResult() {
            @Override
            public void onResult(int result) {
                Intent intent = new Intent();
                switch (result) {
                    case 2:
                        intent.setClass(context, SeniorSyncActivity.class);
                        break;
                    case 3:
                        intent.setClass(context, SettingActivityNew.class);
                        break;
                    default:
                        return;
                }
                startActivity(intent);
                finish();
            }
        });


        //同步弹出框
        View view = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        // One dialog is built here and reused for the whole BLE flow, from searching to the
        // result. tv_trainmsg inside it shows each stage.
        tv_trainmsg = view.findViewById(R.id.tv_item0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // The dialog cannot be dismissed by touch or back. Its only exit is the button, which
        // posts Interrupt_Map.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.disconnect_map, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mhandler.sendEmptyMessage(Interrupt_Map);
            }
        });
        alertDial = builder.create();

        sp_room = findViewById(R.id.group_spinner);
        // The adapter wraps roomNameList itself, so init_data edits that list and then calls
        // notifyDataSetChanged.
        adapter = new SpAdapter<String>(context, roomNameList);
        adapter.setSpView(new RoomAdapter());
        sp_room.setAdapter(adapter);
        // Spinner entry 0 is the placeholder, so room i sits at position i + 1. groupInfos is
        // refilled (emptied for the placeholder) before 108 is posted, 300 ms later, to load it
        // into the fields.
        sp_room.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                position = pos;
                if (position > 0) {
                    RoomObj roomObj = list_room.get(position - 1);
                    // Kept so init_data restores this room on the next start.
                    DBApp.updateStr(db, TableType.NONE, Config.is_EN, "map_group", roomObj.getRoom_id());
                    groupInfos.clear();
                    DBInfo.findbyRoomId(db, groupInfos, roomObj.getRoom_id());
                    Log.w(TAG, roomObj.getRoom_id() + " " + roomObj.getRoom_name() + "  " + groupInfos.size());
                } else {
                    groupInfos.clear();
                }
                mhandler.sendEmptyMessageDelayed(108, 300);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The paging buttons step showInfoNo through groupInfos; see the show_next and
        // show_previous cases in onClick.
        btnLeft = findViewById(R.id.show_previous);
        btnLeft.setOnClickListener(this);

        btnRight = findViewById(R.id.show_next);
        btnRight.setOnClickListener(this);

        pageText = findViewById(R.id.text_page);
        setPageText(allPage);

    }


    private void init_data() {

        // Both info panels start hidden; setStyle shows the ones the current mode needs.
        ll_ainfo.setVisibility(View.GONE);
        ll_binfo.setVisibility(View.GONE);
        if (DBG) {
            Log.w(TAG, "Screentype = " + screentype + "  " + tabletype.toString());
        }
        //获取当前模板
        styleAid = DBApp.getStr(db, tabletype, Config.is_EN, "curr_tempa", tabletype.getDefTemp());
        styleBid = DBApp.getStr(db, tabletype, Config.is_EN, "curr_tempb", tabletype.getDefTemp());
        // A saved id whose template no longer exists falls back to the table's default, and the
        // default is saved, so setStyle loads the default instead.
        if (!DBTemp.hasTemp(db, styleAid)) {
            styleAid = tabletype.getDefTemp();
            DBApp.updateStr(db, tabletype, Config.is_EN, "curr_tempa", styleAid);
        }
        if (!DBTemp.hasTemp(db, styleBid)) {
            styleBid = tabletype.getDefTemp();
            DBApp.updateStr(db, tabletype, Config.is_EN, "curr_tempb", styleBid);
        }

        setStyle(styleAid, styleBid);

        DBInfoRoom.AllData(db, list_room);
        roomNameList.clear();
        // Placeholder first, then one name per room in list_room order, giving the spinner's
        // offset of one.
        roomNameList.add(getString(R.string.ss_default));

        for (RoomObj roomitem : list_room
        ) {
            roomNameList.add(roomitem.getRoom_name());
        }
        adapter.notifyDataSetChanged();
        String curr_room = DBApp.getStr(db, TableType.NONE, Config.is_EN, "map_group", "");
        // If the saved room id matches a room, that room is selected at i + 1 and its records
        // loaded. With no match the spinner keeps entry 0 and the fields stay as they are.
        for (int i = 0; i < list_room.size(); i++) {
            RoomObj roomitem = list_room.get(i);
            if (roomitem.getRoom_id().equals(curr_room)) {
                sp_room.setSelection(i + 1);
                position = i + 1;
                groupInfos.clear();
                DBInfo.findbyRoomId(db, groupInfos, roomitem.getRoom_id());
                Log.w(TAG, roomitem.getRoom_id() + " " + roomitem.getRoom_name() + "  " + groupInfos.size());
                mhandler.sendEmptyMessageDelayed(108, 300);
                break;
            }
        }
    }


    @Override
    public int setContentLayoutId() {
        return R.layout.activity_map;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The NFC icon is refreshed whenever focus returns, so a change to the NFC setting made
        // while away shows up on return.
        if (nfcAdapter == null) {
            imageNfc.setVisibility(View.GONE);

        } else {

            imageNfc.setVisibility(View.VISIBLE);
            if (nfcAdapter.isEnabled()) {
                imageNfc.setImageResource(R.mipmap.icon_nfc_on);
            } else {
                imageNfc.setImageResource(R.mipmap.icon_nfc_off);
            }

        }

    }

    /******************************************************************************************
     *
     *    监听事件
     *
     ******************************************************************************************/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hands the first field of the active side to SBleActivity: bInfo0 in mode 2, aInfo0
            // otherwise.
            case R.id.btn_map:
                Intent intent = new Intent();

                intent.putExtra("signal_str", (screentype == ONLY_B) ? bInfo0 : aInfo0);
                intent.setClass(context, SBleActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_turn_style:

                // Cycles modes using the saved template ids. Modes 3 and 4 go to A only, A only
                // goes to B only, and B only goes back to both; mode 0 is left alone. Returning to
                // both reloads both ids, giving mode 4 when they are equal and mode 3 otherwise.
                if (config.getScreenType() == SAME_AB || config.getScreenType() == DIFF_AB) {//如果是AB面单屏单面 选择A
                    styleAid = DBApp.getStr(db, tabletype, Config.is_EN, "curr_tempa", tabletype.getDefTemp());
                    styleBid = "";
                    setStyle(styleAid, styleBid);
                } else {
                    if (config.getScreenType() == ONLY_A) {
                        styleAid = "";
                        styleBid = DBApp.getStr(db, tabletype, Config.is_EN, "curr_tempb", tabletype.getDefTemp());
                        setStyle(styleAid, styleBid);


                    } else if (config.getScreenType() == ONLY_B) {
                        styleAid = DBApp.getStr(db, tabletype, Config.is_EN, "curr_tempa", tabletype.getDefTemp());
                        styleBid = DBApp.getStr(db, tabletype, Config.is_EN, "curr_tempb", tabletype.getDefTemp());
                        setStyle(styleAid, styleBid);
                    }
                }


                break;
            // NFC sync itself starts in onResume when a tag is delivered. This button only shows
            // that hint or asks for NFC to be switched on.
            case R.id.image_nfc://nfc 同步
                if (nfcAdapter == null) {
                    return;
                }
                if (nfcAdapter.isEnabled()) {
                    toast(getString(R.string.nfc_sync));
                } else {
                    NfcUtil.OpenNfc(MapActivity.this);
                }

                break;
            case R.id.image_scan_qr://二维码 同步
                // Ignores rapid repeat taps and needs Bluetooth on. CameraUtil then checks the
                // camera permission, and the scan result is handled in onActivityResult.
                if (FinalUtils.isNotFastClick()) {
                    if (!BleUtil.getBleIsOpen(context, this)) {
                        return;
                    }
                    CameraUtil.checkPermission(this);
                }


                break;
            // Request codes 61 and 62 pick a template for side A or side B. onActivityResult
            // applies the pick only when the result code is 60.
            case R.id.img_item0://设置标签样式
                intent = new Intent();
                intent.setClass(this, StyleListActivity.class);
                intent.putExtra("select_style", 61);
                startActivityForResult(intent, 61);
                break;
            case R.id.img_item1://设置标签样式
                intent = new Intent();
                intent.setClass(this, StyleListActivity.class);
                intent.putExtra("select_style", 62);
                startActivityForResult(intent, 62);
                break;
            // Editing needs a template chosen for that side. Request codes 66 and 67 make
            // onActivityResult redraw through setStyle, whatever the result code.
            case R.id.set_a://编辑黑白屏
                if (!styleAid.equals("")) {
                    intent = new Intent();
                    intent.setClass(this, StyleEditActivity.class);
                    intent.putExtra("select_style", 66);
                    intent.putExtra("TEMP_ID", styleAid);
                    startActivityForResult(intent, 66);
                } else {
                    toast(R.string.ss_sel_atemp);
                }
                break;
            case R.id.set_b://编辑红屏
                if (!styleBid.equals("")) {
                    intent = new Intent();
                    intent.setClass(this, StyleEditActivity.class);
                    intent.putExtra("select_style", 67);
                    intent.putExtra("TEMP_ID", styleBid);
                    startActivityForResult(intent, 67);
                } else {
                    toast(R.string.ss_sel_atemp);
                }
                break;

            case R.id.show_next:
                // Keeps showInfoNo between 0 and allPage - 1; with allPage 3 and showInfoNo 2,
                // next does nothing. Both field groups load the same record, and each setText
                // posts message 100.
                if (showInfoNo < allPage - 1) {
                    showInfoNo++;
                    et_AInfo0.setText(groupInfos.get(showInfoNo).getMsg(1));
                    et_AInfo1.setText(groupInfos.get(showInfoNo).getMsg(2));
                    et_AInfo2.setText(groupInfos.get(showInfoNo).getMsg(3));
                    et_AInfo3.setText(groupInfos.get(showInfoNo).getMsg(4));
                    et_AInfo4.setText(groupInfos.get(showInfoNo).getMsg(5));
                    et_BInfo0.setText(groupInfos.get(showInfoNo).getMsg(1));
                    et_BInfo1.setText(groupInfos.get(showInfoNo).getMsg(2));
                    et_BInfo2.setText(groupInfos.get(showInfoNo).getMsg(3));
                    et_BInfo3.setText(groupInfos.get(showInfoNo).getMsg(4));
                    et_BInfo4.setText(groupInfos.get(showInfoNo).getMsg(5));
                    setPageText(allPage);
                }
                break;
            case R.id.show_previous:
                // Mirror of show_next, stopping at the first record.
                if (showInfoNo > 0) {
                    showInfoNo--;
                    et_AInfo0.setText(groupInfos.get(showInfoNo).getMsg(1));
                    et_AInfo1.setText(groupInfos.get(showInfoNo).getMsg(2));
                    et_AInfo2.setText(groupInfos.get(showInfoNo).getMsg(3));
                    et_AInfo3.setText(groupInfos.get(showInfoNo).getMsg(4));
                    et_AInfo4.setText(groupInfos.get(showInfoNo).getMsg(5));
                    et_BInfo0.setText(groupInfos.get(showInfoNo).getMsg(1));
                    et_BInfo1.setText(groupInfos.get(showInfoNo).getMsg(2));
                    et_BInfo2.setText(groupInfos.get(showInfoNo).getMsg(3));
                    et_BInfo3.setText(groupInfos.get(showInfoNo).getMsg(4));
                    et_BInfo4.setText(groupInfos.get(showInfoNo).getMsg(5));
                    setPageText(allPage);
                }
                break;
            case R.id.top_return:
                finish();
                break;
            default:
                break;
        }


    }

    /**
     * Tag delivered by onNewIntent and used by onResume. onPause clears it, so a resume without a
     * new tap does not start another transfer.
     */
    protected Tag tag;

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is off while paused and turned back on in onResume.
        NfcUtil.DisableForeground(MapActivity.this, nfcAdapter);

        if (tag != null) {
            tag = null;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // The NFC adapter, scanner callbacks and BLE core callbacks are wired again on every
        // start. The callbacks only post messages, so the handler does the work.
        nfcAdapter = NfcUtil.InitNfc(context);
        if (nfcAdapter != null) {
            if (!nfcAdapter.isEnabled()) {
                imageNfc.setImageResource(R.mipmap.icon_nfc_off);
                NfcUtil.OpenNfc(MapActivity.this);
            } else {
                imageNfc.setImageResource(R.mipmap.icon_nfc_on);
            }
        } else {
            imageNfc.setVisibility(View.GONE);
        }

        //蓝牙扫描
        if (bleScan == null) {
            bleScan = BleScan.getInstance(context);
        }
        // Only devices matching this name are reported.
        bleScan.setScanBleName("fntable");
        bleScan.setReUpload(false);


        bleScan.setOnScanCallBack(new BleScanCallBack() {
            @Override
            public void ScanResult(BleScanObj bleScanObj) {

                String mac = bleScanObj.getMac();
                // A hit is forwarded only if it belongs to the current table type and its MAC
                // equals that of eslObj, which onActivityResult loaded from the QR code.
                if (BleUtil.isNotCurrTable(bleScanObj.getJson(), tabletype)) {
                    return;
                }
                if (mac.equals(eslObj.getMac())) {
                    Message msg = new Message();
                    msg.what = BLE_Scan;
                    msg.obj = bleScanObj;

                    mhandler.sendMessage(msg);

                }
            }


            @Override
            public void OnErr(int err_code) {


            }
        });


        if (bleCore == null) {
            bleCore = new BleCore(context);
        }
        // Each BleCore event maps to one handler message. Both BLE_Train_Fail and BLE_Train_Succ
        // call disConnect, which leads to DisConnect, so results are reported there.
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {
            @Override
            public void DisConnect(int err_no) {
                //蓝牙断开链接
                mhandler.sendEmptyMessage(BLE_DisConnect);
            }

            @Override
            public void Connect() {
                //传输通道
                mhandler.sendEmptyMessage(BLE_Connected);
            }

            @Override
            public void TrainsFail(int err_no) {
                //数据传输失败
                mhandler.sendEmptyMessage(BLE_Train_Fail);
            }

            @Override
            public void TrainsSucc() {
                //数据传输 断开链接
                mhandler.sendEmptyMessage(BLE_Train_Succ);
            }
        });
        //nfc
        if (nfcAdapter == null) {
            imageNfc.setVisibility(View.GONE);

        } else {

            imageNfc.setVisibility(View.VISIBLE);
            if (nfcAdapter.isEnabled()) {
                imageNfc.setImageResource(R.mipmap.icon_nfc_on);
            } else {
                imageNfc.setImageResource(R.mipmap.icon_nfc_off);
            }

        }

        // The callback is set on every start, and each event posts the matching NFC message to the
        // handler.
        nfcThread = NfcThread.getIntance(context);
        nfcThread.setCallBack(new NfcCallBack() {
            @Override
            public void Init_SUCC() {
                // 初始化完成
                mhandler.sendEmptyMessage(NFC_InitSucc);
            }

            @Override
            public void Init_FAIL() {
                //初始化失败
                mhandler.sendEmptyMessage(NFC_InitFail);
            }

            @Override
            public void Train_SUCC() {
                //传输完成
                mhandler.sendEmptyMessage(NFC_TrainSucc);
            }

            @Override
            public void Train_FAIL() {
                //传输失败
                mhandler.sendEmptyMessage(NFC_TrainFail);
            }
        });

        //限权
        hasPermission();//蓝牙权限  外部存储 权限


    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Only records the tag, and a null intent clears it. The transfer starts in the onResume
        // that follows.
        super.onNewIntent(intent);
        if (intent != null) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        } else {
            tag = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (DBG) {
            Log.w(TAG, "onResume()...");
        }

        // NFC work starts here rather than in onNewIntent, because onResume follows onNewIntent
        // and foreground dispatch must be re-enabled first. Nothing happens without a tag or while
        // alertShowing is set.
        if (nfcAdapter != null) {
            NfcUtil.EnableForeground(MapActivity.this, nfcAdapter);
            if (tag == null) {
                return;
            } else {

                // A tag that arrives while alertShowing is true is ignored, but it stays in tag
                // until onPause clears it.
                if (alertShowing) {
                    return;
                }
                showProgress(getString(R.string.nfc_train_wait));
                // The NfcObj is reused but cleared, and eslObj is replaced. The NFC_TrainSucc read phase
                // then reloads the record by the MAC the tag reports.
                if (nfcObj == null) {
                    nfcObj = new NfcObj();
                } else {
                    nfcObj.clear();
                }

                eslObj = new EslObj();
                nfcThread.setNfcObj(nfcObj);
                nfcThread.setTag(tag);
                // Starts the chain: Init_SUCC posts NFC_InitSucc, which reads tag info. Then come
                // NFC_TrainSucc, NFC_ShowPic and a second NFC_TrainSucc that reports success.
                nfcThread.Init_CMD();
                Utils.Vibrate(context, 1000);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DBG) {
            Log.w(TAG, "requestCode " + requestCode + "  resultCode " + resultCode);
        }
        // Request 1 with RESULT_OK carries a QR scan result. Only a string that parses
        // to a MAC opens the dialog and starts a fresh scan, and any running scan is stopped
        // first.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String scanResult = data.getStringExtra("result");
            String mac = FinalUtils.stringIsMac(scanResult);
            // An empty result from stringIsMac means the scanned text is not a MAC, so only the
            // mac_error toast is shown.
            if (!mac.equals("")) {
                eslObj = DBEsl.findByMac(db, mac);
                tv_trainmsg.setText(getString(R.string.search) + scanResult);
                // The dialog stays up during the scan and connect steps until BLE_DisConnect,
                // Interrupt_Map or a refusal in BLE_Scan closes it.
                alertDial.show();
                if (bleScan.isScan()) {
                    bleScan.stopScanDevice();
                }
                bleScan.scanDevice();

                BleUtil.checkLocationPermission(context);

            } else {

                toast(getResources().getString(R.string.mac_error));
            }
        } else if (resultCode == 60) {
            String select_id = data.getStringExtra("style_id");
            if (requestCode == 61) {// 第一屏
                styleAid = select_id;
            } else if (requestCode == 62) {// 第二屏
                styleBid = select_id;
            }
            setStyle(styleAid, styleBid);
        }

        // After editing, the template is reloaded from the database even if the editor was
        // cancelled, so saved changes reach the preview.
        if (requestCode == 66 || requestCode == 67) {//编辑模板

            setStyle(styleAid, styleBid);
        }


    }


    /**
     * 隐藏视图编辑
     *
     * @param et
     * @param tempObj
     * @param index
     */
    private void setEditView(EditText et, TempObj tempObj, int index) {
        // Items with showEn false get no input field. Visible ones get a hint made of the input
        // prompt plus the item's name.
        TempItemObj tempItemObj = tempObj.getItemObj(index);
        if (tempItemObj.showEn == false) {
            et.setVisibility(View.GONE);
        } else {
            et.setVisibility(View.VISIBLE);
            et.setHint(context.getString(R.string.input) + tempItemObj.getName());
        }
    }

    /**
     * 设置edit编辑
     *
     * @param aid      ID
     * @param bid      ID
     */
    private void setStyle(String aid, String bid) {


        // Mode from the ids: A only, B only, the same id on both (4), different ids (3), or none.
        // For example, aid T1 with bid T1 gives SAME_AB, and aid T1 with bid T2 gives DIFF_AB.
        if (aid.equals("") && styleBid.equals("")) {//都不选
            screentype = NONE_AB;

        } else if (!aid.equals("") && bid.equals("")) {//选择A
            screentype = ONLY_A;
            btnTurnStyle.setImageResource(R.mipmap.icon_turn_style_a);
        } else if (aid.equals("") && !bid.equals("")) {//选择B
            screentype = ONLY_B;
            btnTurnStyle.setImageResource(R.mipmap.icon_turn_style_b);
        } else if (aid.equals(bid)) { //选择单面
            screentype = SAME_AB;
            btnTurnStyle.setImageResource(R.mipmap.icon_turn_style_ab);
        } else {
            screentype = DIFF_AB;
            btnTurnStyle.setImageResource(R.mipmap.icon_turn_style_ab);
        }
        // Stored in config so the style-toggle case in onClick can read the current mode.
        config.setScreenType(screentype);
        /***********************************************************
         * 初始化模板
         ************************************************************/
        imgView0.setImageResource(R.mipmap.ic_empty);
        imgView1.setImageResource(R.mipmap.ic_empty);
        ll_ainfo.setVisibility(View.GONE);
        tv_ainfo.setVisibility(View.INVISIBLE);
        ll_binfo.setVisibility(View.GONE);
        tv_binfo.setVisibility(View.INVISIBLE);
        // Modes 1 and 3: load the A template with its fonts and background picture, render it with
        // default names, and show the A panel.
        if ((screentype & 1) == 1) {
            tv_ainfo.setVisibility(View.VISIBLE);
            ll_ainfo.setVisibility(View.VISIBLE);
            String tempdata = DBTemp.findbyID(db, styleAid);
            tempObja = new TempObj(tempdata);
            tempObja.setFont(list_font);
            Bitmap bitmap = DBPic.getBmpByPicID(db, tempObja.getBgID(), tabletype);
            tempObja.setBG(bitmap);
            tempObja.showDefName();
            bmpa = TempUtil.getBmp(null, tempObja, -1);

            imgView0.setImageBitmap(bmpa);
            tv_ainfo.setVisibility(View.VISIBLE);
            tv_ainfo.setText(R.string.screen_ainfo);
            tv_img0name.setText(tempObja.getName());
            config.setStylePicA(bmpa);
        }

        // Modes 2 and 3: the same for B, but without calling showDefName before the first render;
        // message 100 calls it at the end.
        if ((screentype & 2) == 2) {
            ll_binfo.setVisibility(View.VISIBLE);
            tv_binfo.setVisibility(View.VISIBLE);
            String tempdata = DBTemp.findbyID(db, styleBid);
            tempObjb = new TempObj(tempdata);
            tempObjb.setFont(list_font);
            Bitmap bitmap = DBPic.getBmpByPicID(db, tempObjb.getBgID(), tabletype);
            tempObjb.setBG(bitmap);
            bmpb = TempUtil.getBmp(null, tempObjb, -1);
            imgView1.setImageBitmap(bmpb);
            tv_img1name.setText(tempObjb.getName());
            config.setStylePicB(bmpb);
        }

        // Mode 4 reloads styleAid into tempObja and shows one render on both previews. Only the A
        // panel is visible, labelled for both sides.
        if (screentype == SAME_AB) {

            ll_ainfo.setVisibility(View.VISIBLE);
            ll_binfo.setVisibility(View.GONE);
            tv_binfo.setVisibility(View.INVISIBLE);
            tv_ainfo.setVisibility(View.VISIBLE);
            tv_ainfo.setText(R.string.screen_abinfo);

            String tempdata = DBTemp.findbyID(db, styleAid);
            Log.w(TAG, "styleAid = " + styleAid);
            Log.w(TAG, tempdata);
            tempObja = new TempObj(tempdata);
            tempObja.setFont(list_font);
            Bitmap bitmap = DBPic.getBmpByPicID(db, tempObja.getBgID(), tabletype);
            tempObja.setBG(bitmap);
            tempObja.showDefName();
            bmpa = TempUtil.getBmp(null, tempObja, -1);
            imgView0.setImageBitmap(bmpa);
            tv_img0name.setText(tempObja.getName());
            config.setStylePicA(bmpa);

            imgView1.setImageBitmap(bmpa);
            tv_img1name.setText(tempObja.getName());
        }

        String hint = context.getString(R.string.input);
        // tempObja can be left over from an earlier mode in which A is now off. Its item settings
        // are still applied to the A fields, which then sit in the hidden A panel.
        if (tempObja != null) {
            setEditView(et_AInfo0, tempObja, 0);
            setEditView(et_AInfo1, tempObja, 1);
            setEditView(et_AInfo2, tempObja, 2);
            setEditView(et_AInfo3, tempObja, 3);
            setEditView(et_AInfo4, tempObja, 4);
        }


        // The B panel stays hidden in mode 4 or when no B template is chosen; otherwise its fields
        // follow tempObjb's items.
        if (tempObjb == null || screentype == SAME_AB || styleBid.equals("")) {
            ll_binfo.setVisibility(View.GONE);
            tv_binfo.setVisibility(View.INVISIBLE);

        } else {

            ll_binfo.setVisibility(View.VISIBLE);
            setEditView(et_BInfo0, tempObjb, 0);
            setEditView(et_BInfo1, tempObjb, 1);
            setEditView(et_BInfo2, tempObjb, 2);
            setEditView(et_BInfo3, tempObjb, 3);
            setEditView(et_BInfo4, tempObjb, 4);
        }

        // Posting 100 applies any text already in the fields to the newly loaded templates.
        mhandler.sendEmptyMessage(100);
    }


    /**************************************************************************************************
     *
     *  退出动作监听
     *
     **************************************************************************************************/

    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back must be pressed twice within 2000 ms to finish; the first press only shows a toast
        // and records the time. For example, presses at 0 and 1500 ms finish the activity, while
        // presses at 0 and 2500 ms just show the toast again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {

                toast(getString(R.string.key_appexit));
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置弹窗
     *
     * @param activity
     * @param bgAlpha
     */
    public void backgroundAlpha(Activity activity, float bgAlpha) {
        // Sets the window alpha, for example 0.5f for half transparency, adds the dim-behind flag,
        // and then reapplies the attributes.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);

    }


    /***********************************************
     *         权限验证
     * ********************************************/
    public boolean hasPermission() {
        // Before Android 6, permissions are granted at install, so the method returns true.
        // Otherwise the first missing permission triggers one request for all four under code 20,
        // and the method returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) == PackageManager.PERMISSION_GRANTED)
                continue;

            Log.w(TAG, permissions[i]);
            ActivityCompat.requestPermissions(this, permissions, 20);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera continues only when request REQUEST_CODE_PERMISSION comes back with every permission granted.
        if (requestCode == CameraUtil.REQUEST_CODE_PERMISSION) {
            boolean flag = true;
            // Any denied entry clears flag; an empty result array leaves it true.
            for (int i = 0; i < grantResults.length; i++) {// 判断是否同意权限
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                }
            }
            // 同意权限
            if (flag) {
                CameraUtil.onPermissionGranted(this);
            }
        }
    }


    private void setPageText(int size) {
        // Shows the one-based position over the total; showInfoNo 0 with 4 records reads 1/4. A
        // size of 0 or less reads 0/0.
        if (size <= 0) {
            pageText.setText("0/0");
        } else {
            pageText.setText((showInfoNo + 1) + "/" + size);
        }
    }

    /**
     * 编辑监听
     */
    class InfoTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each change posts a separate message 100, so typing three characters renders the
            // previews three times. Changes made by setText trigger it too.
            mhandler.sendEmptyMessage(100);
        }
    }


    /**
     * 适配器
     */
    private class RoomAdapter implements ISpView<String> {
        /**
         * holder is a field shared across calls; each call reassigns it from the new or recycled
         * row before use.
         */
        ViewHolder holder = null;

        @Override
        public View getView(Context mContext, String data, View convertView) {
            // Standard view-holder recycling: a row is inflated and tagged only when convertView
            // is null, otherwise its holder is read back from the tag.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.sp_room, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_item0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(data);
            return convertView;
        }


        class ViewHolder {
            private TextView textView;

        }
    }
}
