/*
 * Reads an electronic shelf label's state and shows its MAC, battery, version and auth in four
 * text views. The data comes over NFC when a tag is tapped, or over BLE after a QR scan or a press
 * of the read button. The clear button also wipes the label's display over BLE. Every NFC thread,
 * BLE scanner and BLE core callback only posts a code to mhandler, so eslObj and the views change
 * on the main thread. eslObj is the shared state: a QR scan, BLE scan result or NFC read replaces
 * it, and the read and clear buttons act on its MAC.
 */
package com.galnevia.intelligent.activity.device.read;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.qrcode.CaptureActivity;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.utils.BleUtil;
import com.galnevia.intelligent.utils.BmpUtil;
import com.galnevia.intelligent.utils.ErrInfo;
import com.galnevia.intelligent.utils.FinalUtils;
import com.galnevia.intelligent.utils.NfcUtil;
import com.sl.comm.EslSVInfo;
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
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ReadDeviceInfoActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult; it is kept apart from the activity request codes 1
     * (QR scan) and 2 (NFC settings).
     */
    private final static int REQUEST_CODE_PERMISSION = 101;
    NfcAdapter mNfcAdapter = null;
    private NfcObj nfcObj = null;
    private NfcThread nfcThread;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    /**
     * Set by onNewIntent and cleared by onPause, so onResume starts an NFC read only for a freshly
     * delivered tag.
     */
    protected Tag tag;
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
    };
    private ImageView imageScanQr;
    TextView textMac;
    TextView textBatter;
    TextView textVersion;
    TextView textAuth;
    private EslObj eslObj;
    private Button btnRead;
    private Button btnClear;
    //1表示扫描二维码
    private int type = 1;
    private BleScan bleScan;
    private BleObj bleObj;
    private BleCore bleCore;
    private TextView tv_trainmsg;
    private String train_result;
    private AlertDialog alertDial;
    private final int MSG_GET_INFO_SUCCESS = 0x0101;
    /**
     * Phase of the clear sequence: 0 while the query batch runs, 1 once the clean images are
     * queued; MSG_BLE_CLEAR_CONNECT resets it to 0.
     */
    private int bletimer = 0;
    private static final int MSG_BLE_SCAN_RESULT = 0x012C;
    private static final int MSG_BLE_CLEAR_CONNECT = 423;
    /**
     * One-shot scan timeout; the task acts only while taskGoing is still true, so clearing the
     * flag also disarms a task already scheduled.
     */
    Timer timer = null;
    TimerTask task = null;
    boolean taskGoing = false;
    /**
     * The scanning dialog from stopDialog; a matching scan result, the timeout or its stop button
     * closes it.
     */
    AlertDialog.Builder alertBuilder;
    AlertDialog dialog;

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only NFC_InitSucc is handled in this first switch. The second switch has no case for NFC_InitSucc, so
            // that message ends here.
            switch(msg.what){
                case NFC_InitSucc:
                    nfcThread.Train_CMD();
                    break;
                default:
            }
            switch (msg.what) {
                case MSG_BLE_SCAN_RESULT:
                    // The 5 s timeout runs from the start of the scan (stopDialog), so other
                    // tags' advertisements don't push it back. It starts here only if none is
                    // pending.
                    if(!taskGoing) timerStart();
                    // The scanner reports every label that passes the table filter. Only the one
                    // whose MAC matches eslObj, ignoring case, is taken, and the rest wait out the
                    // timeout.
                    BleScanObj scanObj = (BleScanObj)msg.obj;
                    if(scanObj.getMac().equalsIgnoreCase(eslObj.getMac())){
                        // SVersion is blanked, so ShowInfo shows a version only when base_v is
                        // non-zero.
                        eslObj = BleUtil.getEslObj(scanObj,db);
                        eslObj.setSVersion("");
                        ShowInfo();
                        cancelTimer();
                        toast(getResources().getString(R.string.read_suc));
                        if(dialog.isShowing()) dialog.dismiss();
                    }
                    break;
                case NFC_InitFail:
                    ClearInfo();
                    toast(R.string.esl_nfc_tip0);
                    break;
                case NFC_TrainSucc:{
                    JSONObject json = nfcObj.getJson();
                    StringBuilder errStr = new StringBuilder();
                    // For a label of another table type, an alert with errStr is shown and the
                    // stored record is left untouched.
                    if(NfcUtil.isNotCurrTable(context, json, errStr, tabletype)){
                        cancelProgress();
                        showAlertDial(errStr.toString());
                        break;
                    }
                    String mac = json.optString("mac");
                    // Starting from the stored record keeps fields such as name and room; the
                    // tag's values overwrite the rest and the record is written back.
                    eslObj = DBEsl.findByMac(db,mac);
                    eslObj.setMac(mac);
                    eslObj.setBatter(json.optDouble("batter"));
                    eslObj.setSVersion(json.optString("sv"));
                    eslObj.setScanPwd(json.optBoolean("pwd"));
                    eslObj.auth = json.optBoolean("auth");
                    // The battery and screen types are derived from the version string, so
                    // SVersion must be set from the same read first.
                    EslSVInfo eslSVInfo = new EslSVInfo(eslObj.SVersion);
                    eslObj.batType = eslSVInfo.getBatteType();
                    eslObj.screenType = eslSVInfo.getScreenSize();
                    DBEsl.update(db, eslObj);
                    ShowInfo();
                    toast(R.string.esl_readinfo);
                    break;
                }
                case NFC_TrainFail:
                    ClearInfo();
                    toast(R.string.esl_nfc_tip0);
                    break;
                // Second clear phase, posted when the first batch succeeds. It sets the password
                // chosen by scan_pwd and saves two clean bitmaps (built with index 0 and 1) as
                // slots 1 and 2. It then queues a show command and sends it all on the open
                // connection.
                case 500: {
                    // Marks the second phase so the next TrainsSucc (BLE_Train_Succ) disconnects instead of
                    // posting 500 again.
                    bletimer = 1;
                    bleObj.setPwd(config.getEsl_pwd(eslObj.scan_pwd));
                    byte[] bmpData1 = BmpUtil.getCleanBmp(context, eslObj, 0);
                    byte[] bmpData2 = BmpUtil.getCleanBmp(context, eslObj, 1);
                    bleObj.setCmdSaveDataV2(bmpData1,1,"");
                    bleObj.setCmdSaveDataV2(bmpData2,2,"");
                    bleObj.setCmdPic_show(1,2);
                    bleCore.setBleObj(bleObj);
                    bleCore.sendCmd();
                    break;
                }
                // The commands queued on bleObj are sent only once the link is up; in the clear
                // flow this is the query batch.
                case BLE_Connected:
                    tv_trainmsg.setText(getString(R.string.ble_train_data_start)+bleObj.getMac());
                    bleCore.sendCmd();
                    break;
                case BLE_DisConnect:
                    // State 0 counts as success: the version returned by the query is shown and
                    // saved, and info_MSG1 is emptied. Any other state reports the error text for
                    // errinfo instead.
                    if(bleObj.getState() == 0) {
                        train_result = bleObj.getMac() + getString(R.string.ble_clear_succ);
                        String reVersion = bleObj.getJson().optString("sv");
                        textVersion.setText(reVersion);
                        eslObj.setSVersion(reVersion);
                        eslObj.setInfo_MSG1("");
                        DBEsl.update(db, eslObj);
                        ShowInfo();
                    }
                    else train_result = bleObj.getMac() + ErrInfo.getErrorText(context, bleObj.getErrinfo());
                    alertDial.dismiss();
                    // The result dialog is shown only when alertShowing is false.
                    if(!alertShowing) showAlertDial(train_result);
                    break;
                case BLE_Train_Succ:
                    // Every successful batch lands here. The first one moves to phase two via 500;
                    // the second ends by disconnecting, and the result is then reported from
                    // BLE_DisConnect.
                    if(bletimer == 0) mhandler.sendEmptyMessage(500);
                    else{
                        bleCore.disConnect();
                        tv_trainmsg.setText(getString(R.string.train_succ)+bleObj.getMac());
                    }
                    break;
                case BLE_Train_Fail:
                    tv_trainmsg.setText(getString(R.string.ble_train_fail)+bleObj.getMac());
                    bleCore.disConnect();
                    break;
                // Sent by the training dialog's button. During a scan it only stops scanning;
                // otherwise it disconnects and shows train_result with the interrupt text
                // appended.
                case Interrupt_Map:
                    alertDial.dismiss();
                    if(bleScan.isScan()) bleScan.stopScanDevice();
                    else{
                        bleCore.disConnect();
                        train_result = train_result+textMac.getText().toString() +getString(R.string.disconnect_map);
                        showAlertDial(train_result);
                    }
                    break;
                // Starts a clear: it resets the phase and result and fills groupName from the room
                // id. It then builds a BleObj with repeat 2 and the battery/version, HV and IC
                // queries, and connects; BLE_Connected sends them.
                case MSG_BLE_CLEAR_CONNECT:
                    bletimer = 0;
                    train_result = "";
                    eslObj.groupName = DBEslRoom.findNameById(db,eslObj.roomid);
                    bleObj = new BleObj();
                    bleObj.setRepeat(2);
                    bleObj.setMac(eslObj.getMac());
                    bleObj.setCmdBatterSV();
                    bleObj.setCmdHV();
                    bleObj.setCmdIC();
                    bleCore.setBleObj(bleObj);
                    bleCore.connect();
                    break;
            }
        }
    };

    /**
     * 启动扫描超时计时器
     */
    private void timerStart(){
        if(taskGoing) taskGoing = false;
        if(timer!=null){
            timer.cancel();
            timer = null;
        }
        if(task!=null){
            task.cancel();
            task = null;
        }
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if(taskGoing){
                    if(bleScan.isScan()) bleScan.stopScanDevice();
                    if(dialog.isShowing()) dialog.dismiss();
                }
            }
        };
        if(timer!=null && task!= null){
            timer.schedule(task, 5000L);
        }
        taskGoing = true;
    }

    /**
     * 取消计时器
     */
    private void cancelTimer(){
        if(bleScan.isScan()) bleScan.stopScanDevice();
        if(taskGoing) taskGoing = false;
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        if(task != null){
            task.cancel();
            task = null;
        }
    }

    /**
     * Shows a non-cancelable dialog, starts scanning unless a scan already runs, and arms the 5 s
     * timeout; the button stops both scan and timer.
     */
    private void stopDialog(){
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.ble_scaning);
        alertBuilder.setCancelable(false);
        alertBuilder.setPositiveButton(R.string.ble_scan_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelTimer();
            }
        });
        dialog = alertBuilder.create();
        dialog.show();
        if(!bleScan.isScan()) bleScan.scanDevice();
        timerStart();
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_read_device_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        setTitle(getResources().getString(R.string.title_read));
        initView();
        eslObj = new EslObj();

        initData();
        //NFC初始化
        nfcThread = NfcThread.getIntance(context);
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
        checkNFC();
        //BLE初始化
        if(bleScan == null) bleScan = BleScan.getInstance(context);
        //扫描蓝牙标签
        bleScan.setScanBleName("fntable");
        bleScan.setReUpload(false);
        bleScan.setOnScanCallBack(new BleScanCallBack() {
            @Override
            public void ScanResult(BleScanObj obj) {
                if(BleUtil.isNotCurrTable(obj.getJson(),tabletype)) return;
                Message msg = new Message();
                msg.what = MSG_BLE_SCAN_RESULT;
                msg.obj = obj;
                mhandler.sendMessage(msg);
            }
            @Override
            public void OnErr(int what) {

            }
        });
        if(bleCore == null){
            bleCore = new BleCore(context);
        }
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {
            @Override
            public void DisConnect(int arg0) {
                mhandler.sendEmptyMessage(BLE_DisConnect);
            }

            @Override
            public void Connect() {
                mhandler.sendEmptyMessage(BLE_Connected);
            }

            @Override
            public void TrainsFail(int arg0) {
                mhandler.sendEmptyMessage(BLE_Train_Fail);
            }

            @Override
            public void TrainsSucc() {
                mhandler.sendEmptyMessage(BLE_Train_Succ);
            }
        });
    }

    /**
     * The training dialog is built once and reused by every clear. Its text view tv_trainmsg
     * tracks BLE progress, and its single button posts Interrupt_Map.
     */
    private void initView() {
        imageScanQr = findViewById(R.id.image_scan_qr);
        imageScanQr.setOnClickListener(this);
        btnRead = findViewById(R.id.btn_read);
        btnRead.setOnClickListener(this);
        btnClear = findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(this);
        textMac = findViewById(R.id.text_mac);
        textBatter = findViewById(R.id.text_batter);
        textVersion = findViewById(R.id.text_version);
        textAuth = findViewById(R.id.text_auth);

        View view1 = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        tv_trainmsg = view1.findViewById(R.id.tv_item0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view1);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.disconnect_map, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mhandler.sendEmptyMessage(Interrupt_Map);
            }
        });
        alertDial = builder.create();
    }

    /**
     * Without an adapter only a toast is shown and pendingIntent stays null. When NFC is off, the
     * settings prompt appears but init_NFC still runs, so dispatch is ready once NFC comes on.
     */
    private void checkNFC(){
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(mNfcAdapter == null){
            toast(R.string.esl_nfc_nosupport);
        }else{
            if (!mNfcAdapter.isEnabled()) {
                toast(getResources().getString(R.string.nfc_open));
                OpenNfc();
                init_NFC();
            }
            else{
                init_NFC();
            }
        }
    }

    private void init_NFC(){
        if(DBG) Log.w(TAG, "init_NFC");
        // SINGLE_TOP makes tag intents reach onNewIntent of this running instance instead of
        // starting a new one.
        pendingIntent = PendingIntent.getActivity(
                context, 0,
                new Intent(context, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intentFilters = new IntentFilter[]{new IntentFilter(
                NfcAdapter.ACTION_TECH_DISCOVERED),new IntentFilter(
                NfcAdapter.ACTION_TAG_DISCOVERED)};

        techLists = new String[][] { new String[] { IsoDep.class.getName(),
                NfcA.class.getName() } };
    }

    private void initData() {
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
    }

    /**
     * The name, when set, goes on the line above the MAC. The version is base_v followed by sub_v
     * when base_v is non-zero: base_v 3 and sub_v 12 give "312". When base_v is zero, SVersion is
     * shown.
     */
    private void ShowInfo(){
        if(eslObj == null) eslObj = new EslObj();
        String mac = eslObj.getMac();
        String name = eslObj.getName();
        if(!TextUtils.isEmpty(name)) mac = name+"\n"+mac;
        textMac.setText(mac);
        double dbat = eslObj.getBatter();
        textBatter.setText(Utils.Bat2Str(context, eslObj));
        String sv = "";
        if(eslObj.getBase_v() == 0) sv = eslObj.getSVersion();
        else sv = eslObj.getBase_v() + "" + eslObj.getSub_v();
        textVersion.setText(sv);
        if(eslObj.auth) textAuth.setText(R.string.esl_auth);
        else textAuth.setText(R.string.esl_noauth);
    }


    /**
     * Only the views are blanked; eslObj keeps its MAC, so the read and clear buttons still act on
     * the last label.
     */
    private void ClearInfo(){
        textMac.setText("");
        textBatter.setText("");
        textAuth.setText("");
        textVersion.setText("");
    }

    /**
     * Code 2 means a return from NFC settings and rebuilds the dispatch data. Any other code
     * blanks the views, and only code 1 with RESULT_OK carries a scanned string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 2){
            init_NFC();
        }
        else{
            ClearInfo();
            if (requestCode == 1 && resultCode == Activity.RESULT_OK){
                String mac = FinalUtils.stringIsMac(data.getStringExtra("result"));
                // An empty string from stringIsMac is treated as an invalid scan.
                if(!mac.equals("")){
                    textMac.setText(mac);
                    // eslObj must hold the scanned MAC before stopDialog, since the scan handler
                    // compares each advertisement with it.
                    eslObj = DBEsl.findByMac(db, mac);

                    //检验蓝牙开关状态
                    if(!BleUtil.getBleIsOpen(context,this)) return;
                    //检验位置信息获取权限是否允许
                    BleUtil.checkLocationPermission(context);

                    stopDialog();
				}else{
					toast(getResources().getString(R.string.mac_error));
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mNfcAdapter != null) {
			if(mNfcAdapter.isEnabled()){
				// Null filters and tech lists route every discovered tag here, regardless of
				// intentFilters and techLists.
				mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null,
						null);
			}else{
				Toast.makeText(this, "请打开nfc功能", Toast.LENGTH_SHORT).show();
			}
		}
		else return;
        if(tag == null) return;
		if(nfcObj == null) nfcObj = new NfcObj();
		else nfcObj.clear();
		// Fresh object, so an NFC read never mixes with the previously shown label.
		eslObj = new EslObj();
		Date now = new Date();
		// The command time is 14 digits (year, month, day, hour, minute, second); the fixed locale
		// keeps them ASCII.
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String cmdtime = timeFormat.format(now);
		// These queries produce the fields read in NFC_TrainSucc: mac, batter, sv, pwd and auth.
		nfcObj.setEslType(0);
		nfcObj.setCmdTime(cmdtime);
		nfcObj.setCmdSV();
		nfcObj.setCmdHV();
		nfcObj.setCmdMac();
		nfcObj.setCmdBatter();
		nfcObj.setCmdIC();
		nfcObj.setCmdIsPwd();
		nfcObj.setCmdIsAuth();
		nfcThread.setNfcObj(nfcObj);
		nfcThread.setTag(tag);
		// Init_SUCC posts NFC_InitSucc, which runs Train_CMD, and Train_SUCC then posts NFC_TrainSucc to apply the
		// response.
		nfcThread.Init_CMD();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan and the pending timeout so neither outlives the activity.
		cancelTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mNfcAdapter != null) mNfcAdapter.disableForegroundDispatch(this);
        // Without this, a plain resume would repeat the read on the old tag.
        if(tag != null) tag = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);


		if(intent!=null) {
            // getParcelableExtra gives null when the intent has no tag, which then skips the read
            // in onResume.
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
		else
		{
			tag = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.top_return:
				this.finish();
				break;
			case R.id.btn_read:
				// isNotFastClick gates the button so rapid repeat taps don't start a second scan.
				if(FinalUtils.isNotFastClick()){
					// The read button takes the MAC of the tag shown (ShowInfo may prefix the
					// shown text with the name).
					String mac = eslObj.getMac();
					mac = FinalUtils.stringIsMac(mac);
					if(!mac.equals("")){
						//检验蓝牙开关状态
						if(!BleUtil.getBleIsOpen(context,this)) return;

                        stopDialog();
					}else{
						toast(getResources().getString(R.string.mac_error));
					}
				}
				break;
			case R.id.btn_clear:
				if(FinalUtils.isNotFastClick()){
					// Clear uses eslObj's MAC and shows the training dialog first. It posts
					// MSG_BLE_CLEAR_CONNECT so the connect starts from the handler, like the rest
					// of the sequence.
					String mac = eslObj.getMac();
					mac = FinalUtils.stringIsMac(mac);
					if(!mac.equals("")){
						//检验蓝牙开关状态
						if(!BleUtil.getBleIsOpen(context,this)) return;
						
						tv_trainmsg.setText(getResources().getString(R.string.ble_connect_start)+textMac.getText().toString());
						alertDial.show();
						Message msg = new Message();
						msg.what = MSG_BLE_CLEAR_CONNECT;
						mhandler.sendMessage(msg);
					}else{
						toast(getResources().getString(R.string.mac_error));
					}
				}
				break;
			case R.id.image_scan_qr:
				if(FinalUtils.isNotFastClick()){
					scanBarcode();
				}
				break;
			}
	}

    /**
     * 开启扫码
     */
	public void scanBarcode(){
        // Passed to CaptureActivity as the "type" extra.
        type = 1;
		checkPermission();
	}

    /**
     * 检测权限
     */
	private void checkPermission() {
		// Below API 23 permissions are granted at install, so the scanner opens at once.
		if (Build.VERSION.SDK_INT < 23) {
			onPermissionGranted();
		} else {
			boolean isAllGranted = true;

			// 判断是否所有的权限都已经授予了
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}

			if (isAllGranted) {
				// 如果所有的权限都授予了, 则打开扫码
				onPermissionGranted();
			} else {
				// 请求权限
				ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
			}
		}
	}
	
	/**
	 * 跳转到扫码界面
	 */
	private void onPermissionGranted() {
        // Request code 1 is the case onActivityResult treats as a QR result.
        startActivityForResult(
                new Intent(this, CaptureActivity.class).putExtra("type", type),
                1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case REQUEST_CODE_PERMISSION:
			boolean isAllGranted = true;

			// 判断是否所有的权限都已经授予了
			for (int grant : grantResults) {
				// Any denied permission leaves isAllGranted false, and the scanner then stays
				// closed with no message.
				if (grant != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
				}
			}

			if (isAllGranted) {
				// 如果所有的权限都授予了, 则打开扫码
				onPermissionGranted();
			}
			break;
		}
	}

    /**
     * 跳转到系统NFC开启
     */
	private void OpenNfc(){
		// Cancel just closes the prompt. Confirm opens the system NFC settings with request code
		// 2, so onActivityResult re-runs init_NFC on return.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.nfc_open)
			.setMessage(R.string.nfc_open_qu)
            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
			.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
					startActivityForResult(setNfc, 2);
				}
			})
			.create()
			.show();
	}
}
