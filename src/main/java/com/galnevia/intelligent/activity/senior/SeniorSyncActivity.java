/*
 * Lets the user pick a room of info records and up to two templates, and previews both templates
 * filled from one record at a time. It then writes the rendered images to an electronic label,
 * either over Bluetooth after the label's MAC is scanned from a QR code, or over NFC when a tag is
 * tapped. Every Bluetooth, NFC, dialog and selection event becomes a message on mhandler, and that
 * handler's switch holds the whole flow. Select_Room, Select_TempA and Select_TempB load and
 * render; the BLE_ cases and code 423 scan, connect, write and disconnect; the NFC_ cases run an
 * info-read pass followed by an image-write pass. The chosen room and template IDs are stored in
 * DBApp and replayed as the same messages in init. After a successful write, the label's DBEsl row
 * gets the first message of the page on screen.
 */
package com.galnevia.intelligent.activity.senior;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.TempV2.TempUtil;
import com.galnevia.intelligent.activity.InfoGroup.GroupSelectActivity;
import com.galnevia.intelligent.activity.SettingActivityNew;
import com.galnevia.intelligent.activity.Simple.MapActivity;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.qrcode.CaptureActivity;
import com.galnevia.intelligent.activity.template.StyleListActivity;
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

//二代强同步 遍历表格中的内容，选模板后确定内容
public class SeniorSyncActivity extends BaseActivity {
    /**
     * Bottom navigation bar; its result listener in init_ids switches to another screen and closes
     * this one.
     */
    private BtnView btnView;
    private TextView tv_selgroup;
    private TextView tv_trainmsg;//负责显示 二代巡检时的结果信息
    private TextView tv_stylea,tv_styleb;
    /**
     * Previews of the two templates. A tap opens the template list for that slot; a long press
     * offers to clear the slot.
     */
    ImageView imgShowStyleA,imgShowStyleB;
    /**
     * Disabled in onStart while no room is loaded, and enabled again whenever a template is
     * rendered.
     */
    private Button btnNext ;
    /**
     * Progress dialog for a Bluetooth sync, built in init_ids around tv_trainmsg. It is shown from
     * onActivityResult and dismissed in the BLE_Scan, BLE_DisConnect and Interrupt_Map cases.
     */
    private AlertDialog alertDial;

    private ImageView btnNfc;
    TextView pageText;//当前页面显示文字信息
    ImageButton btnLeft,btnRight;
    private ImageView imageScanQr,imageNfc;//扫描二维码

    private BleCore bleCore;
    /**
     * Command set for the current Bluetooth attempt, rebuilt from scratch in case 423. Its state
     * and reply JSON are read in case BLE_DisConnect.
     */
    BleObj bleObj;
    private BleScan bleScan;
    /**
     * The label being synced. It is set from the database by the scanned MAC, rebuilt from the
     * scan packet in case BLE_Scan, and reloaded by the MAC read over NFC in case NFC_TrainSucc.
     */
    EslObj eslObj;
    private List<FontObj> list_font;
    /**
     * Text shown after a Bluetooth sync ends. Case Interrupt_Map appends to it rather than
     * replacing it, so it can still hold the text of the previous attempt.
     */
    private String train_result;

    /**
     * Stays null until case Select_Room loads a room. Template selection and the Next button
     * refuse to act while it is null.
     */
    private RoomObj roomObj=null;

    //页面显示部分内容

    private List<InfoObj> groupInfos=new ArrayList<>();

    /**
     * A null template means that slot is unused. It is then written to page 0 on the label, and
     * bmpA or bmpB stays null unless a render has set it.
     */
    private TempObj styleA=null;
    private TempObj styleB=null;
    /**
     * Rendered bitmaps that are sent to the label. onResume refuses an NFC sync while both are
     * null.
     */
    Bitmap bmpA=null;
    Bitmap bmpB=null;
    /**
     * Equals groupInfos.size() after a room is loaded. showInfoNo is the 0-based index of the
     * record being previewed, so it stays within 0..allPage-1.
     */
    private int allPage=0;
    int showInfoNo=0;
    /**
     * First message of the current record, stored as Info_MSG1 on the label row after a successful
     * write; it is empty when the room has no records.
     */
    String saveString="";


    /**
     * Runtime permissions checked in checkPermission before the QR scanner opens.
     */
    private String[] permissions = {Manifest.permission.CAMERA};
    /**
     * Passed as the "type" extra to CaptureActivity; scanBarcode always sets it to 1.
     */
    private int type=1;


