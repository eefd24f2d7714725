/*
 * Lets the user crop a picture to the current table type's size and dither it with
 * BMPConverterUtil.PALETTE_BWR. The result can then be saved as a background PNG with a database
 * record, or written to a label over BLE or over NFC. The BLE scanner, BLE core and NFC thread
 * callbacks only post message codes to mhandle, so every step of both transfer sequences runs
 * there, one message at a time. For BLE, a scanned QR code gives a MAC, and the scan result with
 * that MAC triggers the connect. The connect runs the queued commands, and success or failure
 * triggers a disconnect whose callback shows the outcome. For NFC, onNewIntent stores the tag,
 * onResume queues info queries, and their reply queues the image write; floydBmp must be set
 * before any of the three outputs.
 */
package com.galnevia.intelligent.activity.floyd;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.qrcode.CaptureActivity;
import com.galnevia.intelligent.comm.UtilTime;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.PicBgObj;
import com.galnevia.intelligent.utils.BleUtil;
import com.galnevia.intelligent.utils.BmpUtil;
import com.galnevia.intelligent.utils.ErrInfo;
import com.galnevia.intelligent.utils.FinalUtils;
import com.galnevia.intelligent.utils.NfcUtil;
import com.galnevia.intelligent.view.Config;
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
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dither.bear.com.floyd.BMPConverterUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class FloydActivity extends BaseActivity {

    private ImageView imageFloyd;
    private ImageView imageNfc;
    private ImageView imageScanQr;
    private Button btnGetBmp;
    private NfcThread nfcThread;
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    /**
     * Outcome text for the last BLE session, built in the disconnect or cancel case and shown in a
     * dialog.
     */
    private String train_result;
    /**
     * Set by onNewIntent and consumed by onResume; it is reset to null when an NFC write finishes
     * or fails, so a later resume does not start another write.
     */
    protected Tag tag;
    BMPConverterUtil bmpUtil;
    /**
     * Built when an authorized label is found in the scan and read by every later BLE case; stays
     * null until then.
     */
    BleObj bleObj;
    private BleScan bleScan;
    private BleCore bleCore;
    private EslObj eslObj;
    private TextView tv_trainmsg;
    private AlertDialog alertDial;
    private String[] permissions = new String[] { Manifest.permission.CAMERA };
    /**
     * Passed to CaptureActivity as the "type" extra; scanBarcode sets it to 1 before each scan.
     */
    private int type = 1;
    private static final int REQUEST_CODE_PERMISSION = 101;
    /**
     * MAC that scan results are compared against; after a successful QR scan it holds the value
     * returned by FinalUtils.stringIsMac.
     */
    private String QRMacStr = "dafa";
    /**
     * croppedBmp holds the raw crop result, and floydBmp holds the scaled, dithered copy that is
     * shown, saved and sent; both are null until the first successful crop.
     */
    private Bitmap floydBmp = null, croppedBmp = null;
    /**
     * Created on the thread that builds the activity, so the callback threads reach the views and
     * the database only through the messages handled here.
     */
    private Handler mhandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    showToast(R.string.bg_savesucc);
                    break;
                // Posted by ScanResult once a label with the QR MAC is seen. The queued commands
                // are a battery/SV query, an HV query, the image data and a show-picture command,
                // and they run only after BLE_Connected calls sendCmd.
                case 423:
                    tv_trainmsg.setText(R.string.map_pic);
                    BleScanObj scanObj = (BleScanObj) msg.obj;
                    eslObj = BleUtil.getEslObj(scanObj, db);
                    // An unauthorized label only gets a toast; no connection is made and the
                    // progress dialog stays open until Cancel.
                    if (!eslObj.auth) {
                        showToast(R.string.fd_no_auth);
                    } else {
                        bleObj = new BleObj();
                        bleObj.setCmdBatterSV();
                        bleObj.setMac(eslObj.getMac());
                        bleObj.setPwd(config.getEsl_pwd(eslObj.scan_pwd));
                        bleObj.setState(2);
                        bleObj.setCmdHV();
                        // The image bytes depend on the label's screenType, so the same floydBmp
                        // can encode differently for different labels.
                        byte[] bmpdata = BmpUtil.getBmpData(floydBmp, eslObj.screenType);
                        bleObj.setCmdSaveDataV2(bmpdata, 1, "");
                        bleObj.setCmdPic_show(1, 1);
                        bleCore.setBleObj(bleObj);
                        bleCore.connect();
                    }
                    break;
                case BLE_Connected:
                    // The queued commands are sent only once the link is up; their success or
                    // failure comes back as BLE_Train_Succ or BLE_Train_Fail.
                    tv_trainmsg.setText(getString(R.string.ble_train_data_start) + bleObj.getMac());
                    bleCore.sendCmd();
                    break;

                case BLE_Train_Succ:
                    tv_trainmsg.setText(getString(R.string.train_succ) + bleObj.getMac());
                    bleCore.disConnect();
                    break;
                case BLE_DisConnect:
                    // Every BLE session ends here through the DisConnect callback, whether it came
                    // after BLE_Train_Succ, after BLE_Train_Fail or after a cancel. State 0 takes the success branch,
                    // which stores the reported software version.
                    if (bleObj.getState() == 0) {
                        train_result = bleObj.getMac() + getString(R.string.ble_train_succ);
                        // The software version comes from the JSON filled during the session by
                        // the SV query queued in case 423.
                        EslObj eslMsgObj = DBEsl.findByMac(db, bleObj.getMac());
                        JSONObject json = bleObj.getJson();
                        eslMsgObj.setSVersion(json.optString("sv"));
                        DBEsl.update(db, eslMsgObj);
                    } else {
                        train_result = bleObj.getMac() + ErrInfo.getErrorText(FloydActivity.this, bleObj.getErrinfo());
                    }
                    // The progress dialog is closed before the result dialog opens, so the two
                    // never show together.
                    alertDial.dismiss();
                    showAlertDial(train_result);
                    break;
                case BLE_Train_Fail:
                    tv_trainmsg.setText(getString(R.string.ble_train_fail) + bleObj.getMac());
                    bleCore.disConnect();
                    break;
                case Interrupt_Map:
                    alertDial.dismiss();
                    // The Cancel button only stops the scan if one is still running. Otherwise, once
                    // a tag was found, it disconnects, and that disconnect later also arrives as BLE_DisConnect.
                    if (bleScan.isScan()) {
                        bleScan.stopScanDevice();
                    } else if (bleObj != null) {
                        bleCore.disConnect();
                        train_result = (bleObj.getMac() + getString(R.string.disconnect_map));
                        showAlertDial(train_result);
                    }
                    break;
                case NFC_InitSucc: {
                    // The first train command runs the query commands queued in onResume; its
                    // success comes back as NFC_TrainSucc.
                    nfcThread.Train_CMD();
                }
                break;
                case NFC_TrainSucc: {
                    // NFC runs in two passes. With status NFC_BaseInfo the reply holds the tag info, and
                    // the image write is queued. Any other status means the write itself has
                    // finished.
                    if (nfc_status == NFC_BaseInfo) {
                        // The JSON holds the answers to the queries queued in onResume.
                        JSONObject json = nfcObj.getJson();
                        StringBuilder err_str = new StringBuilder();
                        // isNotCurrTable writes its message into err_str; on a mismatch the write
                        // is abandoned and nfc_status stays NFC_BaseInfo.
                        if (NfcUtil.isNotCurrTable(context, json, err_str, tabletype)) {
                            cancelProgress();
                            showAlertDial(err_str.toString());
                            return;
                        }
                        // 存储标签的信息
                        eslObj = DBEsl.findByMac(db, json.optString("mac"));
                        eslObj.setSVersion(json.optString("sv"));
                        eslObj.setHVersion(json.optString("hv"));
                        eslObj.scan_pwd = json.optBoolean("pwd");
                        eslObj.auth = json.optBoolean("auth");
                        DBEsl.update(db, eslObj);
                        // EslSVInfo derives the battery type and screen size from the stored
                        // software version; screenType must be set before getBmpData below uses
                        // it.
                        EslSVInfo svInfo = new EslSVInfo(eslObj.SVersion);
                        eslObj.batType = svInfo.getBatteType();
                        eslObj.screenType = svInfo.getScreenSize();
                        // The password used for the write depends on the tag's reported pwd flag.
                        nfcObj.setCurrPwd(config.getEsl_pwd(eslObj.scan_pwd));
                        byte[] bmpdata = BmpUtil.getBmpData(floydBmp, eslObj.screenType);
                        nfcObj.setCmdSaveDataV2(bmpdata, 1, "");
                        nfcObj.setCmdShowPic(1, 1);
                        // Switching the status sends the next NFC_TrainSucc to the finished branch
                        // instead of repeating the info step.
                        nfc_status = NFC_ShowPic;
                        nfcThread.Train_CMD();
                    } else {
                        if (tag != null)
                            tag = null;
                        showAlertDial(getString(R.string.train_succ));
                        cancelProgress();
                    }
                }
                break;
                // Init and train failures are handled alike: the progress view is closed, the NFC
                // error text is shown and the stored tag is dropped.
                case NFC_InitFail:
                case NFC_TrainFail:
                    cancelProgress();
                    showAlertDial(nfcObj.getErr_info());
                    if (tag != null)
                        tag = null;
                    break;
            }
        }
    };
    /**
     * Reused across taps; onResume creates it once and clears it before each new tag.
     */
    private NfcObj nfcObj = null;
    /**
     * Holds NFC_BaseInfo during the query pass and NFC_ShowPic during the write pass.
     */
    private int nfc_status = 0;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_floyd;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        setTitle(getResources().getString(R.string.set_floyd));
        showAddBtn(true);
        setAddbtnsrc(R.mipmap.ic_style_save);
        initView();
        initData();
    }

    @Override
    public void onStart() {
        // The scanner is a shared instance, so its name filter and callback are set again on every
        // start to point at this activity.
        super.onStart();
        if (bleScan == null)
            this.bleScan = BleScan.getInstance(context);
        this.bleScan.setReUpload(false);
        this.bleScan.setScanBleName("fntable");
        this.bleScan.setOnScanCallBack(new BleScanCallBack() {

            @Override
            public void ScanResult(BleScanObj obj) {
                String mac = obj.getMac();
                JSONObject json = obj.getJson();
                // Labels whose advertised data does not match the current table type are ignored
                // before the MAC check.
                if (BleUtil.isNotCurrTable(json, tabletype)) {
                    return;
                }
                // Only the label whose MAC came from the QR code starts a transfer; every other
                // matching label is skipped.
                if (mac.equals(QRMacStr)) {
                    Message msg = new Message();
                    msg.what = 423;
                    msg.obj = obj;
                    mhandle.sendMessage(msg);
                }
            }

            @Override
            public void OnErr(int what) {
            }
        });
    }

    private void initView() {
        imageFloyd = findViewById(R.id.image_floyd);
        imageNfc = findViewById(R.id.image_nfc);
        imageNfc.setOnClickListener(this);
        imageScanQr = findViewById(R.id.image_scan_qr);
        imageScanQr.setOnClickListener(this);
        btnGetBmp = findViewById(R.id.btn_get);
        btnGetBmp.setOnClickListener(this);
        // The inflated view gives tv_trainmsg, the one text field the BLE cases use for progress
        // messages.
        View barDialog = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        tv_trainmsg = barDialog.findViewById(R.id.tv_item0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(barDialog);
        // The dialog cannot be dismissed by back or an outside tap, so closing it always goes
        // through message Interrupt_Map.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.disconnect_map, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mhandle.sendEmptyMessage(Interrupt_Map);
            }
        });
        alertDial = builder.create();
    }

    private void initData() {
        bmpUtil = new BMPConverterUtil();
        // The BLE core is created once and keeps its callback; each callback maps to one handler
        // message.
        if (bleCore == null)
            bleCore = new BleCore(context);
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {
            @Override
            public void DisConnect(int error) {
                mhandle.sendEmptyMessage(BLE_DisConnect);
            }

            @Override
            public void Connect() {
                mhandle.sendEmptyMessage(BLE_Connected);
            }

            @Override
            public void TrainsFail(int code_err) {
                mhandle.sendEmptyMessage(BLE_Train_Fail);
            }

            @Override
            public void TrainsSucc() {
                mhandle.sendEmptyMessage(BLE_Train_Succ);
            }
        });
        // The NFC thread is a shared instance; setting the callback here routes its results to
        // this activity's handler.
        nfcThread = NfcThread.getIntance(context);
        nfcThread.setCallBack(new NfcCallBack() {

            @Override
            public void Init_SUCC() {
                mhandle.sendEmptyMessage(NFC_InitSucc);
            }

            @Override
            public void Init_FAIL() {
                mhandle.sendEmptyMessage(NFC_InitFail);
            }

            @Override
            public void Train_SUCC() {
                mhandle.sendEmptyMessage(NFC_TrainSucc);
            }

            @Override
            public void Train_FAIL() {
                mhandle.sendEmptyMessage(NFC_TrainFail);
            }
        });
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // Without an adapter, init_nfc is skipped and pendingIntent stays null; onResume checks
        // the adapter before enabling dispatch.
        if (nfcAdapter == null) {
            showAlertDial(getString(R.string.no_support_nfc));
            return;
        }
        // A disabled adapter only brings up the settings prompt; setup continues, so dispatch
        // works once NFC is turned on.
        if (!nfcAdapter.isEnabled()) {
            OpenNfc();
        }
        init_nfc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tag intents come from foreground dispatch; without a picture the tag is not stored, so
        // onResume has nothing to write.
        if (intent != null) {
            if (floydBmp == null) {
                toast(R.string.fd_sel_png);
                return;
            }
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        } else
            tag = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DBG) Log.w(TAG, "onResume()...");
        // Foreground dispatch is enabled on every resume, so tags seen while this screen is in
        // front come back through onNewIntent.
        if (null != nfcAdapter)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);

        // Nothing starts unless onNewIntent stored a tag, and nothing starts while alertShowing is
        // set.
        if (tag == null)
            return;
        if (alertShowing)
            return;
        showProgress(getString(R.string.nfc_train_wait));
        if (nfcObj == null)
            nfcObj = new NfcObj();
        else
            nfcObj.clear();
        // NFC_BaseInfo marks the first pass, the info query, for case NFC_TrainSucc.
        nfc_status = NFC_BaseInfo;
        Date date = new Date();
        // Gives a 14-digit timestamp string that setCmdTime queues along with the queries.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        String dateStr = format.format(date);
        // These queued queries fill the JSON that case NFC_TrainSucc reads: sv, hv, mac, pwd and auth.
        nfcObj.setEslType(0);
        nfcObj.setCmdTime(dateStr);
        nfcObj.setCmdSV();
        nfcObj.setCmdHV();
        nfcObj.setCmdMac();
        nfcObj.setCmdBatter();
        nfcObj.setCmdIC();
        nfcObj.setCmdIsPwd();
        nfcObj.setCmdIsAuth();
        nfcThread.setNfcObj(nfcObj);
        nfcThread.setTag(tag);
        // Init_CMD's result arrives as NFC_InitSucc, which starts the first pass, or as
        // NFC_InitFail.
        nfcThread.Init_CMD();
        Utils.Vibrate(context, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saving needs a dithered picture; a fast double tap is filtered before the dialog
            // opens.
            case R.id.top_icon:
                if (FinalUtils.isNotFastClick()) {
                    if (floydBmp == null) {
                        toast(R.string.fd_sel_png);
                        return;
                    }
                    showUpBgDialog();
                }
                break;
            case R.id.top_return:
                finish();
                break;
            case R.id.btn_get:
                if (FinalUtils.isNotFastClick()) {
                    // The crop size comes from the current table type, so the picture matches the
                    // label resolution.
                    showPictureDialog(tabletype.getWidth(), tabletype.getHeight());
                }
                break;
            case R.id.image_scan_qr:
                // A BLE transfer needs both a picture and Bluetooth turned on before the QR
                // scanner opens.
                if (FinalUtils.isNotFastClick()) {
                    if (floydBmp == null) {
                        toast(R.string.fd_sel_png);
                        return;
                    }
                    if (!BleUtil.getBleIsOpen(context, this))
                        return;
                    scanBarcode();
                }
                break;
            case R.id.image_nfc:
                // NFC needs no button; tapping a tag while this screen is in front starts the
                // write through onNewIntent.
                toast(getString(R.string.nfc_sync));
                break;
        }
    }

    private void showPictureDialog(int w, int h) {
        CropImageView.Guidelines mGuide = CropImageView.Guidelines.ON;
        boolean mFixAspectRatio = true;
        // The fixed aspect ratio keeps the crop in w:h proportion; the result returns to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(mGuide)
                .setFixAspectRatio(mFixAspectRatio)
                .setRequestedSize(w, h).setAspectRatio(w, h)
                .start(this);
    }

    private void init_nfc() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        if (nfcAdapter == null) {
            showAlertDial(getString(R.string.no_support_nfc));
            return;
        }
        nfcAdapter.isEnabled();
        // FLAG_ACTIVITY_SINGLE_TOP lets tag intents reach onNewIntent of the running instance
        // instead of starting a new one.
        pendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intentFilters = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        // A tag matches this single tech-list entry only when it supports both IsoDep and NfcA.
        techLists = new String[][]{new String[]{IsoDep.class.getName(), NfcA.class.getName()}};
    }

    private void OpenNfc() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.nfc_open);
        dialog.setMessage(R.string.nfc_open_qu);
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent setnfc = new Intent(Settings.ACTION_NFC_SETTINGS);
                // Request code 2 is not handled in onActivityResult; the new NFC state is picked
                // up by the next onResume.
                startActivityForResult(setnfc, 2);
            }
        });
        dialog.create().show();
    }

    public void scanBarcode() {
        type = 1;
        checkPermission();
    }

    private void checkPermission() {
        // Below API 23 permissions are granted at install time, so the scanner opens at once.
        if (Build.VERSION.SDK_INT < 23) {
            onPermissionGranted();
            return;
        }
        boolean uncheck = false;
        // One missing permission is enough to request the whole array again.
        for (String permission : permissions) {
            int permissionInt = ContextCompat.checkSelfPermission(this, permission);
            if (permissionInt != PackageManager.PERMISSION_GRANTED) {
                uncheck = true;
                break;
            }
        }
        if (uncheck) {
            // 申请相机权限
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_PERMISSION);
        } else {
            onPermissionGranted();
        }
    }

    private void onPermissionGranted() {
        Intent qrIntent = new Intent(this, CaptureActivity.class);
        qrIntent.putExtra("type", type);
        startActivityForResult(qrIntent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // Every entry must be granted; on any denial the scanner simply does not open.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                if (granted) {
                    onPermissionGranted();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DBG) Log.w(TAG, "requestCode " + requestCode + "  resultCode " + resultCode);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop result is read before resultCode is checked; only RESULT_OK loads a new
            // bitmap.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    croppedBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // croppedBmp is not cleared, so a cancelled or failed crop re-dithers the previously
            // picked image if there is one.
            if(croppedBmp==null)
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The crop is scaled to the exact table size first, so the dithered image has
                    // the label's pixel dimensions.
                    floydBmp = bmpUtil.floydSteinberg(zoomImage(croppedBmp, tabletype.getWidth(), tabletype.getHeight()), BMPConverterUtil.PALETTE_BWR);
                    imageFloyd.setImageBitmap(floydBmp);

                }
            });
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String resultStr = data.getStringExtra("result");
                // An empty return is treated as "not a MAC" and only shows an error toast.
                QRMacStr = FinalUtils.stringIsMac(resultStr);
                if (!QRMacStr.equals("")) {
                    // A running scan is stopped first so that the new scan starts clean with the
                    // new QR MAC.
                    if (bleScan.isScan())
                        bleScan.stopScanDevice();
                    tv_trainmsg.setText(getString(R.string.fd_blescan) + resultStr);
                    // The dialog opens before the scan starts, so its Cancel button can stop the
                    // scan at any time.
                    alertDial.show();
                    bleScan.scanDevice();
                    BleUtil.checkLocationPermission(context);
                } else {
                    toast(getResources().getString(R.string.mac_error));
                }
            }
        }
    }

    /**
     * 设置图片大小
     */
    public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
        // Width and height are scaled independently, so the aspect ratio can change. Example:
        // 800×600 to 296×128 gives sx = 0.37 and sy ≈ 0.2133, about 296×128 pixels; since the crop
        // already has the table's aspect ratio, the two scales are normally close.
        int destWidth = width;
        int destHeight = height;
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        float sx = ((float) destWidth / srcWidth);
        float sy = ((float) destHeight / srcHeight);
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy); // 长和宽放大缩小的比例
        // Filtering is on, so downscaling smooths pixels before the dither step.
        return Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    private void showUpBgDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(FloydActivity.this);
        dialog.setMessage(R.string.title_addbg);
        dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                uploadBg(floydBmp);
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void uploadBg(Bitmap bmp) {
        PicBgObj bg = new PicBgObj();
        // Dots are removed from the name in the save path, so the file path follows the name's
        // timestamp without them.
        bg.setName("MY" + UtilTime.getYMDHMS());
        bg.setSave_url(config.getPicdir() + bg.getName().replace(".", ""));
        bg.setDefUse(tabletype.getType());
        bg.setW(tabletype.getWidth());
        bg.setH(tabletype.getHeight());
        bg.setLanguage(Config.is_EN);
        bg.setTime(UtilTime.getCMTime());
        Log.w(TAG, bg.getSave_url());
        File f = new File(bg.getSave_url());
        try {
            FileOutputStream out = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 does not change the saved pixels.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast(R.string.bg_savefail);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            showToast(R.string.bg_savefail);
            return;
        }
        // Only a written file gets a record and the success message.
        DBPic.insert(db, bg);
        // Message 100 shows the success toast through the handler.
        mhandle.sendEmptyMessage(100);
    }

}
