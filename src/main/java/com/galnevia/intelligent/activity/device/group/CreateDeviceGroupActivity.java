/*
 * Lets the user pick tags for a new group and save that group, and can also push clear-screen
 * images to the picked tags over BLE. Rows in gdList come from three sources: a BLE scan, a MAC
 * read from a QR code and then searched for over BLE, and an NFC read. Checking a row appends its
 * MAC to selectDevices, and the order of that list sets each tag's number. The BLE scan, BLE
 * connection and NFC callbacks only post codes to mhandler, and the handler does all list,
 * database and dialog work. The clear-screen run is a message chain in mhandler that takes one
 * queued device at a time until ble_queue is empty or the user stops it.
 */
package com.galnevia.intelligent.activity.device.group;

import android.Manifest;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.qrcode.CaptureActivity;
import com.galnevia.intelligent.adapter.IViewProvider;
import com.galnevia.intelligent.adapter.RecyclerAdapter;
import com.galnevia.intelligent.comm.FnQueue;
import com.galnevia.intelligent.comm.UtilTime;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.obj.EslGroupObj;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.utils.BleUtil;
import com.galnevia.intelligent.utils.BmpUtil;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CreateDeviceGroupActivity extends BaseActivity {
    /**
     * The scan-progress dialog, rebuilt by each stopDialog call. The timer task and code
     * BLE_Scan_Search dismiss it, and the dialog's dismiss listener ends QR search mode.
     */
    AlertDialog dialog;
    private BleScan bleScan;//扫描设备
    RecyclerAdapter adapter;
    /**
     * Rows shown in the list. initData hands this list to the adapter, and later code clears it or
     * adds to it in place and then calls notifyDataSetChanged, so the list object is never
     * replaced.
     */
    List<EslObj> gdList;
    /**
     * MACs of the checked rows, in the order they were checked. A MAC at index k shows as number k
     * + 1 in the row and is saved as that number. For example, checking B and then A gives B the
     * number 1 and A the number 2.
     */
    List<String> selectDevices;
    private EslGroupObj eslGroupObj;
    /**
     * Holds one BleObj per selected device for the clear-screen run. showDInfoDialog fills it and
     * code HAS_ESL takes items from it one at a time.
     */
    private FnQueue ble_queue;


    NfcAdapter mNfcAdapter = null;
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFilters;
    private String[][] techLists;
    /**
     * Created on the first NFC read in onResume and cleared and refilled on each read after that.
     * Code NFC_TrainSucc reads its JSON.
     */
    private NfcObj nfcObj = null;
    private NfcThread nfcThread;


    private static final int REQUEST_CODE_PERMISSION = 101;
    private String[] permissions = {Manifest.permission.CAMERA};

    private EditText etGroupName;
    private CheckBox allCheck;
    private RecyclerView rcvDevicelist;
    private TextView textdeviceCount;
    private ImageView btnUpdate,btnClean;
    ImageView imageNfc;

    /**
     * Sent to CaptureActivity as the "type" extra. scanBarcode sets it to 1 before each QR scan.
     */
    private int type = 1;
    /**
     * MAC from the last QR scan after FinalUtils.stringIsMac. While ble_search is true, the scan
     * callback compares each result against it.
     */
    private String QRMacStr = "";
    /**
     * While true, the scan callback forwards only a result whose MAC equals QRMacStr, as code
     * BLE_Scan_Search, and drops every other result. It is set in onActivityResult and cleared
     * when the scan dialog is dismissed, whichever way that happens.
     */
    private boolean ble_search = false;//通过二维码搜索标志



    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);

        showAddBtn(true);
        setAddbtnsrc(R.mipmap.ic_style_save);
        setTitle(getResources().getString(R.string.create_device_group));
        // initView must run first, because initData uses rcvDevicelist, which initView looks up.
        initView();
        initData();
    }
    private void initView(){
        etGroupName = findViewById(R.id.et_groupname);
        btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        btnClean = findViewById(R.id.btn_clear);
        btnClean.setOnClickListener(this);

        allCheck = findViewById(R.id.all_check);
        // CompoundButton also calls this listener when the state is changed in code. For example,
        // btn_clear calls setChecked(false), which posts EslGroup_Devices_ALL and clears the
        // selection.
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mhandler.sendEmptyMessage(EslGroup_Devices_ALL);
            }
        });
        rcvDevicelist = findViewById(R.id.rcv_devicelist);
        textdeviceCount = findViewById(R.id.tv_eslcount);

        findViewById(R.id.btn_map).setOnClickListener(this);

        imageNfc = findViewById(R.id.image_nfc);
        imageNfc.setOnClickListener(this);
        //扫描二维码
        findViewById(R.id.image_scan_qr).setOnClickListener(this);

        //训练设备
        View root = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        tv_trainmsg = root.findViewById(R.id.tv_item0);
        // The progress dialog for the clear-screen run is built once here and reused for every
        // run. Because it is not cancelable, its only way out is the button, which posts
        // Interrupt_Map to stop the run.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(root);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.disconnect_map,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        mhandler.sendEmptyMessage(Interrupt_Map);
                    }
                });
        alertDial = builder.create();

    }
    private void initData() {
        eslGroupObj = new EslGroupObj();

        ble_queue = new FnQueue();

        // The null checks let a repeated call keep the existing list objects and only empty them.
        if (gdList == null) {
            gdList = new ArrayList<>();
        }
        gdList.clear();

        if (selectDevices == null) {
            selectDevices = new ArrayList<>();
        }
        selectDevices.clear();

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvDevicelist.setLayoutManager(manager);
        adapter = new RecyclerAdapter<>(context);
        adapter.setList(gdList);
        adapter.setmViewProvider(new GDevice());
        rcvDevicelist.setAdapter(adapter);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // initNFC registers the NfcThread callbacks before checkNFC fetches the adapter. The icon
        // code below uses imageNfc, which initView sets.
        initNFC();
        checkNFC();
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
    public void onWindowFocusChanged(boolean hasFocus) {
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
    protected void onStart() {
        super.onStart();
        // The scanner is fetched once, but its name filter and callback are set again on every
        // onStart, which replaces the previous callback.
        if (bleScan == null) {
            bleScan = BleScan.getInstance(context);
        }
        bleScan.setScanBleName("fntable");
        bleScan.setReUpload(false);
        bleScan.setOnScanCallBack(new BleScanCallBack() {
            @Override
            public void ScanResult(BleScanObj obj) {
                // Results that do not belong to the current tabletype are dropped before search
                // mode or listing is considered.
                if (BleUtil.isNotCurrTable(obj.getJson(),tabletype)){
                    return;
                }
                if (ble_search) {
                    if (obj.getMac().equals(QRMacStr)) {
                        Message msg = new Message();
                        msg.what = BLE_Scan_Search;
                        msg.obj = obj;
                        mhandler.sendMessage(msg);
                    }
                    return;
                }
                Message msg = new Message();
                msg.what = BLE_Scan;
                msg.obj = obj;
                mhandler.sendMessage(msg);
            }

            @Override
            public void OnErr(int err) {

            }
        });

        if (bleCore == null) {
            bleCore = new BleCore(context);
        }
        // The connect and clear callbacks post nothing while show_dial is false, that is, outside
        // a clear-screen run or after the user has stopped one.
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {
            @Override
            public void TrainsSucc() {
                if (!show_dial) {
                    return;
                }
                mhandler.sendEmptyMessage(BLE_Train_Succ);
            }

            @Override
            public void TrainsFail(int errCode) {
                if (!show_dial) {
                    return;
                }
                mhandler.sendEmptyMessage(BLE_Train_Fail);
            }

            @Override
            public void Connect() {
                if (!show_dial) {
                    return;
                }
                mhandler.sendEmptyMessage(BLE_Connected);
            }

            @Override
            public void DisConnect(int errCode) {
                // Disconnect is always posted, because code BLE_DisConnect is what advances the queue to the
                // next device.
                mhandler.sendEmptyMessage(BLE_DisConnect);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                // Passing null filters and tech lists sends every discovered tag to this activity
                // through the pendingIntent while it is in the foreground.
                mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
            } else {
                Toast.makeText(this, "请打开nfc功能", Toast.LENGTH_SHORT).show();
            }
            // A tag delivered by onNewIntent is read here, because Android resumes the activity
            // after delivering the new intent. With no new tag, the method stops.
            if (tag == null) {
                return;
            }
            if (nfcObj == null) {
                nfcObj = new NfcObj();
            }
            // These requests are read back as mac, sv, pwd, auth and batter when code NFC_TrainSucc is
            // handled.
            nfcObj.clear();
            nfcObj.setEslType(0);
            nfcObj.setCmdMac();
            nfcObj.setCmdSV();
            nfcObj.setCmdIsPwd();
            nfcObj.setCmdIsAuth();
            nfcObj.setCmdBatter();
            // NfcThread runs the read on the tag set here, with the request list built above.
            nfcThread.setNfcObj(nfcObj);
            nfcThread.setTag(tag);
            // Init success (NFC_InitSucc) triggers Train_CMD, and Train success (NFC_TrainSucc) delivers the read
            // data.
            nfcThread.Init_CMD();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
            // Dropping the tag means a later resume with no new intent does not read the same tag
            // again.
            if (tag != null) {
                tag = null;
            }
        }
    }

    /**
     * Set by onNewIntent, read by the next onResume, and cleared in onPause.
     */
    protected Tag tag;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        } else {
            tag = null;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running scan and the scan timeout. This relies on bleScan, which onStart sets.
        cancelTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                Utils.hideKeyboard(this);
                // Both the back path and the save path return result code 2 with an empty intent.
                setResult(2, new Intent());
                finish();
                break;
            case R.id.top_icon:
                // Only space characters are removed before the empty check, so a name made of
                // spaces is rejected but one made of tabs is not.
                if (etGroupName.getText().toString().replace(" ", "").equals("")) {
                    toast(R.string.esl_gname_empty);
                    return;
                }
                if (selectDevices.size() <= 0) {
                    toast(this.getResources().getString(R.string.no_device));
                    return;
                }
                // Saving runs through the handler on the main thread as code EslGroup_Create.
                mhandler.sendEmptyMessage(EslGroup_Create);
                break;
            // A rescan empties the list and the selection, restarts the scan and opens the
            // progress dialog with a 6-second timeout. Unlike btn_clear, it leaves allCheck as it
            // is.
            case R.id.btn_update:
                if (!BleUtil.getBleIsOpen(context,this)){
                    return;
                }
                BleUtil.checkLocationPermission(CreateDeviceGroupActivity.this);
                if (gdList != null) {
                    gdList.clear();
                }
                selectDevices.clear();
                textdeviceCount.setText("" + gdList.size());
                adapter.notifyDataSetChanged();
                if (bleScan.isScan()) {
                    bleScan.stopScanDevice();
                }
                bleScan.scanDevice();
                stopDialog();
                break;
            case R.id.btn_clear:
                if (gdList != null) {
                    gdList.clear();
                    selectDevices.clear();
                    adapter.notifyDataSetChanged();
                    textdeviceCount.setText("" + gdList.size());
                    // Unchecking allCheck fires its listener, which posts EslGroup_Devices_ALL and
                    // resets the check flags that were just cleared.
                    if (allCheck.isChecked()) {
                        allCheck.setChecked(false);
                    }
                }
                break;
            case R.id.image_nfc:
                if (mNfcAdapter != null) {
                    if (mNfcAdapter.isEnabled()) {
                        toast(getString(R.string.nfc_sync));
                    } else {
                        toast(getString(R.string.nfc_open));
                    }
                } else {
                    toast(getString(R.string.nfc_no_support));
                }
                break;
            case R.id.image_scan_qr:
                // The QR screen opens only when isNotFastClick returns true.
                if (FinalUtils.isNotFastClick()) {
                    if (!BleUtil.getBleIsOpen(context,this)){
                        return;
                    }
                    scanBarcode();
                }
                break;
            case R.id.btn_map:
                if (!BleUtil.getBleIsOpen(context,this)){
                    return;
                }
                // Starts the clear-screen flow with a confirmation dialog. The run itself is built
                // only if the user confirms.
                showDInfoDialog();
                break;
        }
    }

    Timer timer = null;
    TimerTask task = null;

    /**
     * Gates the timeout task: the task stops the scan and closes the dialog only while this flag
     * is true.
     */
    boolean taskGoing = false;

    /**
     * Restarts a 6000 ms countdown by cancelling any previous timer and task first. Each BLE_Scan
     * result calls this method, so the scan stops 6 s after the last result. For example, results
     * at 0 s, 2 s and 5 s end the scan at 11 s.
     */
    private void timerStart() {
        if (taskGoing) {
            taskGoing = false;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        timer = new Timer();
        // The task runs on the Timer's own thread, not on the handler's thread.
        task = new TimerTask() {
            @Override
            public void run() {
                if (taskGoing) {
                    if (bleScan.isScan()) {
                        bleScan.stopScanDevice();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        };
        if (task != null && timer != null) {
            timer.schedule(task, 6000);
        }
        taskGoing = true;
    }

    /**
     * Stops the scan first, then drops the flag, the timer and the task, so no pending timeout
     * fires after this point.
     */
    private void cancelTimer() {
        if (bleScan.isScan()) {
            bleScan.stopScanDevice();
        }
        if (taskGoing) {
            taskGoing = false;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * Builds a new dialog on each call and replaces the dialog field. The stop button dismisses
     * the dialog and cancels the timer. Every way of closing it runs the dismiss listener, which
     * ends QR search mode.
     */
    private void stopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ble_scaning);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ble_scan_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelTimer();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ble_search = false;
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
        timerStart();
    }

    /**
     * Maps the four NfcThread outcomes to handler codes. Init success leads to Train_CMD, and
     * train success leads to reading the tag data.
     */
    private void initNFC() {
        nfcThread = NfcThread.getIntance(context);
        nfcThread.setCallBack(new NfcCallBack() {
            @Override
            public void Train_SUCC() {
                mhandler.sendEmptyMessage(NFC_TrainSucc);
            }

            @Override
            public void Train_FAIL() {
                mhandler.sendEmptyMessage(NFC_TrainFail);
            }

            @Override
            public void Init_SUCC() {
                mhandler.sendEmptyMessage(NFC_InitSucc);
            }

            @Override
            public void Init_FAIL() {
                mhandler.sendEmptyMessage(NFC_InitFail);
            }
        });
    }

    private void checkNFC() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            // 设备不支持nfc功能
            toast(R.string.esl_nfc_nosupport);
        } else if (!mNfcAdapter.isEnabled()) {
            toast(this.getResources().getString(R.string.nfc_open));
            OpenNfc();
            init_NFC();
        } else {
            init_NFC();
        }
    }

    private void init_NFC() {
        if (DBG) {
            Log.w(TAG, "init_NFC");
        }
        // The pending intent relaunches this activity with FLAG_ACTIVITY_SINGLE_TOP, so a tag
        // arrives through onNewIntent on the current instance.
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, this.getClass()).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // 拦截处理
        intentFilters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        techLists = new String[][]{{IsoDep.class.getName(), NfcA.class.getName()}};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 comes back from the NFC settings screen opened by OpenNfc, whatever the
        // result code. Request code 1 comes back from the QR capture screen.
        if (requestCode == 2) {
            init_NFC();
            return;
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            QRMacStr = data.getStringExtra("result");
            QRMacStr = FinalUtils.stringIsMac(QRMacStr);
            // An empty string from stringIsMac is treated as an unreadable code and only shows the
            // mac_error toast.
            if (!QRMacStr.equals("")) {
                BleUtil.checkLocationPermission(context);
                // An unknown MAC is listed at once as offline. A scan is started only while the
                // entry is offline, and its result arrives as code BLE_Scan_Search.
                EslObj obj = hasGdObj(QRMacStr);
                if (obj == null) {
                    obj = new EslObj();
                    obj.mac = QRMacStr;
                    obj.onLine = false;
                    gdList.add(obj);
                }
                // A MAC that is already listed online is left alone: no scan is started and no
                // message is shown.
                if (!obj.onLine) {
                    ble_search = true;
                    if (bleScan.isScan()) {
                        bleScan.stopScanDevice();
                    }
                    stopDialog();
                    bleScan.scanDevice();
                }
            } else {
                toast(getResources().getString(R.string.mac_error));
            }
        }
    }

    private void OpenNfc() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.nfc_open);
        alertDialog.setMessage(R.string.nfc_open_qu);
        alertDialog.setNegativeButton(R.string.btn_cancel,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setPositiveButton(R.string.btn_sure,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                        // Request code 2 makes onActivityResult rebuild the NFC intent data when
                        // the user returns.
                        startActivityForResult(intent, 2);
                    }
                });
        alertDialog.create().show();
    }

    public void scanBarcode() {
        type = 1;
        checkPermission();
    }

    private void checkPermission() {
        // Before API 23 (M), permissions are granted at install time, so the QR screen opens at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionGranted();
        } else {
            boolean isAllGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (!isAllGranted) {
                ActivityCompat.requestPermissions(
                        this,
                        permissions,
                        REQUEST_CODE_PERMISSION
                );
            } else {
                onPermissionGranted();
            }
        }
    }

    private void onPermissionGranted() {
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.putExtra("type", type);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            boolean isAllGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //存在未授权的permission
                    isAllGranted = false;
                    break;
                }
            }

            // If any permission is denied, nothing more happens and the QR screen stays closed.
            if (isAllGranted) {
                onPermissionGranted();
            }
        }
    }

    /**
     * After confirmation, builds one BleObj per selected MAC, in selection order. Each job carries
     * a battery and version read, the tag's password and two clean-screen bitmaps, and then
     * setCmdPic_show(1, 2).
     */
    private void showDInfoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.make_sure_clear);
        dialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ble_queue.clear();
                for (int i = 0; i < selectDevices.size(); i++) {
                    String mac = selectDevices.get(i);
                    // This relies on every selected MAC still having a row in gdList, because
                    // eslObj is used without a null check.
                    EslObj eslObj = hasGdObj(mac);
                    BleObj obj = new BleObj();
                    obj.setMac(mac);
                    obj.setCmdBatterSV();
                    obj.setState(2);
                    // The password comes from config and depends on the scan_pwd flag stored on
                    // the row.
                    obj.setPwd(config.getEsl_pwd(eslObj.scan_pwd));
                    // The two bitmaps differ only in the last argument given to getCleanBmp. The
                    // index i + 1 matches the number that the row shows for this MAC.
                    byte[] data = BmpUtil.getBmpData(BmpUtil.getCleanBmp(context, mac, i + 1, 0), eslObj.screenType);
                    obj.setCmdSaveDataV2(data, 1, "");
                    byte[] data1 = BmpUtil.getBmpData(BmpUtil.getCleanBmp(context, mac, i + 1, 10086), eslObj.screenType);
                    obj.setCmdSaveDataV2(data1, 2, "");
                    obj.setCmdPic_show(1, 2);
                    ble_queue.add(obj, "");
                }

                // The queue is empty only when no device is selected, and then a message dialog
                // appears instead of a run.
                if (ble_queue.length() <= 0) {
                    AlertDialog.Builder emptyDialog = new AlertDialog.Builder(CreateDeviceGroupActivity.this);
                    emptyDialog.setMessage(R.string.no_clearScreen);
                    emptyDialog.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    emptyDialog.show();
                } else {
                    Log.i("bear_", "ble_queue.size = " + ble_queue.length());
                    // sendEmptyMessage only queues the message. Code HAS_ESL is handled after this
                    // click handler returns, by which time show_dial is true, so the run is not
                    // cancelled at its first step.
                    mhandler.sendEmptyMessage(HAS_ESL);
                    // The summary text is reset for each run, and code BLE_DisConnect appends one
                    // line per device.
                    train_result = "";
                    show_dial = true;
                    tv_trainmsg.setText(R.string.set_screen_clean);
                    alertDial.show();
                }
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Linear search of gdList by MAC. It returns the first row that matches, or null if there is
     * none.
     */
    private EslObj hasGdObj(String mac) {
        for (EslObj obj : gdList) {
            if (obj.getMac().equals(mac)) {
                return obj;
            }
        }
        return null;
    }


    private static final int HAS_ESL = 100;
    private String MsgSignal = "";
    private BleCore bleCore;
    private String train_result;
    /**
     * The queue item being processed. Codes BLE_Connected, BLE_DisConnect, BLE_Train_Succ,
     * BLE_Train_Fail and Interrupt_Map all read it.
     */
    private BleObj train_bleobj;
    private TextView tv_trainmsg;

    /**
     * True while a clear-screen run is on screen. It gates the BleCore callbacks and code HAS_ESL.
     */
    private boolean show_dial = false;
    private boolean isGetScreenSize = false;

    private Handler mhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EslGroup_Create:
                    // The group record is inserted first, and the roomid given to each tag is read
                    // from eslGroupObj afterwards. Each selected MAC gets its selection index + 1
                    // as its number; for example, [B, A] saves B as 1 and A as 2. DBEsl.findByMac
                    // must return a record for each MAC.
                    eslGroupObj.setName(etGroupName.getText().toString());
                    eslGroupObj.setCTime(UtilTime.getCMTime());
                    eslGroupObj.setCount(selectDevices.size());

                    DBEslRoom.insert(db, eslGroupObj, tabletype);
                    for (int i = 0; i < selectDevices.size(); i++) {
                        String mac = selectDevices.get(i);
                        EslObj eslObj = DBEsl.findByMac(db, mac);
                        eslObj.setNumber(i + 1);
                        eslObj.roomid = eslGroupObj.getID();
                        DBEsl.update(db, eslObj);
                    }
                    Utils.hideKeyboard(CreateDeviceGroupActivity.this);
                    setResult(2, new Intent());
                    finish();
                    break;
                case EslGroup_Devices_ALL:
                    // Checking appends the MACs of the unchecked rows, in list order, after any
                    // MACs already selected. For example, with C already selected and rows A, B,
                    // C, the selection becomes [C, A, B]. Unchecking empties the selection and
                    // clears every row.
                    if (allCheck.isChecked()) {
                        for (EslObj obj : gdList) {
                            if (obj.checked == false) {
                                obj.checked = true;
                                selectDevices.add(obj.getMac());
                            }
                        }
                    } else {
                        selectDevices.clear();
                        for (EslObj obj : gdList) {
                            obj.checked = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case EslGroup_Devices_Show:
                    // Sets each row's checked flag and number from its position in selectDevices.
                    // This keeps the rows consistent after a MAC is added or removed.
                    for (EslObj obj : gdList) {
                        if (selectDevices.contains(obj.getMac())) {
                            obj.checked = true;
                            obj.number = selectDevices.indexOf(obj.getMac()) + 1;
                        } else {
                            obj.checked = false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // One device at a time: HAS_ESL connects, BLE_Connected sends the commands, BLE_Train_Succ/BLE_Train_Fail disconnect,
                // and BLE_DisConnect records the outcome and posts HAS_ESL again. The chain ends when the queue
                // returns null.
                case HAS_ESL:
                    // After a stop (Interrupt_Map), the BLE_DisConnect that follows the disconnect still posts HAS_ESL, and
                    // the run ends here.
                    if (!show_dial) {
                        return;
                    }
                    // ble_queue.get removes the next job. A null result means every job is done,
                    // so the summary is shown.
                    train_bleobj = (BleObj) ble_queue.get();
                    isGetScreenSize = true;
                    if (train_bleobj == null) {
                        if (DBG) {
                            Log.w(TAG, "队列已经为空");
                        }
                        cancelProgress();
                        alertDial.dismiss();
                        showAlertDial(train_result);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    // 显示正在连接
                    tv_trainmsg.setText(getString(R.string.ble_connect_start) + train_bleobj.getMac());


                    bleCore.setBleObj(train_bleobj);
                    // The outcome of connect arrives as code BLE_Connected, or as code
                    // BLE_DisConnect if the connection is lost.
                    bleCore.connect();
                    break;
                case BLE_Connected:
                    if (DBG) {
                        Log.w(TAG, "连接成功 " + train_bleobj.getMac());
                    }
                    tv_trainmsg.setText(getString(R.string.nfc_cscreen) + train_bleobj.getMac());
                    // sendCmd runs the queued commands on the tag. Its result arrives as code
                    // BLE_Train_Succ or BLE_Train_Fail, and both of those disconnect.
                    bleCore.sendCmd();
                    break;
                case BLE_DisConnect:
                    if (DBG) {
                        Log.w(TAG, "设备断开 " + train_bleobj.getMac());
                        Log.w(TAG, "state " + train_bleobj.getState());
                    }
                    if (isGetScreenSize) {
                        isGetScreenSize = false;
                    }
                    int state = train_bleobj.getState();

                    Log.i("bear_", "error = " + train_bleobj.getErrinfo());
                    // A state of 0 counts as success here: a success line is appended, and the
                    // tag's MSG1 and software version from the BleObj JSON are saved. Any other
                    // state appends the fail text with the error info.
                    if (state == 0) {
                        train_result += "\n" + train_bleobj.getMac() + getString(R.string.ble_clear_succ);
                        EslObj obj0 = DBEsl.findByMac(db, train_bleobj.getMac());
                        obj0.setInfo_MSG1(MsgSignal);   //更新MSG1
                        obj0.setSVersion(train_bleobj.getJson().optString("sv"));
                        DBEsl.update(db, obj0);
                    } else {
                        train_result += "\n" + train_bleobj.getMac() + getString(R.string.ble_train_fail)
                                + "   " + train_bleobj.getErrinfo();
                    }
                    // Posting HAS_ESL from here is what moves the run to the next device, whatever
                    // the outcome for this one.
                    mhandler.sendEmptyMessage(HAS_ESL);
                    break;
                case BLE_Train_Succ:
                    if (DBG) {
                        Log.w(TAG, "清屏成功:" + train_bleobj.getMac());
                    }
                    tv_trainmsg.setText(getString(R.string.train_succ) + train_bleobj.getMac());
                    bleCore.disConnect();
                    break;
                case BLE_Train_Fail:
                    if (DBG) {
                        Log.w(TAG, "清屏失败 " + train_bleobj.getMac());
                    }
                    tv_trainmsg.setText(getString(R.string.esl_clr_fail) + train_bleobj.getMac());
                    bleCore.disConnect();
                    break;
                case Interrupt_Map:
                    // Clearing show_dial first makes the connect/clear callbacks drop their
                    // messages. DisConnect still posts BLE_DisConnect, so one more result line is appended
                    // after this summary is built.
                    show_dial = false;
                    bleCore.disConnect();
                    alertDial.dismiss();
                    // The stop line is appended to the lines already built, so the summary lists
                    // finished devices and then the device that was stopped.
                    train_result += train_bleobj.getMac() + getString(R.string.esl_clr_stop);
                    showAlertDial(train_result);
                    break;
                case BLE_Scan:
                    // Each listed or filtered result restarts the 6-second timeout, so the scan
                    // keeps going while tags keep appearing.
                    timerStart();
                    EslObj obj = BleUtil.getEslObj((BleScanObj) msg.obj, db);
                    // A tag is listed only if it has no roomid or its roomid matches this group.
                    // Tags that belong to another group are skipped without a message.
                    if (TextUtils.isEmpty(obj.roomid) || obj.roomid.equals(eslGroupObj.getID())) {
                        obj.number = Default_Serial;
                        gdList.add(obj);
                        adapter.notifyDataSetChanged();
                        textdeviceCount.setText("" + gdList.size());
                    }
                    break;
                case BLE_Scan_Search:
                    // The scan stops at the first match, because search mode waits for only one
                    // MAC.
                    bleScan.stopScanDevice();
                    EslObj eslObj = BleUtil.getEslObj((BleScanObj) msg.obj, db);
                    eslObj.number = Default_Serial;
                    eslObj.onLine = true;
                    EslObj listed = hasGdObj(eslObj.getMac());
                    // Three cases: already listed online shows a toast, listed offline is replaced
                    // in place, and not listed at all is appended.
                    if (listed != null && listed.onLine) {
                        toast(getString(R.string.esl_add) + eslObj.getMac());
                    } else if (listed != null) {
                        // The QR code listed it offline; the tag found takes its place.
                        gdList.set(gdList.indexOf(listed), eslObj);
                    } else {
                        gdList.add(eslObj);
                    }
                    adapter.notifyDataSetChanged();
                    textdeviceCount.setText("" + gdList.size());
                    // Dismissing fires the dismiss listener, which clears ble_search.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 332:
                    toast(R.string.esl_create);
                    setResult(2, new Intent());
                    finish();
                    break;
                case NFC_InitSucc:
                    // The second NFC step, whose success brings back the data requested in
                    // onResume.
                    nfcThread.Train_CMD();
                    break;
                case NFC_InitFail:
                case NFC_TrainFail:
                    toast(R.string.esl_nfc_tip0);
                    break;
                case NFC_TrainSucc:
                    JSONObject json = nfcObj.getJson();
                    StringBuilder errorMsg = new StringBuilder();
                    // A tag that does not belong to the current tabletype stops here and shows the
                    // error text that NfcUtil built.
                    if (NfcUtil.isNotCurrTable(context,json,errorMsg,tabletype)){
                        cancelProgress();
                        showAlertDial(errorMsg.toString());
                        return;
                    }
                    String mac = json.optString("mac");
                    EslObj obj1 = DBEsl.findByMac(db, mac);
                    obj1.scan_pwd = json.optBoolean("pwd");
                    obj1.auth = json.optBoolean("auth");
                    obj1.setSVersion(json.optString("sv"));
                    obj1.setBatter(json.optDouble("batter"));
                    // The screen size and battery type are taken from the software version string.
                    // Later, showDInfoDialog uses screenType to build bitmaps that fit the tag.
                    EslSVInfo eslSVInfo = new EslSVInfo(obj1.getSVersion());
                    obj1.screenType = eslSVInfo.getScreenSize();
                    obj1.batType = eslSVInfo.getBatteType();
                    // The database is updated before the group check, so a tag that belongs to
                    // another group or is already listed still has its fresh readings saved.
                    DBEsl.update(db, obj1);
                    if (TextUtils.isEmpty(obj1.roomid) || obj1.roomid.equals(eslGroupObj.getID())) {
                        obj1.number = Default_Serial;
                        // A tag that is already listed shows a toast and is not added again. The
                        // count text stays the same.
                        if (hasGdObj(obj1.getMac()) != null) {
                            toast(R.string.esl_add);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                        gdList.add(obj1);
                        adapter.notifyDataSetChanged();
                        textdeviceCount.setText("" + gdList.size());
                    } else {
                        // The tag belongs to a different group, so it is not listed and the toast
                        // names that group.
                        String groupName = DBEslRoom.findNameById(db, obj1.roomid);
                        toast(getString(R.string.has_group) + groupName);
                    }
                    break;
            }
        }
    };


    private AlertDialog alertDial;

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_create_devicegroup;
    }

    /**
     * Binds one row per EslObj. The row's number comes from selectDevices, not from bean.number.
     */
    private class GDevice implements IViewProvider<EslObj> {
        @Override
        public int resLayout() {
            return R.layout.item_create_dg;
        }

        @Override
        public void onBindView(View root, EslObj bean) {
            ImageView img_header = root.findViewById(R.id.img_header);
            TextView text_number = root.findViewById(R.id.text_number);
            TextView etmac = root.findViewById(R.id.mac);
            TextView tvBelong = root.findViewById(R.id.belong);
            CheckBox chb_item0 = root.findViewById(R.id.chb_item0);
            TextView info_MSG1 = root.findViewById(R.id.text_signal);
            ImageView imgBind = root.findViewById(R.id.img_bind);
            img_header.setImageResource(R.mipmap.icon_dinfo_header);
            // The bind icon appears only for tags whose scan_pwd flag is set.
            if (bean.scan_pwd) {
                imgBind.setImageResource(R.mipmap.ic_bind);
                imgBind.setVisibility(View.VISIBLE);
            } else {
                imgBind.setVisibility(View.GONE);
            }

            String nameStr = bean.getName();
            // A tag name, when present, shows on a second line in parentheses after the MAC.
            etmac.setText(TextUtils.isEmpty(nameStr) ? bean.getMac() : bean.getMac() + "\n(" + nameStr + ")");

            String signal = bean.getInfo_MSG1();
            if (!TextUtils.isEmpty(signal)) {
                info_MSG1.setText(signal);
            } else {
                info_MSG1.setText("");
            }
            // The shown number is the MAC's position in selectDevices + 1. A row that is not
            // selected, or whose index is 1000 or more, shows no number. For example, with
            // selectDevices [B, A], row A shows "2".
            int k = selectDevices.indexOf(bean.getMac());
            if (k < 0 || k >= 1000) {
                text_number.setText("");
            } else {
                text_number.setText("" + (k + 1));
            }
            chb_item0.setChecked(bean.checked);
            // The bean is stored on the view, so the listener acts on the row currently bound to
            // this recycled view, not on one from an earlier bind.
            chb_item0.setTag(bean);
            chb_item0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EslObj bean = (EslObj) v.getTag();
                    String mac = bean.getMac();
                    // The click toggles the bean's own flag and adds or removes only its MAC.
                    // Adding skips a MAC that is already present.
                    bean.checked = !bean.checked;
                    if (bean.checked) {
                        if (selectDevices.indexOf(mac) < 0) {
                            selectDevices.add(mac);
                        }
                    } else {
                        if (selectDevices.indexOf(mac) >= 0) {
                            selectDevices.remove(mac);
                        }
                    }
                    // Code EslGroup_Devices_Show renumbers all rows, since removing one MAC shifts the ones after
                    // it.
                    mhandler.sendEmptyMessage(EslGroup_Devices_Show);
                }
            });
        }
    }
}
