/*
 * Edits one device group: it lists the group's electronic shelf labels, lets the user tick them
 * and set their order, and saves the name, the members and their positions to the database.
 * Devices reach the list from the stored group, from a Bluetooth scan, from a scanned QR code
 * followed by a targeted scan, or from an NFC read. Background callbacks from scanning, Bluetooth
 * connections and NFC all post messages to one Handler, so list changes run on the main thread. A
 * ticked subset, in order, can be sent a clean-screen image one device at a time over Bluetooth.
 */
package com.galnevia.intelligent.activity.device.group;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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
import com.galnevia.intelligent.adapter.IViewProvider;
import com.galnevia.intelligent.adapter.RecyclerAdapter;
import com.galnevia.intelligent.comm.FnQueue;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.obj.EslGroupObj;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.utils.BleUtil;
import com.galnevia.intelligent.utils.BmpUtil;
import com.galnevia.intelligent.utils.CameraUtil;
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

/**
 * All list edits go through gdList and orderList, and both are touched only from click listeners
 * and the Handler, so they stay on the main thread.
 */
public class GroupDeviceListActivity extends BaseActivity {

    /**
     * Stays null when the device has no NFC hardware; onResume and onPause check it before any
     * dispatch call.
     */
    NfcAdapter mNfcAdapter = null;
    private NfcObj nfcObj = null;
    String groupId = "";
    String groupName = "";
    String updateTime = "";
    private ImageView imageNfc, btnUpdate, btnClean;
    private EditText etGroupName;
    private TextView textdeviceCount;
    private RecyclerView rcvDevicelist;
    private CheckBox allCheck;
    private AlertDialog alertDial;
    /**
     * gdList backs the adapter and is what the screen shows and what save writes. groupDevices
     * keeps the stored membership so the update button can rebuild gdList from it.
     */
    List<EslObj> gdList, groupDevices;
    /**
     * MACs of ticked devices in display order. A device's position here plus one is the number
     * shown in its row and the number written on save. Unticked devices are absent.
     */
    List<String> orderList ;
    RecyclerAdapter adapter;
    private EslGroupObj groupObj;

    /**
     * QRMacStr holds the MAC from the last valid QR scan. ble_search is true while a scan hunts
     * for that single MAC.
     */
    private String QRMacStr = "";
    private boolean ble_search = false;
    private BleCore bleCore;
    private BleScan bleScan;