    /**
     * Foreground-dispatch arguments for NfcAdapter, filled in init_NFC.
     */
    private IntentFilter[] intentFilters;
    /**
     * Tag from the latest NFC intent. onNewIntent sets it and onPause clears it, so each tap
     * starts at most one sync in onResume.
     */
    protected Tag tag;
    private String[][] techLists;
    private NfcThread nfcThread;


    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_seniorsync;
    }


    /**
     * All callbacks post to this handler, so the UI and database work runs on the thread that
     * created the activity, in posting order. Several cases chain into the next one by posting
     * another message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connection is up, so the commands queued on bleObj in case 423 are sent.
                case BLE_Connected:
                    tv_trainmsg.setText(getString(R.string.ble_train_data_start) + bleObj.getMac());
                    bleCore.sendCmd();
                    break;
                case BLE_DisConnect:
                    // If no room records are loaded, saveString falls back to an empty string. In
                    // the error branch the message text comes from the error code kept on bleObj.
                    if (bleObj.getState() == 0) {
                        train_result = bleObj.getMac() + getString(R.string.ble_train_succ);
                        eslObj.setSVersion(bleObj.getJson().optString("sv"));
                        saveString=groupInfos.isEmpty()?"":groupInfos.get(showInfoNo).getMsg(1);
                        eslObj.setInfo_MSG1(saveString);
                        eslObj.setUpdate_time(System.currentTimeMillis());
                        DBEsl.update(db, eslObj);
                    } else {
                        train_result = bleObj.getMac() + ErrInfo.getErrorText(context, bleObj.getErrinfo());
                    }
                    // The progress dialog is closed before the result dialog, so only one is on
                    // screen.
                    alertDial.dismiss();
                    showAlertDial(train_result);
                    break;
                case BLE_Train_Succ:
                    tv_trainmsg.setText(getString(R.string.train_succ) + bleObj.getMac());
                    bleCore.disConnect();
                    break;
                case BLE_Train_Fail:
                    tv_trainmsg.setText(getString(R.string.ble_train_fail) + bleObj.getMac());
                    bleCore.disConnect();
                    break;
                // Reached from the dialog's only button. While the scan still runs, the label was
                // never reached and stopping the scan is enough. Otherwise the link is dropped and
                // the interruption text is added to train_result.
                case Interrupt_Map:
                    alertDial.dismiss();
                    if (bleScan.isScan()) {
                        bleScan.stopScanDevice();
                    } else {
                        bleCore.disConnect();
                        alertDial.dismiss();
                        train_result = train_result + bleObj.getMac() + getString(R.string.disconnect_map);
                        showAlertDial(train_result);
                    }
                    break;
                case BLE_Scan:
                    // ScanResult has already filtered by table mode and by the QR-code MAC. Here
                    // the label object is rebuilt from the scan packet and the database.
                    BleScanObj obj = (BleScanObj) msg.obj;

                    eslObj = BleUtil.getEslObj(obj, db);
                    // An unauthorised label ends the attempt with a message and no connection is
                    // made.
                    if (!eslObj.auth) {
                        alertDial.cancel();
                        showAlertDial(eslObj.getMac() + "\n " + getString(R.string.esl_no_auth));
                        break;
                    }
                    if (bleScan.isScan()) {
                        bleScan.stopScanDevice();
                    }
                    tv_trainmsg.setText(getString(R.string.ble_connect_start) + eslObj.getMac());
                    // The connect step runs as its own message, code 423, after the scan has been
                    // stopped.
                    mhandler.sendEmptyMessage(423);
                    break;
                case 423:
                    // A new BleObj for each attempt, so commands from an earlier attempt are not
                    // sent again.
                    bleObj = new BleObj();
                    bleObj.setMac(eslObj.getMac());
                    bleObj.setState(2);
                    bleObj.setCmdBatterSV();
                    ScreenType type = eslObj.screenType;
                    // The password comes from config.getEsl_pwd, chosen by the label's scan_pwd
                    // flag.
                    bleObj.setPwd(config.getEsl_pwd(eslObj.scan_pwd));

                    // 两个模板相同只发一次，不同则要发两次
                    byte[] imgA = BmpUtil.getBmpData(bmpA, type);
                    // imgB is converted even in the shared-ID branch below, where it is not used.
                    byte[] imgB = BmpUtil.getBmpData(bmpB, type);
                    // One image is written and shown in both slots only when both templates are
                    // set and share an ID. In every other case A goes to page 1 and B to page 2,
                    // a template not chosen to page 0 (no page), as in DInfoActivity.
                    int pageA = styleA == null ? 0 : 1, pageB = styleB == null ? 0 : 2;
                    if (styleA == null || styleB == null || !styleA.getID().equals(styleB.getID())) {
                        bleObj.setCmdSaveDataV2(imgA, pageA, "");
                        bleObj.setCmdSaveDataV2(imgB, pageB, "");
                        bleObj.setCmdPic_show(pageA, pageB);
                        bleCore.setBleObj(bleObj);
                        bleCore.connect();
                    } else {
                        bleObj.setCmdSaveDataV2(imgA, 1, "");
                        bleObj.setCmdPic_show(1, 1);
                        bleCore.setBleObj(bleObj);
                        bleCore.connect();
                    }
                    break;
                // Image-write pass of the NFC sync. nfc_status leaves NFC_BaseInfo here, so the
                // Train_SUCC of this pass is handled as a finished write in case NFC_TrainSucc.
                case NFC_ShowPic:
                    nfc_status = NFC_ShowPic;
                    String pwd2 = config.getEsl_pwd(eslObj.scan_pwd);
                    // The screen type comes from the version string the tag reported in the info
                    // pass.
                    EslSVInfo svInfo = new EslSVInfo(eslObj.getSVersion());
                    ScreenType type2 = svInfo.getScreenSize();
                    byte[] imgA2 = BmpUtil.getBmpData(bmpA, type2);
                    byte[] imgB2 = BmpUtil.getBmpData(bmpB, type2);
                    // The same password rule as Bluetooth, using the scan_pwd flag just read from
                    // the tag.
                    nfcObj.setCurrPwd(pwd2);
                    // Same slot rule as the Bluetooth path in case 423: one shared image when both
                    // templates have the same ID, otherwise pages 1 and 2 (0 for a missing one).
                    int pageA2 = styleA == null ? 0 : 1, pageB2 = styleB == null ? 0 : 2;
                    if (styleA == null || styleB == null || !styleA.getID().equals(styleB.getID())) {
                        nfcObj.setCmdSaveDataV2(imgA2, pageA2, "");
                        nfcObj.setCmdSaveDataV2(imgB2, pageB2, "");
                        nfcObj.setCmdShowPic(pageA2, pageB2);
                        nfcThread.Train_CMD();
                    } else {
                        nfcObj.setCmdSaveDataV2(imgA2, 1, "");
                        nfcObj.setCmdShowPic(1, 1);
                        nfcThread.Train_CMD();
                    }
                    break;
                case NFC_TrainSucc:
                    // Any state other than NFC_BaseInfo means the image pass has finished. The
                    // label row is then updated with the current page's first message, in the same
                    // way as the Bluetooth path.
                    if (nfc_status != NFC_BaseInfo) {
                        saveString=groupInfos.isEmpty()?"":groupInfos.get(showInfoNo).getMsg(1);
                        eslObj.setInfo_MSG1(saveString);
                        eslObj.setUpdate_time(System.currentTimeMillis());
                        DBEsl.update(db, eslObj);
                        showAlertDial(R.string.train_succ);
                        cancelProgress();
                        break;
                    }
                    // 读取到标签的基本信息
                    JSONObject json = nfcObj.getJson();
                    StringBuilder sb = new StringBuilder();
                    if (NfcUtil.isNotCurrTable(context,json,sb,tabletype)) {
                        cancelProgress();
                        showAlertDial(sb.toString());
                        break;
                    }
                    String mac = json.optString("mac");
                    // The label row is looked up by the MAC from the tag. The auth, password and
                    // version values the tag just reported then overwrite the stored ones.
                    eslObj = DBEsl.findByMac(db, mac);
                    eslObj.auth = json.optBoolean("auth");
                    eslObj.scan_pwd = json.optBoolean("pwd");
                    eslObj.setHVersion(json.optString("hv"));
                    eslObj.setSVersion(json.optString("sv"));

                    EslSVInfo esv = new EslSVInfo(eslObj.SVersion);
                    // Battery type is derived from the software version string rather than
                    // reported directly.
                    eslObj.batType = esv.getBatteType();

                    // Chains into the image-write pass on the same tag connection.
                    mhandler.sendEmptyMessage(NFC_ShowPic);
                    break;
                // Start of the info pass after NFC init succeeds. The tag's clock is set to the
                // phone time as a 14-digit year-to-second string, and the queries below are
                // queued. They run as one Train_CMD, whose success reaches case NFC_TrainSucc with
                // nfc_status still NFC_BaseInfo.
                case NFC_InitSucc:
                    nfcObj.setEslType(0);
                    //获取当前时间
                    Date nowtime = new Date();
                    SimpleDateFormat mformat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                    String str_nowtime = mformat.format(nowtime);

                    nfcObj.setEslType(0);
                    nfcObj.setCmdTime(str_nowtime);
                    nfcObj.setCmdSV();//查询版本号
                    nfcObj.setCmdHV();//查询硬件版本号
                    nfcObj.setCmdMac();//查询MAC地址
                    nfcObj.setCmdBatter();//查询电池电量
                    nfcObj.setCmdIsPwd();//查询是否有密码
                    nfcObj.setCmdIsAuth();//查询是否授权
                    nfcThread.Train_CMD();
                    break;
                case NFC_InitFail:
                // Init and write failures are handled alike: the progress dialog closes and
                // nfcObj's error code is shown. onResume resets nfc_status on the next tap.
                case NFC_TrainFail:
                    cancelProgress();
                    showAlertDial(ErrInfo.getErrorText(SeniorSyncActivity.this,nfcObj.getErr_info()));
                    break;
                case Select_Room:
                    // msg.obj carries the room ID, from the stored setting in init or from
                    // GroupSelectActivity.
                    String groupid=msg.obj.toString();
                    roomObj = DBInfoRoom.findById(db, groupid);

                    groupInfos.clear();
                    DBInfo.findbyRoomId(db, groupInfos, groupid);

                    // The room's count is overwritten with the number of records actually loaded,
                    // and allPage is taken from it.
                    roomObj.setCount(groupInfos.size());

                    tv_selgroup.setText(roomObj.getRoom_name());
                    //显示的页面要改
                    showInfoNo = 0;
                    // Reached through the DisConnect callback, which follows the disconnect issued
                    // by cases BLE_Train_Succ, BLE_Train_Fail and Interrupt_Map. State 0 counts as success; only then are the
                    // label's software version and the current page's first message saved.
                    allPage=roomObj.getCount();
                    // Success and failure both disconnect; the result is reported only after case
                    // BLE_DisConnect runs.
                    setPageText(allPage);
                    // Templates already chosen are refilled from record 0 so the previews match
                    // the new room. With an empty room the old previews stay as they were.
                    if(styleA!=null&&!groupInfos.isEmpty()){
                        InfoObj info=groupInfos.get(showInfoNo);
                        styleA.getItemObj(0).setContent(info.getMsg(1));
                        styleA.getItemObj(1).setContent(info.getMsg(2));
                        styleA.getItemObj(2).setContent(info.getMsg(3));
                        styleA.getItemObj(3).setContent(info.getMsg(4));
                        styleA.getItemObj(4).setContent(info.getMsg(5));
                        bmpA = TempUtil.getBmp(null, styleA, -1);
                        imgShowStyleA.setImageBitmap(bmpA);
                        tv_stylea.setVisibility(View.GONE);
                    }
                    if(styleB!=null&&!groupInfos.isEmpty()){
                        InfoObj info=groupInfos.get(showInfoNo);
                        styleB.getItemObj(0).setContent(info.getMsg(1));
                        styleB.getItemObj(1).setContent(info.getMsg(2));
                        styleB.getItemObj(2).setContent(info.getMsg(3));
                        styleB.getItemObj(3).setContent(info.getMsg(4));
                        styleB.getItemObj(4).setContent(info.getMsg(5));
                        bmpB = TempUtil.getBmp(null, styleB, -1);
                        imgShowStyleB.setImageBitmap(bmpB);
                        tv_styleb.setVisibility(View.GONE);
                        btnNext.setEnabled(true);
                    }

                    break;
                case Select_TempA:
                    // msg.obj carries the template ID, from the stored setting in init or from
                    // StyleListActivity. Fonts and the background picture for the current table
                    // mode are attached before rendering.
                    String tmpID = msg.obj.toString();
                    styleA = new TempObj(DBTemp.findbyID(db, tmpID));

                    styleA.setFont(list_font);
                    styleA.setBG(DBPic.getBmpByPicID(db, styleA.getBgID(), tabletype));

                    // Item n of the template receives message n+1 of the current record: item 0
                    // gets message 1, up to item 4, which gets message 5. With no records the
                    // template renders with its own content.
                    if(!groupInfos.isEmpty()){
                        InfoObj info1=groupInfos.get(showInfoNo);
                        styleA.getItemObj(0).setContent(info1.getMsg(1));
                        styleA.getItemObj(1).setContent(info1.getMsg(2));
                        styleA.getItemObj(2).setContent(info1.getMsg(3));
                        styleA.getItemObj(3).setContent(info1.getMsg(4));
                        styleA.getItemObj(4).setContent(info1.getMsg(5));
                    }
                    bmpA = TempUtil.getBmp(null, styleA, -1);
                    imgShowStyleA.setImageBitmap(bmpA);
                    tv_stylea.setVisibility(View.GONE);
                    // Next is enabled here without checking for a room; the click handler checks
                    // roomObj.
                    btnNext.setEnabled(true);
                    break;
                case Select_TempB:
                    String tmpID2=msg.obj.toString();
                    // Same steps as case Select_TempA, applied to slot B.
                    styleB = new TempObj(DBTemp.findbyID(db, tmpID2));

                    styleB.setFont(list_font);
                    styleB.setBG(DBPic.getBmpByPicID(db, styleB.getBgID(), tabletype));
                    if(!groupInfos.isEmpty()){
                        InfoObj info=groupInfos.get(showInfoNo);
                        styleB.getItemObj(0).setContent(info.getMsg(1));
                        styleB.getItemObj(1).setContent(info.getMsg(2));
                        styleB.getItemObj(2).setContent(info.getMsg(3));
                        styleB.getItemObj(3).setContent(info.getMsg(4));
                        styleB.getItemObj(4).setContent(info.getMsg(5));
                    }
                    bmpB = TempUtil.getBmp(null, styleB, -1);
                    imgShowStyleB.setImageBitmap(bmpB);
                    tv_styleb.setVisibility(View.GONE);
                    btnNext.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
    };





    @Override
    protected void init(Bundle savedInstanceState) {
        // The NFC adapter and foreground-dispatch data are prepared first, and the views are
        // looked up next. The messages posted below use those views when they run.
        checkNFC();
        init_NFC();
        showStatusView(true);
        hideBackView();
        setTitle(getResources().getString(R.string.title_senior_sync));

        list_font= Utils.getList_font(context);
        init_ids();

        //获取配置内容
        String groupid = DBApp.getStr(db, TableType.NONE, Config.is_EN, "senior_grouop", "");

        //地图部分
        if(!TextUtils.isEmpty(groupid)){
            RoomObj r= DBInfoRoom.findById(db,groupid);
            if(r!=null){
                // These messages are handled after init returns and in the order posted. Case Select_Room
                // therefore fills groupInfos before cases Select_TempA and Select_TempB read from it.
                Message msg=new Message();
                msg.what=Select_Room;
                msg.obj=groupid;
                mhandler.sendMessage(msg);
            }
        }

        String tempA_id = DBApp.getStr(db, tabletype, Config.is_EN, "senior_tempa", "");
        // hasTemp guards against a template that was deleted after it was stored.
        if(DBTemp.hasTemp(db,tempA_id)){
            // The screen size comes from the software version just read from the tag in case NFC_TrainSucc,
            // not from eslObj.screenType as in the Bluetooth path.
            Message msg=new Message();
            msg.what=Select_TempA;
            msg.obj=tempA_id;
            mhandler.sendMessage(msg);
        }

        String tempB_id = DBApp.getStr(db, tabletype, Config.is_EN, "senior_tempb", "");
        if(DBTemp.hasTemp(db,tempB_id)){
            Message msg=new Message();
            msg.what=Select_TempB;
            msg.obj=tempB_id;
            mhandler.sendMessage(msg);
        }
    }

    private void init_ids(){
        imageScanQr=findViewById(R.id.image_scan_qr);
        imageScanQr.setOnClickListener(this);

        imageNfc=findViewById(R.id.image_nfc);
        imageNfc.setOnClickListener(this);

        btnNfc=findViewById(R.id.btn_nfc);
        btnNfc.setOnClickListener(this);

        btnView = findViewById(R.id.btn_button);
        // Marks this screen in the navigation bar. In the result listener, ids other than 1 and 3
        // are ignored; for those two the target screen is started and this activity finishes.
        btnView.setCurr_activity(2);
        btnView.setOnClickListener(new BtnView.BtnButtonResult() {
            @Override
            public void onResult(int id) {
                Intent intent = new Intent();
                if (id == 1) {//快捷同步
                    intent.setClass(context, MapActivity.class);
                } else if (id == 3) {//设置界面
                    intent.setClass(context, SettingActivityNew.class);
                } else {
                    return;
                }
                startActivity(intent);
                finish();
            }
        });

        btnLeft=findViewById(R.id.show_previous);
        btnLeft.setOnClickListener(this);
        btnRight=findViewById(R.id.show_next);
        btnRight.setOnClickListener(this);

        tv_stylea=findViewById(R.id.tv_stylea);
        tv_styleb=findViewById(R.id.tv_styleb);
        imgShowStyleA=findViewById(R.id.img_show_style_a);
        imgShowStyleB=findViewById(R.id.img_show_style_b);
        imgShowStyleA.setOnClickListener(this);
        imgShowStyleB.setOnClickListener(this);
        // Returning true consumes the long press, so the tap listener does not also open the
        // template list.
        imgShowStyleA.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w(TAG,"长按  模板A");
                if(styleA!=null){
                    showAlertDelTempA();
                }
                return true;
            }
        });

        imgShowStyleB.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(styleB!=null){
                    showAlertDelTempB();
                }
                return true;
            }
        });



        btnNext=findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        tv_selgroup=findViewById(R.id.tv_selectgroup);
        tv_selgroup.setOnClickListener(this);

        pageText=findViewById(R.id.text_page);
        // With allPage still 0, this shows "0/0" until a room is loaded.
        setPageText(allPage);

        //二代强同步弹窗
        View viewEsl = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        tv_trainmsg = viewEsl.findViewById(R.id.tv_item0);
        AlertDialog.Builder builderEsl = new AlertDialog.Builder(context);
        builderEsl.setView(viewEsl);
        builderEsl.setCancelable(false);
        // The dialog cannot be cancelled, so this button is the only way out; it hands control to
        // case Interrupt_Map.
        builderEsl.setNegativeButton(R.string.disconnect_map, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mhandler.sendEmptyMessage(Interrupt_Map);
            }
        });
        alertDial = builderEsl.create();
    }


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {//设置启动时的界面显示方案
        // Devices without an NFC adapter get no NFC icon. Otherwise the icon shows whether NFC is
        // switched on.
        if (mNfcAdapter == null) {
            imageNfc.setVisibility(View.GONE);
        } else {
            imageNfc.setVisibility(View.VISIBLE);
            if (mNfcAdapter.isEnabled()) {
                imageNfc.setImageResource(R.mipmap.icon_nfc_on);
            } else {
                imageNfc.setImageResource(R.mipmap.icon_nfc_off);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {//启动时探测NFC的开启及关闭状态
        super.onWindowFocusChanged(hasFocus);
        Log.w(TAG, "hasFocus = " + hasFocus);
        if (mNfcAdapter == null) {
            imageNfc.setVisibility(View.GONE);
        } else {
            imageNfc.setVisibility(View.VISIBLE);
            if (mNfcAdapter.isEnabled()) {
                imageNfc.setImageResource(R.mipmap.icon_nfc_on);
            } else {
                imageNfc.setImageResource(R.mipmap.icon_nfc_off);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Next stays disabled until a room is loaded; template selection alone enables it again.
        if(roomObj==null&&btnNext.isEnabled()){
            btnNext.setEnabled(false);
        }
        // BleScan is a shared instance. Its name filter and callback are set again on each start
        // so that scan results come to this screen.
        if (bleScan == null) {
            bleScan = BleScan.getInstance(context);
        }
        bleScan.setScanBleName("fntable");
        bleScan.setReUpload(false);
        bleScan.setOnScanCallBack(new BleScanCallBack() {
            @Override
            public void OnErr(int errCode) {
            }

            @Override
            public void ScanResult(BleScanObj obj) {
                String mac = obj.getMac();
                if (BleUtil.isNotCurrTable(obj.getJson(),tabletype)) {//设备当前模式 与页面当前模式不同
                    return;
                }
                // Only the label whose MAC came from the QR code goes on to connect. eslObj must
                // already be set by onActivityResult when scanning starts.
                if (mac.equals(eslObj.getMac())) {
                    Message msg = new Message();
                    msg.what = BLE_Scan;
                    msg.obj = obj;
                    mhandler.sendMessage(msg);
                }
            }
        });

        if(bleCore==null){
            bleCore=new BleCore(context);
        }
        // Each BleCore callback only posts the matching handler code, so the Bluetooth sequence is
        // driven by mhandler.
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {
            @Override
            public void DisConnect(int errCode) {
                mhandler.sendEmptyMessage(BLE_DisConnect);
            }

            @Override
            public void Connect() {
                mhandler.sendEmptyMessage(BLE_Connected);

            }

            @Override
            public void TrainsFail(int errCode) {
                mhandler.sendEmptyMessage(BLE_Train_Fail);
            }

            @Override
            public void TrainsSucc() {
                mhandler.sendEmptyMessage(BLE_Train_Succ);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DBG) {
            Log.w(TAG, "onResume()。。。");
        }
        if (mNfcAdapter != null) {
            // Foreground dispatch sends tag intents to this activity while it is in front. Without
            // an adapter, nothing else in this method applies.
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
        } else {
            return;
        }
        if (tag == null) {
            if (DBG) {
                Log.w(TAG, "tag == null");
            }
            return;
        }
        // A clear-template dialog is open, so the tap is ignored rather than writing a template
        // that may be cleared.
        if (alertShowing) {
            if (DBG) {
                Log.w(TAG, "有弹出框");
            }
            return;
        }
        // At least one rendered template is required; a preview without bitmaps has nothing to
        // write.
        if(bmpA==null&&bmpB==null){
            showToast(getResources().getString(R.string.choose_style));
            return;
        }

        showProgress(getString(R.string.nfc_train_wait));
        if (nfcObj == null) {
            nfcObj = new NfcObj();
        }
        // The command object is reused across taps and cleared so that no earlier commands are
        // sent again.
        nfcObj.clear();
        // NFC_BaseInfo marks the first NFC pass as the info read; case NFC_TrainSucc uses it to tell that pass from
        // the image-writing pass that case NFC_ShowPic starts.
        nfc_status = NFC_BaseInfo;
        nfcThread.setNfcObj(nfcObj);

        nfcThread.setTag(tag);
        nfcThread.Init_CMD();
        // Vibrates for 1000 ms to acknowledge the tap.
        Utils.Vibrate(context, 1000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch ends with the pause; onResume enables it again.
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
        // Clearing the tag means a later resume without a new tap does not repeat the sync.
        if (tag != null) {//释放Nfc控制权
            tag = null;
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DBG) {
            Log.w(TAG, "onNewIntent()...");
        }
        setIntent(intent);
        if (intent != null) {
            tag = intent.getParcelableExtra(android.nfc.NfcAdapter.EXTRA_TAG);
        } else {
            tag = null;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.show_previous://向前一个点//上一次内容
                if(styleA==null&&styleB==null){
                    toast(R.string.ss_sel_temp);
                    return;
                }
                // Moves back one record if possible; at record 0 nothing happens. At least one
                // template must be chosen first.
                if(showInfoNo>0){
                    showInfoNo=showInfoNo-1;
                    setStyleShow(groupInfos,showInfoNo);
                }
                break;
            case R.id.show_next://向后个点//向后一个内容
                if(styleA==null&&styleB==null){
                    toast(R.string.ss_sel_temp);
                    return;
                }
                // For example, with allPage 3 the valid indices are 0, 1 and 2; at 2 Next does
                // nothing, and with an empty room it never moves.
                if(showInfoNo<allPage-1){
                    showInfoNo=showInfoNo+1;
                    setStyleShow(groupInfos,showInfoNo);
                }
                break;
            case R.id.img_show_style_a://选择A模板，长按则删除模板
                // Templates can only be chosen once a room is loaded. The result comes back to
                // onActivityResult with request code 1, or 2 for slot B.
                if (roomObj==null) {
                    toast(R.string.ss_sel_info);
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setClass(this, StyleListActivity.class);
                intent1.putExtra("select_style", 1);
                startActivityForResult(intent1, 1);
                break;
            case R.id.img_show_style_b://选择B模板
                if (roomObj==null) {
                    toast(R.string.ss_sel_info);
                    return;
                }
                Intent intent2 = new Intent();
                intent2.setClass(this, StyleListActivity.class);
                intent2.putExtra("select_style", 2);
                startActivityForResult(intent2, 2);
                break;
            case R.id.btn_next:
                // A saved template enables Next even when the saved group is gone.
                if (roomObj==null) {
                    toast(R.string.ss_sel_info);
                    return;
                }
                Intent intent=new Intent();
                // A slot without a template is sent as an empty ID, and DInfoActivity gets the
                // room ID with them.
                String a_id="";
                if(styleA!=null){
                    a_id=styleA.getID();
                }
                String b_id="";
                if(styleB!=null){
                    b_id=styleB.getID();
                }

                intent.putExtra("TEMPA_ID",a_id);
                intent.putExtra("TEMPB_ID",b_id);
                intent.putExtra("ROOM_ID",roomObj.getRoom_id());

                intent.setClass(context, DInfoActivity.class);
                startActivity(intent);//跳转至单点页面
                break;
            case R.id.tv_selectgroup://选择一个地图
                // The room list returns its choice to onActivityResult with request code 12.
                Intent intent4 = new Intent();
                intent4.setClass(context, GroupSelectActivity.class);
                intent4.putExtra("SeniorSync",true);
                startActivityForResult(intent4, 12);
                break;
            case R.id.image_nfc:
                // Only gives feedback. Syncing over NFC itself starts when a tag is tapped,
                // through onNewIntent and onResume.
                if (mNfcAdapter != null) {
                    if (mNfcAdapter.isEnabled()) {
                        toast(getString(R.string.nfc_sync));
                        return;
                    } else {
                        toast(getString(R.string.nfc_open));
                    }
                }
                break;
            case R.id.image_scan_qr://扫一扫同步
                // Repeated taps are dropped, and so are taps while Bluetooth is off or no template
                // is chosen. scanBarcode then checks the camera permission.
                if (!FinalUtils.isNotFastClick()) {
                    return;
                }
                if (!BleUtil.getBleIsOpen(context, this)) {
                    return;
                }
                if(styleA==null&&styleB==null){
                    showToast(getResources().getString(R.string.choose_style));
                    return;
                }
                scanBarcode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // stringIsMac yields an empty string when the scan result is not a MAC.
        if (requestCode==99&&resultCode==RESULT_OK) {
            // Templates are checked again because a slot may have been cleared while the scanner
            // was open.
            if(styleA==null&&styleB==null){
                showToast(getResources().getString(R.string.choose_style));
                return;
            }
            String result=data.getStringExtra("result");
            String mac=FinalUtils.stringIsMac(result);
            if(!mac.equals("")){
                tv_trainmsg.setText(getString(R.string.search)+result);
                alertDial.show();
                eslObj= DBEsl.findByMac(db,mac);
                // A scan still running from an earlier attempt is stopped before a new one starts.
                // The location permission check follows the start of the scan.
                if (bleScan.isScan()) {
                    bleScan.stopScanDevice();
                }
                bleScan.scanDevice();
                BleUtil.checkLocationPermission(context);
            }else{
                toast(getResources().getString(R.string.mac_error));
            }
        } else if (requestCode==12&&resultCode==RESULT_OK) {//返回地图ID，根据地图ID获取该地图下的很多信息
            String groupId=data.getStringExtra("ROOM_ID");

            // The choice is stored before the message is posted, so init replays it on the next
            // start.
            DBApp.updateStr(db, TableType.NONE, Config.is_EN, "senior_grouop", groupId);

            Message msg=new Message();
            msg.what=Select_Room;
            msg.obj=groupId;
            mhandler.sendMessage(msg);
        }else if (requestCode==1&&resultCode==RESULT_OK) {//返回选择的模板A
            String tmpID=data.getStringExtra("TEMP_ID");

            // An empty or missing TEMP_ID would be stored as is; init's hasTemp check then skips
            // it.
            DBApp.updateStr(db, tabletype, Config.is_EN, "senior_tempa", tmpID);
            Message msg=new Message();
            msg.what=Select_TempA;
            msg.obj=tmpID;
            mhandler.sendMessage(msg);
        }else if (requestCode==2&&resultCode==RESULT_OK) {//返回选择的模板B
            String tmpID=data.getStringExtra("TEMP_ID");

            DBApp.updateStr(db, tabletype, Config.is_EN, "senior_tempb", tmpID);
            Message msg=new Message();
            msg.what=Select_TempB;
            msg.obj=tmpID;
            mhandler.sendMessage(msg);
        }
    }

    /**
     * Time of the last Back press that showed the exit hint.
     */
    private long exitTime;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen only when pressed twice within 2000 ms. A press 1500 ms after the
        // hint finishes the activity. A press 2500 ms after it shows the hint again and restarts
        // the 2000 ms window.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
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
     * 显示当前页的信息
     */
    private void setStyleShow(List<InfoObj> groupInfos1, int showInfoNo1) {
        // The index must be valid for groupInfos1. The previous and next buttons only move it
        // within 0..allPage-1, so an empty room never reaches here.
        InfoObj info=groupInfos1.get(showInfoNo1);
        if(styleA!=null){
            styleA.getItemObj(0).setContent(info.getMsg(1));
            styleA.getItemObj(1).setContent(info.getMsg(2));
            styleA.getItemObj(2).setContent(info.getMsg(3));
            styleA.getItemObj(3).setContent(info.getMsg(4));
            styleA.getItemObj(4).setContent(info.getMsg(5));
            bmpA = TempUtil.getBmp(null, styleA, -1);
            imgShowStyleA.setImageBitmap(bmpA);
            tv_stylea.setVisibility(View.GONE);
        }
        if(styleB!=null){
            styleB.getItemObj(0).setContent(info.getMsg(1));
            styleB.getItemObj(1).setContent(info.getMsg(2));
            styleB.getItemObj(2).setContent(info.getMsg(3));
            styleB.getItemObj(3).setContent(info.getMsg(4));
            styleB.getItemObj(4).setContent(info.getMsg(5));
            bmpB = TempUtil.getBmp(null, styleB, -1);
            imgShowStyleB.setImageBitmap(bmpB);
            tv_styleb.setVisibility(View.GONE);
            btnNext.setEnabled(true);
        }

        // Keeps the page counter in step with the new index.
        setPageText(allPage);
    }

    private void setPageText(int count){
        // For example, showInfoNo 2 with count 5 shows "3/5"; a count of 0 or less shows "0/0".
        if(count<=0){
            pageText.setText("0"+"/"+"0");
        }else{
            pageText.setText((showInfoNo+1)+"/"+count);
        }
    }

    private NfcObj nfcObj = null;
    /**
     * Holds NFC_BaseInfo during the info-read pass and NFC_ShowPic during the image-write pass;
     * case NFC_TrainSucc branches on it.
     */
    private int nfc_status = 0 ;

    NfcAdapter mNfcAdapter = null;
    private void checkNFC() {
        // Stays null on devices without NFC. Every NFC method here checks it before use.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);//NFC设配器启动
        if (mNfcAdapter != null) {
            if (!mNfcAdapter.isEnabled()) {
                toast(getResources().getString(R.string.nfc_open));
            }
        }
    }

    private PendingIntent pendingIntent;
    private void init_NFC() {
        if (DBG) {
            Log.w(TAG, "init_NFC");
        }
        // SINGLE_TOP makes tag intents reach this running instance through onNewIntent instead of
        // starting a new one.
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(
                context, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(
                android.nfc.NfcAdapter.ACTION_NDEF_DISCOVERED);
        intentFilters = new IntentFilter[]{new IntentFilter(
                android.nfc.NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED)};
        // Both technologies sit in one inner array, so a tag matches the tech filter only if it
        // supports both.
        techLists = new String[][]{new String[]{IsoDep.class.getName(),
                NfcA.class.getName()}};

        // The NfcThread instance is shared, and this activity installs its own callback on it each
        // time init runs.
        nfcThread = NfcThread.getIntance(context);
        // The callbacks map to handler codes NFC_InitSucc (init ok), NFC_InitFail (init fail), NFC_TrainSucc (train ok) and
        // NFC_TrainFail (train fail).
        nfcThread.setCallBack(new NfcCallBack() {
            @Override
            public void Init_SUCC() {
                mhandler.sendEmptyMessage(NFC_InitSucc);
            }

            @Override
            public void Init_FAIL() {
                mhandler.sendEmptyMessage(NFC_InitFail);
            }

            @Override
            public void Train_SUCC() {
                mhandler.sendEmptyMessage(NFC_TrainSucc);
            }

            @Override
            public void Train_FAIL() {
                mhandler.sendEmptyMessage(NFC_TrainFail);
            }
        });
    }



    public void scanBarcode() {
        // The scanner result comes back to onActivityResult with request code 99.
        type=1;
        checkPermission();

    }

    private void checkPermission() {
        // Below API 23 permissions are granted at install time, so the scanner opens directly.
        if(Build.VERSION.SDK_INT < 23){
            onPermissionGranted();
            return;
        }
        int i = 0;
        // Counts granted permissions up to the first one missing; a count short of the array
        // length means a request is needed.
        for (String p : permissions){
            if(ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED)
                break;
            i++;
        }
        if (i!=permissions.length)
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        else
            onPermissionGranted();
    }

    /**
     * Opens the QR scanner with the type extra.
     */
    private void onPermissionGranted() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("type",type);
        startActivityForResult(intent, 99);
    }
    private static final int REQUEST_CODE_PERMISSION = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==REQUEST_CODE_PERMISSION){
            // The scanner opens only when every requested permission is granted. One denial is
            // enough to keep it closed.
            int granted = 1;
            // One denial is enough to keep the scanner closed.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted=0;
                }
            }
            if (granted ==1)
                onPermissionGranted();
        }
    }

    /**
     * Confirms clearing slot A. alertShowing stays true while the dialog is open so that onResume
     * ignores NFC taps. Confirming empties the slot, its bitmap and the stored ID, and the dismiss
     * listener resets the flag in every case.
     */
    private void showAlertDelTempA(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);//可以使用回退键删除提示
        builder.setMessage(R.string.clr_tempA);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {//当弹出框被取消操作时调用
                alertShowing = false;
            }
        });
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertShowing = false;
                styleA = null;
                bmpA = null;//图片内容
                imgShowStyleA.setImageResource(R.mipmap.ic_empty);
                tv_stylea.setVisibility(View.VISIBLE);
                // Storing an empty ID makes init's hasTemp check skip the slot on the next start.
                DBApp.updateStr(db, tabletype, Config.is_EN, "senior_tempa", "");
            }
        });
        alertShowing=true;
        builder.show();
    }

    /**
     * Same as showAlertDelTempA for slot B: the template, the bitmap and the stored ID are
     * cleared, and alertShowing guards NFC taps while the dialog is open.
     */
    private void showAlertDelTempB(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);//可以使用回退键删除提示
        builder.setMessage(R.string.clr_tempB);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {//当弹出框被取消操作时调用
                alertShowing = false;
            }
        });
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertShowing = false;
                styleB = null;
                bmpB = null;//图片内容
                imgShowStyleB.setImageResource(R.mipmap.ic_empty);
                tv_styleb.setVisibility(View.VISIBLE);
                DBApp.updateStr(db, tabletype, Config.is_EN, "senior_tempb", "");
            }
        });
        alertShowing=true;
        builder.show();
    }
}