    /**
     * Looks up the views and wires the click targets back to this activity's onClick. It also
     * builds the clean-screen progress dialog once, so later runs only update its text and show
     * it.
     */
    private void initView() {
        findViewById(R.id.btn_map).setOnClickListener(this);
        imageNfc = findViewById(R.id.image_nfc);
        imageNfc.setOnClickListener(this);
        findViewById(R.id.image_scan_qr).setOnClickListener(this);
        etGroupName = findViewById(R.id.et_groupname);
        btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        btnClean = findViewById(R.id.btn_clear);
        btnClean.setOnClickListener(this);
        allCheck = findViewById(R.id.all_check);
        // Any change to the select-all box, including the programmatic one from the clear button,
        // is handed to case EslGroup_Devices_ALL so the list update runs inside the Handler.
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Drives the clean-screen queue one device at a time. Connect (BLE_Connected) sends the
            // commands. TrainsSucc or TrainsFail (BLE_Train_Succ/BLE_Train_Fail) disconnects. The disconnect (BLE_DisConnect)
            // records the result and posts HAS_ESL again. An empty queue ends the run and shows the
            // collected results.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mhandler.sendEmptyMessage(EslGroup_Devices_ALL);
            }
        });
        rcvDevicelist = findViewById(R.id.rcv_devicelist);
        textdeviceCount = findViewById(R.id.tv_eslcount);


        //建立训练屏幕弹框
        View item = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        tv_trainmsg = item.findViewById(R.id.tv_item0);
        // Not cancelable, so during a clean-screen run the only way out is the negative button,
        // which posts Interrupt_Map.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(item);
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
     * initView must run before initData, because initData writes the count into textdeviceCount
     * and attaches the adapter to rcvDevicelist.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        showAddBtn(true);
        setAddbtnsrc(R.mipmap.ic_style_save);
        setTitle(getResources().getString(R.string.edit_device_group));

        initView();
        initData();
    }

    /**
     * Reads group_id and group_name from the launching Intent and loads the group's devices twice
     * from the database: once into groupDevices and once into gdList.
     */
    private void initData() {
        ble_queue = new FnQueue();
        groupId = getIntent().getStringExtra("group_id");
        groupName = getIntent().getStringExtra("group_name");

        if(groupDevices==null)
            groupDevices = new ArrayList<>();
        // Both lists are cleared before loading, so a second call rebuilds them instead of
        // appending duplicates.
        groupDevices.clear();
        DBEsl.findByRoom(db,groupDevices,groupId);
        groupObj = DBEslRoom.findById(db,groupId);

        if(orderList==null)
            orderList = new ArrayList<>();
        orderList.clear();
        if(gdList==null)
            gdList = new ArrayList<>();
        gdList.clear();
        DBEsl.findByRoom(db,gdList,groupId);
        // Every stored member starts ticked, and orderList follows the order the query returns.
        // With three members A, B and C, the rows show 1, 2 and 3.
        for(EslObj esl:gdList){
            esl.checked = true;
            orderList.add(esl.getMac());
        }

        textdeviceCount.setText(gdList.size() + "");
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcvDevicelist.setLayoutManager(manager);
        // The adapter holds gdList itself, so code that changes gdList only needs
        // notifyDataSetChanged to redraw.
        adapter = new RecyclerAdapter<>(context);
        adapter.setList(gdList);
        adapter.setmViewProvider(new GDevice());
        rcvDevicelist.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds one row per EslObj: online icon, bind mark, MAC with an optional label name, signal
     * text, order number and tick box.
     */
    private class GDevice implements IViewProvider<EslObj> {
        @Override
        public int resLayout() {
            return R.layout.item_create_dg;
        }

        /**
         * Rows are recycled, so every branch sets each view explicitly. Otherwise a reused row
         * would keep stale text or visibility from another device.
         */
        @Override
        public void onBindView(View view, EslObj model) {
            ImageView imgHeader = view.findViewById(R.id.img_header);
            TextView tvNum = view.findViewById(R.id.text_number);
            TextView tvMac = view.findViewById(R.id.mac);
            TextView tvBelong = view.findViewById(R.id.belong);
            CheckBox chb = view.findViewById(R.id.chb_item0);
            TextView msg = view.findViewById(R.id.text_signal);

            ImageView img = view.findViewById(R.id.img_bind);

            // 是否在线
            if (model.onLine) imgHeader.setImageResource(R.mipmap.icon_dinfo_header);
            else imgHeader.setImageResource(R.mipmap.icon_dinfo_header_un);

            // 同步绑定标识
            if (model.scan_pwd) {
                img.setImageResource(R.mipmap.ic_bind);
                img.setVisibility(View.VISIBLE);
            } else {
                img.setVisibility(View.GONE);
            }

            String labelName = model.getName();
            // With no label name only the MAC is shown. Otherwise the name goes on a second line
            // in brackets.
            tvMac.setText(TextUtils.isEmpty(labelName) ? model.getMac() : model.getMac() + "\n(" + labelName + ")");

            String msgstr = model.getInfo_MSG1();
            if (TextUtils.isEmpty(msgstr)) msg.setText("");
            else msg.setText(msgstr);


            // The row number is the MAC's position in orderList plus one. A device not in
            // orderList gets an empty number. For orderList [C, A], device A shows 2.
            int index = orderList.indexOf(model.getMac());
            if (index<0 || index>=1000)
                tvNum.setText("");
            else
                tvNum.setText((index+1)+"");

            chb.setChecked(model.checked);
            // The model travels in the view's tag, so the listener reads the row's current device
            // instead of a captured variable.
            chb.setTag(model);
            chb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EslObj tagesl = (EslObj) v.getTag();
                    String mac = tagesl.getMac();
                    // Unticking removes the MAC from orderList, and every later device moves up
                    // one number. Ticking appends it at the end through AddOrderList(1000, ...).
                    // The full redraw renumbers every row.
                    if (tagesl.checked) {
                        if (orderList.indexOf(mac) >= 0) {
                            orderList.remove(mac);
                        }
                        tagesl.checked = false;
                    } else {
                        if (orderList.indexOf(mac) < 0) {
                            AddOrderList(1000, mac);
                        }
                        tagesl.checked = true;
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shows the stored group name and sets the NFC icon from whether an adapter exists. checkNFC
     * assigns mNfcAdapter, so the icon check has to come after it.
     */
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        etGroupName.setText(groupName);
        initNFC();
        checkNFC();
        if (mNfcAdapter == null) imageNfc.setImageResource(R.mipmap.icon_nfc_off);
        else imageNfc.setImageResource(R.mipmap.icon_nfc_on);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Scan and connection callbacks are re-attached on every start. The singleton scanner and the
     * connection object are created only the first time.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (bleScan == null) bleScan = BleScan.getInstance(context);
        // The scanner is set to the name "fntable" and re-upload is switched off. Results for
        // another table type are then dropped by BleUtil.isNotCurrTable before any message is
        // posted.
        bleScan.setScanBleName("fntable");
        bleScan.setReUpload(false);
        bleScan.setOnScanCallBack(new BleScanCallBack() {
            @Override
            public void ScanResult(BleScanObj obj) {
                if(BleUtil.isNotCurrTable(obj.getJson(),tabletype))
                    return;
                String mac = obj.getMac();
                // While a QR lookup is running, only the scanned MAC matters: it goes to case BLE_Scan_Search.
                // Every other result is dropped instead of being listed.
                if (ble_search) {
                    if (mac.equals(QRMacStr)) {
                        Message msg = new Message();
                        msg.what = BLE_Scan_Search;
                        msg.obj = obj;
                        mhandler.sendMessage(msg);
                    }
                    return;
                } else {
                    Message msg = new Message();
                    msg.what = BLE_Scan;
                    msg.obj = obj;
                    mhandler.sendMessage(msg);
                }

            }

            @Override
            public void OnErr(int err) {
            }
        });

        // 初始化BLECORE
        if (bleCore == null) bleCore = new BleCore(context);
        // The four connection callbacks only post messages. Every state change of a clean-screen
        // run is handled in the Handler.
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {

            @Override
            public void DisConnect(int status) {
                mhandler.sendEmptyMessage(BLE_DisConnect);
            }

            @Override
            public void Connect() {
                // Connect, TrainsSucc and TrainsFail are dropped unless a clean-screen run is
                // active. DisConnect is not gated, so case BLE_DisConnect runs on every disconnect.
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Connected);
            }

            @Override
            public void TrainsFail(int err) {
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Train_Fail);
            }

            @Override
            public void TrainsSucc() {
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Train_Succ);
            }
        });
    }

    /**
     * Foreground dispatch sends tag intents to this activity while it is visible. If onNewIntent
     * stored a tag just before this resume, the NFC session starts here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            if (mNfcAdapter.isEnabled()) {
                mNfcAdapter.enableForegroundDispatch(this, pendingIntent,
                        null, null);
            } else {
                Toast.makeText(this, "请打开nfc功能", Toast.LENGTH_SHORT).show();
            }
        } else {
            return;
        }

        if (tag == null) return;
        // nfcObj is reused across reads and cleared first, so commands from an earlier read do not
        // carry into this one.
        if (nfcObj == null) nfcObj = new NfcObj();
        else nfcObj.clear();
        nfcThread.setNfcObj(nfcObj);
        nfcThread.setTag(tag);
        // Init_CMD starts the NFC sequence: Init_SUCC leads to case NFC_InitSucc, which queues the
        // read commands, and Train_SUCC leads to case NFC_TrainSucc.
        nfcThread.Init_CMD();
    }

    /**
     * Clearing the tag here means a later resume without a new tag intent does not read the same
     * tag again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
            if (tag != null) tag = null;
        }
    }

    /**
     * Because the pending intent uses FLAG_ACTIVITY_SINGLE_TOP, a discovered tag arrives here. The
     * following onResume acts on it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        } else {
            tag = null;
        }
    }

    /**
     * cancelTimer also stops any scan that is still running, so no timer task or scan outlives the
     * screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_groupdevicelist;
    }

    /**
     * Top-bar and button clicks. Saving is posted as message 324 so it runs in the Handler with
     * the other list changes.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_return:
                Utils.hideKeyboard(this);
                onBackPressed();
                finish();
                break;
            case R.id.top_icon:
                 mhandler.sendEmptyMessage(324);
                break;
            // Bluetooth must be on before the clean-screen confirmation is shown; getBleIsOpen
            // returns false otherwise and nothing happens.
            case R.id.btn_map:
                if (!BleUtil.getBleIsOpen(context, this)) return;
                showDInfoDialog();
                break;
            // isNotFastClick ignores rapid repeat taps. The camera opens only after the permission
            // check, and its result returns through onActivityResult with request code 1.
            case R.id.image_scan_qr:
                if (FinalUtils.isNotFastClick()) {
                    if (!BleUtil.getBleIsOpen(context, this)) return;
                    CameraUtil.checkPermission(this);
                }
                break;
            // Resets the list to the stored members, all ticked, and orders them by their stored
            // number through AddOrderList. It then starts a fresh scan with the stop dialog, whose
            // timer ends the scan.
            case R.id.btn_update:
                if (!BleUtil.getBleIsOpen(context, this)) return;
                BleUtil.checkLocationPermission(this);
                if (bleScan.isScan()) bleScan.stopScanDevice();
                if(gdList!=null)
                    gdList.clear();
                orderList.clear();
                // Members are inserted in their stored order. A member with number n lower than
                // the current list size goes to position n-1; otherwise it is appended.
                for (EslObj esl: groupDevices){
                    esl.checked=true;
                    gdList.add(esl);
                    AddOrderList(esl.number,esl.getMac());
                }
                textdeviceCount.setText(gdList.size() + "");
                adapter.notifyDataSetChanged();
                bleScan.scanDevice();
                stopDialog();
                break;
            // Clears the list and order. Unticking select-all fires its listener only if the box
            // was ticked, and that clears orderList again.
            case R.id.btn_clear:
                if(gdList!=null)
                    gdList.clear();
                orderList.clear();
                adapter.notifyDataSetChanged();
                textdeviceCount.setText(gdList.size() + "");
                allCheck.setChecked(false);
                break;
            case R.id.image_nfc:
                if (mNfcAdapter != null) toast(getString(R.string.nfc_sync));
                else toast(getString(R.string.nfc_no_support));
                break;
        }
    }

    /**
     * True from the moment a timer is scheduled until cancelTimer, so a fired task acts only while
     * its run is still current.
     */
    boolean taskGoing = false;

    /**
     * 开始执行定时任务处理定时请求
     */
    private void timerStart() {
        // Every call drops the previous timer and task before scheduling a new one. Each scan
        // result calls this, so the scan stops 6000 ms after the last device seen, not 6000 ms
        // after the scan started.
        if (taskGoing) taskGoing = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }

        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. When it fires, it stops the scan and dismisses
                // the scan dialog, which also ends QR search mode through the dismiss listener.
                if (taskGoing) {
                    if (bleScan.isScan()) bleScan.stopScanDevice();
                    if (dialog.isShowing()) dialog.dismiss();
                }
            }
        };
        if (timer != null && task != null) timer.schedule(task, 6000);
        taskGoing = true;
    }

    /**
     * 结束任务和定时器
     */
    private void cancelTimer() {
        // Called from the dialog's stop button and from onDestroy. It stops the scanner first,
        // then discards the pending timer and task.
        if (bleScan.isScan()) {
            bleScan.stopScanDevice();
        }
        if (taskGoing) taskGoing = false;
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
     * One Handler on the main thread serializes every scan, connection, NFC and button event.
     * Cases that return early skip the rest of their case.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Takes the next queued device. When the queue is empty, the run ends: the
                // progress dialog closes and the collected per-device results are shown.
                case HAS_ESL:
                    if (!show_dial) return;
                    train_bleobj = (BleObj) ble_queue.get();
                    if (train_bleobj == null) {
                        if (DBG) Log.w(TAG, "队列已经为空");
                        cancelProgress();
                        alertDial.dismiss();
                        showAlertDial(train_result);
                    } else {
                        tv_trainmsg.setText(
                                getString(R.string.ble_connect_start)
                                        + train_bleobj.getMac());
                        bleCore.setBleObj(train_bleobj);
                        bleCore.connect();
                    }
                    break;
                // Each result pushes the 6 s stop timer back. A device is listed only if its MAC
                // is not listed yet and it belongs to no group or to this one.
                case BLE_Scan: // 扫描回调
                    timerStart();
                    EslObj eslObj = BleUtil.getEslObj((BleScanObj) msg.obj,db);
                    // A scanned device gets number 0. It has no position until the user ticks it,
                    // which places it through orderList.
                    eslObj.number=0;

                    eslObj.onLine = true;
                    EslObj g = findbyMac(eslObj.getMac());
                    if (g != null) return;
                    if (!TextUtils.isEmpty(eslObj.roomid) && !eslObj.roomid.equals(groupId))
                        return;
                    gdList.add(eslObj);
                    adapter.notifyDataSetChanged();
                    textdeviceCount.setText(gdList.size() + "");
                    break;
                case BLE_Connected: // 蓝牙连接成功
                    if (DBG) Log.w(TAG, "连接成功 "
                            + train_bleobj.getMac());
                    tv_trainmsg.setText(getString(R.string.nfc_cscreen)
                            + train_bleobj.getMac());
                    bleCore.sendCmd();
                    break;
                // Runs after each connection closes. State 0 counts as success, and the device's
                // software version and message are stored in the database; any other state adds
                // the device's error text to the results.
                case BLE_DisConnect: // 蓝牙断开连接
                    if (DBG) {
                        Log.w(TAG, "设备断开 " + train_bleobj.getMac());
                        Log.w(TAG, "state " + train_bleobj.getState());
                    }
                    int st = train_bleobj.getState();
                    Log.i("bear_","error = "+train_bleobj.getErrinfo());
                    // The result text grows by one line per device, for example "\n<mac>" plus the
                    // success or failure string.
                    if (st == 0) {
                        train_result += "\n" + train_bleobj.getMac()
                                + getString(R.string.ble_clear_succ);

                        EslObj obj = DBEsl.findByMac(db,train_bleobj.getMac());
                        obj.setSVersion(train_bleobj.getJson().optString(
                                "sv"));
                        obj.setInfo_MSG1(MsgSignal);
                        DBEsl.update(db,obj);
                    } else {
                        train_result += "\n"
                                + train_bleobj.getMac()
                                + getString(R.string.ble_train_fail)
                                + "   "
                                + train_bleobj.getErrinfo();
                    }
                    // Posting HAS_ESL moves to the next device, so devices are cleaned strictly
                    // one after another. After Interrupt_Map, that HAS_ESL stops at its show_dial
                    // check.
                    mhandler.sendEmptyMessage(HAS_ESL);
                    break;
                // Success and failure both only update the text and disconnect. The outcome is
                // recorded in case BLE_DisConnect from the object's state.
                case BLE_Train_Succ: // 清屏成功
                    if (DBG) Log.w(TAG, "清屏成功:" + train_bleobj.getMac());
                    tv_trainmsg.setText(getString(R.string.train_succ)
                            + train_bleobj.getMac());
                    bleCore.disConnect();
                    break;

                case BLE_Train_Fail: // 清屏失败
                    if (DBG) Log.w(TAG, "清屏失败 " + train_bleobj.getMac());
                    tv_trainmsg.setText(getString(R.string.esl_clr_fail)
                            + train_bleobj.getMac());
                    bleCore.disConnect();
                    break;
                // Clearing show_dial first makes the connection callbacks drop further connect and
                // train events. The results so far are shown, ending with the device that was in
                // progress.
                case Interrupt_Map: // 主动停止
                    show_dial = false;
                    bleCore.disConnect();
                    alertDial.dismiss();
                    train_result += train_bleobj.getMac() + getString(R.string.esl_clr_stop);
                    showAlertDial(train_result);
                    break;
                // Reached only in QR search mode, when the scan finds the wanted MAC. Scanning
                // stops at once, since only that one device is needed.
                case BLE_Scan_Search:
                    bleScan.stopScanDevice();
                    EslObj eslobj = BleUtil.getEslObj((BleScanObj) msg.obj,db);
                    eslobj.onLine=true;
                    EslObj listed = findbyMac(eslobj.getMac());
                    // An online entry already listed only triggers a toast. A MAC not listed yet
                    // is appended.
                    if (listed!= null && listed.onLine) {
                        toast(getString(R.string.esl_add) + eslobj.getMac());
                    } else if (listed != null) {
                        // The QR code listed it offline; the tag found takes its place.
                        gdList.set(gdList.indexOf(listed), eslobj);
                    } else {
                        gdList.add(eslobj);
                    }
                    adapter.notifyDataSetChanged();
                    textdeviceCount.setText(gdList.size() + "");
                    
                    // Dismissing the scan dialog runs its dismiss listener, which turns search
                    // mode off.
                    if (dialog.isShowing()) dialog.dismiss();
                    break;
                // Save. It needs a non-empty name and at least one ticked device; otherwise it
                // shows a toast and stops.
                case 324: //保存
                    String gName1 = etGroupName.getText().toString();
                    if(TextUtils.isEmpty(gName1)) {
                        showToast(R.string.esl_gname_empty);
                        return;
                    }
                    if(orderList.size()<=0) {
                        showToast(R.string.esl_check_device);
                        return;
                    }
                    groupObj.setName(gName1);
                    DBEslRoom.update(db,groupObj,tabletype);

                    // Every listed device is written. Ticked ones get number = position + 1 and
                    // this group's id. Unticked ones lose their group id but keep their old
                    // number. For orderList [B, A], B gets 1 and A gets 2.
                    for(EslObj esl:gdList){
                        String mac = esl.getMac();
                        int index = orderList.indexOf(mac);
                        if(index>=0 && index<1000) {
                            esl.number =index+1;
                            esl.roomid = groupId;
                        }else{
                            esl.roomid="";
                        }
                        DBEsl.update(db,esl);
                    }

                    Utils.hideKeyboard(GroupDeviceListActivity.this);
                    // Result code 2 with an empty Intent tells the caller the group changed.
                    setResult(2, new Intent());
                    finish();
                    break;

                // Ticking appends every unticked device in list order without moving the ones
                // already ordered. Unticking clears the whole order.
                case EslGroup_Devices_ALL:
                    if(allCheck.isChecked()){
                        for(EslObj esl:gdList){
                            if(!esl.checked) {
                                esl.checked = true;
                                AddOrderList(1000,esl.getMac());
                            }
                        }
                    }else{
                        orderList.clear();
                        for(EslObj esl:gdList){
                            esl.checked=false;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 332:
                    Utils.hideKeyboard(GroupDeviceListActivity.this);
                    setResult(2, new Intent());
                    finish();
                    break;
                // After the tag answers Init_CMD, this queues the reads for software version,
                // battery, MAC, password flag and auth flag, then runs them with Train_CMD.
                case NFC_InitSucc: // NFC初始化成功，读取标签信息
                    nfcObj.setEslType(0);
                    nfcObj.setCmdSV();
                    nfcObj.setCmdBatter();
                    nfcObj.setCmdMac();
                    nfcObj.setCmdIsPwd();
                    nfcObj.setCmdIsAuth();
                    nfcThread.Train_CMD();
                    break;
                case NFC_InitFail:
                case NFC_TrainFail:
                    toast(R.string.esl_nfc_tip0);
                    break;
                // The read JSON is checked against the current table type first. On a mismatch,
                // the message built by NfcUtil is shown and nothing is stored.
                case NFC_TrainSucc: { // NFC读取成功
                    JSONObject json = nfcObj.getJson();
                    StringBuilder sb = new StringBuilder();
                    if (NfcUtil.isNotCurrTable(context, json, sb, tabletype)) {
                        cancelProgress();
                        showAlertDial(sb.toString());
                        break;
                    }
                    // The MAC read from the tag selects the database record. Password and auth
                    // flags, version and battery are written back to the database before the group
                    // check, so a tag from another group still has its record refreshed.
                    String nfcMac = json.optString("mac");
                    EslObj nfcEsl = DBEsl.findByMac(db, nfcMac);
                    nfcEsl.scan_pwd = json.optBoolean("pwd");
                    nfcEsl.auth = json.optBoolean("auth");
                    nfcEsl.setSVersion(json.optString("sv"));
                    // Screen size and battery type are both derived from the software version
                    // string through EslSVInfo.
                    EslSVInfo info = new EslSVInfo(nfcEsl.getSVersion());
                    nfcEsl.setScreenType(info.getScreenSize());
                    nfcEsl.setBatter(json.optDouble("batter"));
                    nfcEsl.batType = info.getBatteType();
                    DBEsl.update(db, nfcEsl);
                    Log.w(TAG, "groupId  " + nfcEsl.roomid + "  " + groupId);
                    // A device already in another group is not added here. The toast names that
                    // group.
                    if (!TextUtils.isEmpty(nfcEsl.roomid) && !nfcEsl.roomid.equals(groupId)) {
                        String roomName = DBEslRoom.findNameById(db, nfcEsl.roomid);
                        toast(getString(R.string.has_group) + roomName);
                        break;
                    }
                    nfcEsl.onLine = true;
                    EslObj existing = findbyMac(nfcEsl.getMac());
                    // A device already listed takes the values just read and keeps its tick, and
                    // the count is unchanged.
                    if (existing != null) {
                        toast(R.string.esl_add);
                        nfcEsl.checked = existing.checked;
                        gdList.set(gdList.indexOf(existing), nfcEsl);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    gdList.add(nfcEsl);
                    adapter.notifyDataSetChanged();
                    textdeviceCount.setText(gdList.size() + "");
                    break;
                }
            }
        }
    };

    /**
     * Timer and task for the scan stop, replaced together by timerStart and cancelTimer.
     */
    Timer timer = null;
    TimerTask task = null;
    /**
     * The scan dialog. The timer task and case BLE_Scan_Search both dismiss it when it is showing.
     */
    AlertDialog dialog;

    /**
     * Opens the non-cancelable scan dialog and starts its 6 s timer. Stopping it by hand also
     * cancels the timer and the scan.
     */
    private void stopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.ble_scaning);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ble_scan_stop,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        cancelTimer();
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                // Any dismissal ends the QR lookup mode: the stop button, the timer, or case BLE_Scan_Search.
                // Later scan results then go back to the normal list path.
                ble_search = false;
            }
        });
        // The field is reassigned on each call, so the timer task and the Handler act on the
        // latest dialog.
        dialog = builder.create();
        dialog.show();
        // 建立定时器
        timerStart();
    }

    private NfcThread nfcThread;

    /**
     * The singleton NFC thread reports each stage through this callback. Each stage becomes a
     * Handler message so the reply runs on the main thread.
     */
    private void initNFC() {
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
    }

    /**
     * With NFC present but switched off, the settings prompt is offered and the pending intent is
     * still built. onActivityResult builds it again when returning from settings.
     */
    private void checkNFC() {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (mNfcAdapter == null) {
            toast(R.string.esl_nfc_nosupport);
        } else if (!mNfcAdapter.isEnabled()) {
            toast(getResources().getString(R.string.nfc_open));
            OpenNfc();
            init_NFC();
        } else {
            init_NFC();
        }
    }

    private String[][] techLists;
    private IntentFilter[] intentFilters;
    private PendingIntent pendingIntent;

    /**
     * The pending intent reopens this same activity instance, so a tag read with foreground
     * dispatch arrives through onNewIntent.
     */
    private void init_NFC() {
        if (DBG) Log.w(TAG, "init_NFC");
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(
                context, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                0);
        new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        intentFilters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)

        };
        techLists = new String[][]{new String[]{IsoDep.class.getName(),
                NfcA.class.getName()}};
    }

    /**
     * The tag from the last NFC intent. onPause sets it to null after it has been handled.
     */
    protected Tag tag;

    /**
     * Request code 2 is the return from NFC settings, and the pending intent is rebuilt. Request
     * code 1 is the QR scanner.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            init_NFC();
            return;
        }

        // Request code 1 with RESULT_OK carries a QR scan result. stringIsMac yields "" when
        // the text is not a MAC.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            QRMacStr = FinalUtils.stringIsMac(data.getStringExtra("result"));
            if (!QRMacStr.equals("")) {
                BleUtil.checkLocationPermission(context);
                // A MAC not listed yet gets an offline placeholder entry. An offline entry, new or
                // old, starts a scan in search mode that looks only for this MAC.
                EslObj obj = findbyMac(QRMacStr);
                if(obj==null) {
                    obj = new EslObj();
                    obj.onLine = false;
                    obj.mac = QRMacStr;
                    gdList.add(obj);
                }
                if (!obj.onLine) {
                    ble_search = true;
                    if (bleScan.isScan()) bleScan.stopScanDevice();
                    bleScan.scanDevice();
                    stopDialog();
                }
            }else {
                toast(getResources().getString(R.string.mac_error));
            }
            return;
        }

    }

    /**
     * 跳转到nfc设置界面
     */
    private void OpenNfc() {
        // Opens system NFC settings with request code 2. Cancel just closes the prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.nfc_open);
        builder.setMessage(R.string.nfc_open_qu);
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent setNfc = new Intent(Settings.ACTION_NFC_SETTINGS);
                startActivityForResult(setNfc, 2);
            }
        });
        builder.create().show();
    }

    /**
     * ble_queue holds the devices of the current clean-screen run. train_bleobj is the one being
     * handled, and train_result is the text built from the per-device outcomes.
     */
    private FnQueue ble_queue;
    private BleObj train_bleobj;
    private String train_result;
    /**
     * True only while a clean-screen run is active. The connection callbacks and case HAS_ESL
     * check it, and Interrupt_Map clears it.
     */
    private boolean show_dial = false;
    private TextView tv_trainmsg;
    /**
     * Message code that takes the next device from the queue.
     */
    private final int HAS_ESL = 100;

    /**
     * After confirmation, builds one Bluetooth job per ticked online device in orderList order. If
     * none qualify, it says so and does not start a run.
     */
    private void showDInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.make_sure_clear);
        builder.setPositiveButton(R.string.btn_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ble_queue.clear();
                        for (int i = 0; i < orderList.size(); i++) {
                            String mac = orderList.get(i);

                            EslObj eslobj = findbyMac(mac);
                            // Offline devices are skipped but keep their order slot, so the number
                            // given to the next device still follows orderList. For order
                            // [A(offline), B], B is sent number 2.
                            if (!eslobj.onLine) continue;

                            eslobj.groupName=etGroupName.getText().toString();
                            // The group name and number are put on the device object before the
                            // bitmaps are drawn from it.
                            eslobj.number=i+1;

                            BleObj obj = new BleObj();
                            obj.setMac(eslobj.getMac());
                            obj.setCmdBatterSV();
                            // Each job starts with state 2. case BLE_DisConnect treats state 0 as
                            // success.
                            obj.setState(2);
                            obj.setPwd(config.getEsl_pwd(eslobj.scan_pwd));
                            // Two clean images are made from the device, saved to slots 1 and 2,
                            // then shown with setCmdPic_show(1, 2).
                            byte[] bmp1 = BmpUtil.getCleanBmp(context, eslobj, 0);
                            byte[] bmp2 = BmpUtil.getCleanBmp(context, eslobj, 1);
                            obj.setCmdSaveDataV2(bmp1, 1, "");
                            obj.setCmdSaveDataV2(bmp2, 2, "");
                            obj.setCmdPic_show(1, 2);
                            ble_queue.add(obj, "");
                        }
                        if (ble_queue.length() <= 0) {
                            AlertDialog.Builder emptyBuilder = new AlertDialog.Builder(GroupDeviceListActivity.this);
                            emptyBuilder.setMessage(R.string.no_clearScreen);
                            emptyBuilder.setPositiveButton(R.string.btn_sure,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            emptyBuilder.show();
                            return;
                        }else{
                            Log.i("bear_","ble_queue.size = "+ble_queue.length());
                        }
                        // The message is handled only after this click returns. So show_dial and
                        // the reset train_result are already set when case HAS_ESL checks them.
                        mhandler.sendEmptyMessage(HAS_ESL);
                        train_result = "";
                        show_dial = true;
                        tv_trainmsg.setText(R.string.set_screen_clean);
                        alertDial.show();
                    }
                });
        builder.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }


    /**
     * 注册授权结果
     *
     * @param requestCode  请求码
     * @param permissions  请求设置(集合)
     * @param grantResults 设置结果(集合)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The camera opens only when every requested permission was granted. An empty result array
        // leaves isSuccess true.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CameraUtil.REQUEST_CODE_PERMISSION) {
            boolean isSuccess = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isSuccess = false;
                }
            }
            if (isSuccess) {
                CameraUtil.onPermissionGranted(this);
            }
        }
    }

    /**
     * Adds mac once. An index at or beyond the current size appends it; otherwise it goes in at
     * index-1. For [A, B, C], AddOrderList(2, D) gives [A, D, B, C], and AddOrderList(1000, D)
     * gives [A, B, C, D].
     */
    private void AddOrderList(int index,String mac) {
        int len = orderList.size();
        if(orderList.contains(mac)) return;
        if(index>=len) orderList.add(mac);
        else orderList.add(index-1, mac);
    }

    /**
     * Linear search by exact MAC over gdList. It returns the first match or null.
     */
    private EslObj findbyMac(String mac) {
        for (EslObj esl : gdList) {
            if (esl.getMac().equals(mac)) return esl;
        }
        return null;
    }

    /**
     * Stored as each cleaned device's first info message after a successful clean-screen run.
     */
    private String MsgSignal = "";
}
