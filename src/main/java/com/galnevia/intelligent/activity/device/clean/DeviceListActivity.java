/*
 * Scans for BLE labels and lists each one found as an EslObj, with a search filter, sorting,
 * counts and a selection mode for running bind, unbind and clear jobs on the checked rows. Scan
 * results go through mhandler into the shared EslList singleton (list_esl) and into list_filter,
 * which is the adapter's list and holds the visible subset of the same objects. A batch fills
 * ble_queue with one BleObj per checked row, and message 100 starts the first job. After that,
 * each BleCore callback posts a message: Connect sends the commands, success or failure leads to a
 * disconnect, and each disconnect records the result, updates the row and the database, and posts
 * 100 for the next job. The scan ends five seconds after the last newly found device, or when the
 * user stops it, and closing its dialog rebuilds the filtered list.
 */
package com.galnevia.intelligent.activity.device.clean;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.adapter.IViewProvider;
import com.galnevia.intelligent.adapter.RecyclerAdapter;
import com.galnevia.intelligent.comm.FnQueue;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.obj.EslList;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.utils.BleUtil;
import com.galnevia.intelligent.utils.BmpUtil;
import com.galnevia.intelligent.utils.NotifyDialog;
import com.galnevia.intelligent.utils.SortUtil;
import com.sl.fnble.BleCore;
import com.sl.fnble.BleCoreCallBack;
import com.sl.fnble.BleObj;
import com.sl.fnble.BleScan;
import com.sl.fnble.BleScanCallBack;
import com.sl.fnble.BleScanObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * onStart reads adapter, eslList and list_esl, which init_data creates, so init must have run
 * before the activity starts.
 */
public class DeviceListActivity extends BaseActivity {
    /**
     * Handler message id that toggles selection mode. It is kept apart from the literal 100 that
     * handleMessage uses to advance the batch queue.
     */
    private static final int SELECT_ENABLE = 102;
    private EditText editSearch;
    private RecyclerView recyclerView;
    //底部按钮栏
    private Button btn_item0;
    private Button btn_scan;
    private Button btn_count;
    private Button btn_select;
    private Button btn_selectall;
    private Button btn_sort;
    private Button btn_bind; //绑定
    private Button btn_unbind; //解绑
    private Button btn_clear; //清屏

    /**
     * list_esl is the live list inside the EslList singleton, and each scanned device lands there.
     * list_filter holds the same objects that pass the search text and is the adapter's list, so
     * every change to it is followed by notifyDataSetChanged.
     */
    private List<EslObj> list_esl; //所有电子标签
    private List<EslObj> list_filter; //列表扫描到的设备=过滤后
    /**
     * Singleton that is cleared in init_data, on each scan tap and in onDestroy, so it only holds
     * devices from the current scan.
     */
    private EslList eslList;
    private RecyclerAdapter adapter;
    /**
     * When true, rows show check boxes and the bottom bar shows select-all and the batch buttons
     * instead of scan, sort and count.
     */
    private boolean select_enable = false;


    private BleCore bleCore;
    private BleScan bleScan;//蓝牙扫描
    /**
     * Pending BleObj jobs for the running batch. Message 100 takes them one at a time, so only one
     * connection is open at once.
     */
    private FnQueue ble_queue;

    //dialog
    private AlertDialog alertDial; //刷新时dialog
    AlertDialog stopDialog; //停止扫描dialog
    private NotifyDialog mNotifyDialog; //修改名字
    private TextView tv_trainmsg;
    /**
     * Job that is connected right now. Every BLE case in handleMessage reads it, so those messages
     * must only arrive after message 100 has set it, which the show_dial guard in the callbacks
     * ensures for a batch.
     */
    private BleObj train_obj;
    /**
     * Per-device result lines for the summary dialog. Each batch button resets it before starting.
     */
    private String train_result;
    /**
     * Chooses which change the disconnect handler applies to a device that succeeded: set bound,
     * clear bound, or blank its message text.
     */
    private int cmd = 0;//  0:bind 1:ubind 2:清屏

    /**
     * Gates every BleCore callback. It is true only from a batch start until Interrupt_Map runs,
     * so BLE events outside a batch never reach the handler.
     */
    private boolean show_dial = false;
    /**
     * MAC of the row being renamed. The rename dialog's confirm handler looks the device up by
     * this field, so it must be set before showReNameDialog is called.
     */
    String esl_remac="";

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.set_device_list);
        init_ids();
        init_data();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_device_list;
    }

    /**
     * Runs each time the activity becomes visible. It re-registers both callbacks and always
     * leaves selection mode, so a return to the screen starts with no check boxes shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (bleScan == null) {
            bleScan = BleScan.getInstance(context);
        }
        bleScan.setScanBleName("fntable");
        bleScan.setReUpload(false);

        bleScan.setOnScanCallBack(new BleScanCallBack() {
            @Override
            public void ScanResult(BleScanObj device) {
                // Drops advertisements whose JSON BleUtil judges not to match the current
                // tabletype.
                if (BleUtil.isNotCurrTable(device.getJson(), tabletype)) return;
                // Unknown MACs are posted to mhandler, so adding to the lists only happens in
                // handleMessage. Known MACs are updated in place: the RSSI every time, the bind
                // flag when it changes.
                EslObj obj = eslList.findbyMac(device.getMac());
                if (obj == null) {
                    Message m = new Message();
                    m.what = BLE_Scan;
                    m.obj = device;
                    mhandler.sendMessage(m);
                } else {
                    obj.setRssi(device.getRssi());
                    // The ispwd flag of the advertisement is what the rest of the code treats as
                    // "bound". optBoolean gives false when the key is missing, and the adapter
                    // refreshes only when the flag actually changes.
                    if (device.getJson().optBoolean("ispwd") != obj.isScanPwd()) {
                        obj.setScanPwd(device.getJson().optBoolean("ispwd"));
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void OnErr(int errcode) {
            }
        });

        if (bleCore == null) {
            bleCore = new BleCore(context);
        }
        // Every callback returns early unless show_dial is set. Each one just posts a message, so
        // the batch is driven from handleMessage.
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {
            @Override
            public void DisConnect(int code) {
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_DisConnect);
            }

            @Override
            public void Connect() {
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Connected);
            }

            @Override
            public void TrainsFail(int step) {
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Train_Fail);
            }

            @Override
            public void TrainsSucc() {
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Train_Succ);
            }
        });
        // Loops over list_esl rather than list_filter, so check boxes are hidden on hidden rows
        // too.
        for (EslObj obj : list_esl) obj.setShow_check(false);
        adapter.notifyDataSetChanged();
        select_enable = false;
        updateButton();
    }

    /**
     * cancelTimer stops the scan and the pending timer task, so no dismissal or updateButton fires
     * after destroy. The shared singleton list is also emptied here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        eslList.clear();
        list_filter.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                Utils.hideKeyboard(this);
                finish();
                break;
            case R.id.btn_scan:
                if (DBG) Log.w(TAG, "点击扫描");
                // A missing adapter means the device has no Bluetooth support. If Bluetooth is
                // off, the system enable prompt is shown and this tap does not start a scan; the
                // user has to tap scan again.
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    showAlertDial(R.string.no_support_ble);
                    return;
                }
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1);
                    return;
                }
                BleUtil.checkLocationPermission(DeviceListActivity.this);
                // Any running scan is stopped and both lists are cleared first, so the new list
                // reflects only this scan.
                if (bleScan.isScan()) bleScan.stopScanDevice();
                eslList.clear();
                list_filter.clear();
                adapter.notifyDataSetChanged();
                bleScan.scanDevice();
                btn_item0.setVisibility(View.GONE);
                // The timer only starts when the first new device arrives (BLE_Scan calls
                // timerStart). If nothing is found, this dialog stays until its stop button is
                // pressed.
                stopDialog();
                break;
            case R.id.btn_sort:
                if (DBG) Log.w(TAG, "排序");
                sortDialog();
                break;
            case R.id.btn_count:   //统计
                if (DBG) Log.w(TAG, "统计");
                // Counts only the visible rows, and bound means isScanPwd is true. For example, 5
                // visible rows with 3 flagged shows 5, 3 and 2.
                int n_bind = 0;
                int n_unbind = 0;
                for (EslObj esl : list_filter) {
                    if (esl.isScanPwd()) n_bind++;
                    else n_unbind++;
                }
                showAlertDial(getString(R.string.esl_result,
                        list_filter.size(), n_bind, n_unbind));
                break;
            case R.id.btn_select:
                mhandler.sendEmptyMessage(SELECT_ENABLE);
                break;
            case R.id.btn_selectAll:
                // The direction of the toggle is taken from the filtered list, and only its
                // entries are changed.
                boolean isSelectAll = false;
                // If any visible row is unchecked, all visible rows become checked; otherwise all
                // are unchecked. For example, 2 of 3 checked gives 3 of 3. An empty list leaves
                // the flag false and changes nothing.
                for (EslObj obj : list_filter) {
                    if (!obj.Ischecked()) isSelectAll = true;
                }
                for (EslObj obj : list_filter) {
                    obj.checked(isSelectAll);
                }
                adapter.notifyDataSetChanged();
                updateButton();
                break;
            case R.id.btn_bind: //绑定
                // Bind queues only rows that are checked and not yet bound. Each job also reads
                // battery, versions and IC, and sets the password from config.getEsl_pwd(true).
                // setRepeat(2) is what later allows a failed job to be queued again.
                ble_queue.clear();
                BleObj obj;
                String ble_pwd = config.getEsl_pwd(true);
                for (EslObj o : list_filter) {
                    if (!o.Ischecked()) continue;
                    if (o.isScanPwd()) continue;
                    obj = new BleObj();
                    obj.setRepeat(2);
                    obj.setMac(o.getMac());
                    obj.setCmdBatterSV();
                    obj.setCmdHV();
                    obj.setCmdIC();
                    obj.setCmdChPwd("", ble_pwd);
                    ble_queue.add(obj);
                }
                // cmd and show_dial must be set before message 100 is sent, because the 100
                // handler returns at once while show_dial is false. If no row qualified, 100 finds
                // the queue empty and goes straight to the summary.
                cmd = 0;
                train_result = "";
                show_dial = true;
                tv_trainmsg.setText(R.string.esl_bind_start);
                alertDial.show();
                mhandler.sendEmptyMessage(100);
                break;
            case R.id.btn_unbind: //解绑
                // Unbind queues only rows that are checked and bound. The current password comes
                // from config according to the row's scan_pwd, and the job changes it to the fixed
                // value in new_pwd.
                ble_queue.clear();
                for (int i = 0; i < list_filter.size(); i++) {
                    EslObj o_unbind = list_filter.get(i);
                    if (!o_unbind.Ischecked()) continue;
                    if (!o_unbind.isScanPwd()) continue;
                    String old_pwd = config.getEsl_pwd(o_unbind.scan_pwd);
                    String new_pwd = "000000";
                    BleObj btobj = new BleObj();
                    btobj.setPwd(old_pwd);
                    btobj.setRepeat(2);
                    btobj.setMac(o_unbind.getMac());
                    btobj.setCmdBatterSV();
                    btobj.setCmdHV();
                    btobj.setCmdIC();
                    btobj.setCmdChPwd(old_pwd, new_pwd);
                    if (DBG) {
                        Log.w(TAG, "mac  " + btobj.getMac());
                    }
                    ble_queue.add(btobj);
                }
                cmd = 1;
                train_result = "";
                show_dial = true;
                tv_trainmsg.setText(R.string.esl_unbind_start);
                alertDial.show();
                mhandler.sendEmptyMessage(100);
                break;
            case R.id.btn_clear:    //清屏
                // Clear queues every checked row, bound or not. Each job carries the same reads
                // plus two blank images built by BmpUtil.getCleanBmp, then a show command for
                // slots 1 and 2.
                ble_queue.clear();
                for (EslObj o : list_filter) {
                    if (!o.Ischecked()) continue;
                    String pwd = config.getEsl_pwd(o.scan_pwd);
                    BleObj ble = new BleObj();
                    ble.setPwd(pwd);
                    ble.setRepeat(2);
                    ble.setMac(o.getMac());
                    ble.setCmdBatterSV();
                    ble.setCmdHV();
                    ble.setCmdIC();
                    byte[] pic_bytes = BmpUtil.getCleanBmp(context, o, 0);  //空白图
                    byte[] pic_second = BmpUtil.getCleanBmp(context, o, 1);  //空白图
                    ble.setCmdSaveDataV2(pic_bytes, 1, "");
                    ble.setCmdSaveDataV2(pic_second, 2, "");
                    ble.setCmdPic_show(1, 2);
                    ble_queue.add(ble);
                }
                cmd = 2;
                train_result = "";
                show_dial = true;
                tv_trainmsg.setText(R.string.esl_clr_start);
                alertDial.show();
                mhandler.sendEmptyMessage(100);
            default:
                break;
        }
    }

    /**
     * Looks up the views and attaches the listeners. It also builds the progress dialog once, and
     * every batch reuses it.
     */
    private void init_ids() {//底部按钮
        editSearch = findViewById(R.id.edit_search);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce. Each keystroke cancels the pending Device_Filter and schedules a new one, so
                // filtering runs once typing pauses for 500 ms.
                mhandler.removeMessages(Device_Filter);
                mhandler.sendEmptyMessageDelayed(Device_Filter, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerView = findViewById(R.id.rcv_devicelist);
        btn_item0 = findViewById(R.id.btn_item0);
        btn_scan = findViewById(R.id.btn_scan);
        btn_sort = findViewById(R.id.btn_sort);
        btn_count = findViewById(R.id.btn_count);
        btn_select = findViewById(R.id.btn_select);
        btn_selectall = findViewById(R.id.btn_selectAll);
        btn_bind = findViewById(R.id.btn_bind);
        btn_unbind = findViewById(R.id.btn_unbind);
        btn_clear = findViewById(R.id.btn_clear);

        btn_scan.setOnClickListener(this);
        btn_count.setOnClickListener(this);
        btn_sort.setOnClickListener(this);
        btn_select.setOnClickListener(this);
        btn_selectall.setOnClickListener(this);
        btn_bind.setOnClickListener(this);
        btn_unbind.setOnClickListener(this);
        btn_clear.setOnClickListener(this);

        View view = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        tv_trainmsg = view.findViewById(R.id.tv_item0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // The dialog cannot be cancelled. The only way out of a running batch is this button,
        // which goes through message Interrupt_Map.
        builder.setCancelable(false);
        // Interrupt_Map is posted before the disconnect, so it is handled ahead of any
        // BLE_DisConnect that the disconnect posts. By the time that message's follow-up 100
        // arrives, show_dial is false and no new connection starts.
        builder.setNegativeButton(R.string.disconnect_cmd, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mhandler.sendEmptyMessage(Interrupt_Map);
                bleCore.disConnect();
                alertDial.dismiss();
            }
        });
        alertDial = builder.create();
    }

    /**
     * After list_filter is handed to the adapter it is only ever cleared and refilled, never
     * reassigned. Replacing it would leave the adapter showing a different list from the one the
     * code edits.
     */
    private void init_data() {
        ble_queue = new FnQueue();
        eslList = EslList.getInstance();
        eslList.clear();
        list_esl = eslList.getList();
        if (list_filter == null) list_filter = new ArrayList<>();
        list_filter.clear();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new RecyclerAdapter<EslObj>(context);
        adapter.setList(list_filter);
        adapter.setmViewProvider(new MyDevice());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds the bottom bar from select_enable and the state of eslList, and is called after
     * anything that changes selection or the list. The enable checks ask eslList, so they cover
     * all scanned devices, while the batch buttons act only on list_filter.
     */
    private void updateButton() {
        if (select_enable) {
            btn_scan.setVisibility(View.GONE);
            btn_sort.setVisibility(View.GONE);
            btn_count.setVisibility(View.GONE);
            btn_select.setText(R.string.esl_check_cancel);
            if (eslList.isSelectAll()) {
                btn_selectall.setText(R.string.esl_all_cancel);
            } else {
                btn_selectall.setText(R.string.esl_all);
            }
            btn_selectall.setVisibility(View.VISIBLE);
            if (eslList.hasUnBind()) {
                btn_bind.setEnabled(true);
            } else {
                btn_bind.setEnabled(false);
            }

            // The else branch below always hides these two buttons, so in encrypted mode they stay
            // hidden in selection mode as well.
            if (!config.isEncrypt()) {   //如为加密模式，隐藏绑定解绑按钮
                btn_bind.setVisibility(View.VISIBLE);
                btn_unbind.setVisibility(View.VISIBLE);
            }

            if (eslList.hasBind()) {
                btn_unbind.setEnabled(true);
            } else {
                btn_unbind.setEnabled(false);
            }
            btn_clear.setVisibility(View.VISIBLE);
            if (eslList.hasChecked() > 0) {
                btn_clear.setEnabled(true);
            } else {
                btn_clear.setEnabled(false);
            }
        } else {
            // Outside selection mode, the btn_item0 hint appears only when nothing was scanned.
            // Count and select need at least one device, and sort needs at least two.
            if (eslList.size() == 0) {
                btn_item0.setVisibility(View.VISIBLE);
            } else {
                btn_item0.setVisibility(View.GONE);
            }

            btn_scan.setVisibility(View.VISIBLE);
            btn_sort.setVisibility(View.VISIBLE);
            btn_count.setVisibility(View.VISIBLE);
            if (eslList.size() == 0) {
                btn_count.setEnabled(false);
            } else {
                btn_count.setEnabled(true);
            }
            btn_select.setText(R.string.esl_sel);

            if (eslList.size() < 2) {
                btn_sort.setEnabled(false);
            } else {
                btn_sort.setEnabled(true);
            }

            if (eslList.size() == 0) {
                btn_select.setEnabled(false);
            } else {
                btn_select.setEnabled(true);
            }
            btn_selectall.setVisibility(View.GONE);
            btn_bind.setVisibility(View.GONE);
            btn_unbind.setVisibility(View.GONE);
            btn_clear.setVisibility(View.GONE);
        }
    }

    // 定时器 定时5秒 停止扫描
    Timer timer = null;
    TimerTask task = null;
    boolean taskGoing = false;

    // 定时器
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
        task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread. updateButton touches views, so it is posted with
                // runOnUiThread.
                if (taskGoing) {
                    // Runs only if the task was not cancelled. Dismissing stopDialog fires its
                    // dismiss listener, which rebuilds the filtered list. If the user already
                    // closed the dialog, only the scan is stopped.
                    if (bleScan.isScan()) bleScan.stopScanDevice();
                    if (stopDialog.isShowing()) {
                        stopDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                updateButton();
                            }
                        });
                    }
                }
            }
        };

        if (timer != null && task != null) {
            timer.schedule(task, 5000);
        }
        taskGoing = true;
    }

    // 定时器
    private void cancelTimer() {
        if (bleScan.isScan()) bleScan.stopScanDevice();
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
     * Builds a new dialog for each scan and stores it in stopDialog, which the timer task later
     * checks and dismisses.
     */
    private void stopDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.ble_scaning);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ble_scan_stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                bleScan.stopScanDevice();
                updateButton();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Both the stop button and the timer end by dismissing this dialog, and every
                // dismissal rebuilds the filtered list from the search text through message ESL_UpdateData.
                mhandler.sendEmptyMessage(ESL_UpdateData);
            }
        });
        stopDialog = builder.create();
        stopDialog.show();
    }

    /**
     * Every change to the lists, the batch state and the views runs through this handler, one
     * message at a time.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BLE_Scan:   //扫描到蓝牙信标
                    // The EslObj is built from the advertisement and the database, and its group
                    // name is looked up by roomid. It is added to list_filter even if the search
                    // text would hide it; ESL_UpdateData applies the filter when the scan dialog
                    // closes.
                    timerStart();
                    BleScanObj device = (BleScanObj) msg.obj;
                    Log.i("bear_", "addr = " + device.getMac());
                    EslObj temp = BleUtil.getEslObj(device, db);
                    temp.groupName = DBEslRoom.findNameById(db, temp.roomid);
                    eslList.add(temp);
                    list_filter.add(temp);
                    adapter.notifyDataSetChanged();
                    break;
                case BLE_Connected://连接成功
                    if (DBG) Log.w(TAG, "连接成功" + train_obj.getMac());
                    tv_trainmsg.setText(getString(R.string.ble_train_data_start) + train_obj.getMac());
                    // Sends the commands that setBleObj attached to train_obj in the 100 case.
                    bleCore.sendCmd();
                    break;
                case BLE_DisConnect: //连接断开
                    if (DBG) {
                        Log.w(TAG, "连接断开" + train_obj.getMac());
                        Log.w(TAG, "state " + train_obj.getState());
                    }
                    // State 0 counts as success. Missing JSON keys give NaN from optDouble and an
                    // empty string from optString. The change chosen by cmd is then saved with
                    // DBEsl.update, so the bind flag survives in the database.
                    if (train_obj.getState() == 0) {  //成功
                        train_result += "\n" + train_obj.getMac() + getString(R.string.ble_train_succ);
                        EslObj eslObj = eslList.findbyMac(train_obj.getMac());

                        eslObj.setBatter(train_obj.getJson().optDouble("batter"));
                        eslObj.setSVersion(train_obj.getJson().optString("sv"));
                        eslObj.setHVersion(train_obj.getJson().optString("hv"));
                        eslObj.setIC_number(train_obj.getJson().optString("ic"));

                        if (cmd == 0) {
                            eslObj.setScanPwd(true);
                        } else if (cmd == 1) {
                            eslObj.setScanPwd(false);
                        } else if (cmd == 2) {
                            eslObj.setInfo_MSG1("");
                        } else if (cmd == 3) {
                            eslObj.setScanPwd(false);
                        }
                        DBEsl.update(db, eslObj);
                    } else {
                        train_result += "\n" + train_obj.getMac() + getString(R.string.ble_train_fail) + "     " + train_obj.getErrinfo();
                        // A failed job that still allows a retry is marked with state 2 and added
                        // back to ble_queue, so a later 100 tries it again.
                        if (train_obj.RedRepeatEnable()) {
                            train_obj.setState(2);
                            ble_queue.add(train_obj);
                        }
                    }
                    // Every disconnect, successful or not, advances the queue. Disconnect is the
                    // only step that moves a batch forward, which is why BLE_Train_Succ and BLE_Train_Fail end by
                    // disconnecting.
                    mhandler.sendEmptyMessage(100);
                    break;
                case BLE_Train_Succ:
                    if (DBG) Log.w(TAG, "传送成功 " + train_obj.getMac());
                    // Success and failure both end by disconnecting. The resulting DisConnect
                    // callback does the bookkeeping and moves the queue on.
                    tv_trainmsg.setText(getString(R.string.train_succ) + train_obj.getMac());
                    bleCore.disConnect();
                    break;
                case BLE_Train_Fail:
                    if (DBG) Log.w(TAG, "传送失败 " + train_obj.getMac());
                    tv_trainmsg.setText(getString(R.string.ble_train_fail) + train_obj.getMac());
                    bleCore.disConnect();
                    break;
                case Interrupt_Map:
                    // Ends the batch right away and shows the results gathered so far, with this
                    // device marked as interrupted.
                    show_dial = false;
                    bleCore.disConnect();
                    alertDial.dismiss();
                    train_result += train_obj.getMac() + getString(R.string.disconnect_cmd);
                    updateButton();
                    showAlertDial(train_result);
                    break;
                case 100:
                    // After an abort (Interrupt_Map) show_dial is false, so a late queued 100 does not start
                    // another connection.
                    if (!show_dial) return;
                    // Takes the next job. An empty queue means the batch is done: the list and bar
                    // are refreshed, the progress dialog closes and the summary is shown.
                    train_obj = (BleObj) ble_queue.get();
                    if (train_obj == null) {
                        updateButton();
                        adapter.notifyDataSetChanged();
                        if (DBG) Log.w(TAG, "队列已经为空");
                        alertDial.dismiss();
                        showAlertDial(train_result);
                    } else {
                        tv_trainmsg.setText(getString(R.string.ble_connect_start) + train_obj.getMac());
                        bleCore.setBleObj(train_obj);
                        bleCore.connect();
                    }
                    break;
                case SELECT_ENABLE:   //"选择"按钮
                    if (DBG) Log.w(TAG, "选择");
                    // Every toggle also unchecks the visible rows, so each selection session
                    // starts with nothing checked.
                    if (select_enable) {
                        select_enable = false;
                    } else {
                        select_enable = true;
                    }
                    for (EslObj obj : list_filter) {
                        obj.setShow_check(select_enable);
                        obj.checked(false);
                    }
                    adapter.notifyDataSetChanged();
                    updateButton();
                    break;
                case ESL_UpdateData:   //扫描对话框关闭
                    // Rebuilds the filter from list_esl; a device for which Utils.DeviceHide
                    // returns true is left out.
                    list_filter.clear();
                    for (EslObj o : list_esl) {
                        if (!Utils.DeviceHide(o, editSearch.getText().toString()))
                            list_filter.add(o);
                    }
                    // Only the rebuild after a scan sorts by number. The search rebuild in Device_Filter
                    // keeps list order.
                    SortUtil.sortNumber(list_filter);
                    adapter.notifyDataSetChanged();
                    break;
                case Device_Filter:
                    String str = editSearch.getText().toString();
                    list_filter.clear();
                    for (EslObj o : list_esl) {
                        if (!Utils.DeviceHide(o, str))
                            list_filter.add(o);
                    }
                    adapter.notifyDataSetChanged();
                    break;

            }
        }
    };

    /****
     *
     *
     * 排序对话框
     */
    private void sortDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setTitle(R.string.esl_sort);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.esl_sort_sel), -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0)
                            sortByBind();
                        else if (which == 1)
                            sortByUnBind();
                        else if (which == 2)
                            sortByRssi();
                        else if (which == 3)
                            sortByMac();
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /*****
     *
     *
     * 修改名字对话框
     */
    private void showReNameDialog(String mac, String name) {
        if (mNotifyDialog != null) {
            mNotifyDialog.dismiss();
            mNotifyDialog = null;
        }
        mNotifyDialog = new NotifyDialog(this, true, true);
        mNotifyDialog.setInput(name);
        mNotifyDialog.setTitle(R.string.esl_ch_name);
        mNotifyDialog.setYesOnclickListener(getString(R.string.btn_sure), new NotifyDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                String str = mNotifyDialog.getInput();
                EslObj esl = eslList.findbyMac(esl_remac);
                esl.setName(str);
                DBEsl.update(db, esl);
                adapter.notifyDataSetChanged();
                if (mNotifyDialog != null)
                    if (mNotifyDialog.isShowing()) {
                        mNotifyDialog.dismiss();
                    }
            }
        });
        mNotifyDialog.setCancelOnclickListener(new NotifyDialog.onCancelOnclickListener() {
            @Override
            public void onCancelClick() {
                if (mNotifyDialog != null)
                    if (mNotifyDialog.isShowing()) {
                        mNotifyDialog.dismiss();
                    }
            }
        });
        mNotifyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mNotifyDialog.setCancelable(false);
        mNotifyDialog.show();
    }

    /***
     * @param min_sign
     *
     *
     * 根据最小信号值排序 如果有设备大于min_sign, 则会按照信号强度排序 小于min_sign强度的保持原位
     */
    public void sortByRssi(final int min_sign) {
        if (list_filter.size() < 2) return;
        Collections.sort(list_filter, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj o, EslObj t1) {
                int a = min_sign;
                if (o.getRssi() <= a && t1.getRssi() <= a) {
                    return 0;
                }
                if (o.getRssi() > t1.getRssi()) {
                    return -1;
                } else if (o.getRssi() < t1.getRssi()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /*****
     *
     *
     * 根据信号强度排序
     */
    public void sortByRssi() {
        Collections.sort(list_filter, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj o1, EslObj t1) {
                if (o1.getRssi() < t1.getRssi()) {
                    return 1;
                } else if (o1.getRssi() > t1.getRssi()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }


    /****
     *
     *
     * 根据mac排序
     */
    public void sortByMac() {
        Collections.sort(list_filter, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj o1, EslObj t1) {
                String a = o1.getMac();
                String b = t1.getMac();
                int i = a.compareTo(b);
                if (i > 0) return 1;
                else if (i < 0) return -1;
                return 0;
            }
        });
    }

    /**
     * Bound rows first. The sort is stable, so each group keeps its earlier order.
     */
    public void sortByBind() {
        Collections.sort(list_filter, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj o1, EslObj t1) {
                if (!o1.isScanPwd() && t1.isScanPwd()) return 1;
                else if (o1.isScanPwd() && !t1.isScanPwd()) return -1;
                else return 0;
            }
        });
    }

    /**
     * Unbound rows first, the mirror of sortByBind, and also stable.
     */
    public void sortByUnBind() {
        Collections.sort(list_filter, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj o1, EslObj t1) {
                if (o1.isScanPwd() && !t1.isScanPwd()) return 1;
                else if (!o1.isScanPwd() && t1.isScanPwd()) return -1;
                else return 0;
            }
        });
    }


    /**
     * Binds one EslObj to a row of rcv_device. Rows are recycled, so every bind resets each view
     * and listener, and the tag carries the row's current object to the listeners.
     */
    class MyDevice implements IViewProvider<EslObj> {
        @Override
        public int resLayout() {
            return R.layout.rcv_device;
        }

        @Override
        public void onBindView(View view, final EslObj data) {
            LinearLayout ll_click = view.findViewById(R.id.ll_item1);
            TextView tv_mac = view.findViewById(R.id.mac);
            TextView tv_rssi = view.findViewById(R.id.rssi);
            TextView tv_ver = view.findViewById(R.id.version);
            CheckBox chb_item = view.findViewById(R.id.chb_item0);
            ImageView img_bind = view.findViewById(R.id.img_bind);
            TextView text_signal = view.findViewById(R.id.text_signal);
            String name = data.getName();


            // The name, when set, is shown in parentheses after the MAC.
            if (TextUtils.isEmpty(name)) {
                tv_mac.setText(data.getMac());
            } else {
                tv_mac.setText(data.getMac() + "(" + data.getName() + ")");
            }

            tv_rssi.setText(getString(R.string.esl_show0, Utils.Bat2Str(context, data), data.getRssi()));
            if (data.isScanPwd()) img_bind.setVisibility(View.VISIBLE);
            else img_bind.setVisibility(View.GONE);

            text_signal.setText(data.getInfo_MSG1());
            Log.w(TAG,data.mac+" "+data.roomid+" "+data.groupName);
            if (!TextUtils.isEmpty(data.groupName)) {
                tv_ver.setText(getString(R.string.esl_group)+data.groupName+":"+data.number);
            } else {
                tv_ver.setText(getString(R.string.esl_group));
            }

            ll_click.setTag(data);
            ll_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EslObj esl = (EslObj) view.getTag();
                    // In selection mode a tap toggles the row; otherwise it opens the rename
                    // dialog for that device.
                    if (select_enable) {
                        esl.checked(!esl.Ischecked());
                        adapter.notifyDataSetChanged();
                        updateButton();
                    } else {
                        esl_remac = esl.getMac();
                        showReNameDialog(esl.getMac(), data.getName());
                    }
                }
            });

            ll_click.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press outside selection mode turns selection mode on. Inside it, the
                    // press toggles the row.
                    if (!select_enable) {
                        mhandler.sendEmptyMessage(SELECT_ENABLE);
                    } else {
                        EslObj esl = (EslObj) view.getTag();
                        esl.checked(!esl.Ischecked());
                        adapter.notifyDataSetChanged();
                    }
                    // Returning true consumes the long press, so no normal click follows when the
                    // finger lifts.
                    return true;
                }
            });
            if (data.isShow_check()) {
                chb_item.setVisibility(View.VISIBLE);
            } else {
                chb_item.setVisibility(View.GONE);
            }
            // The tag is set before setChecked. A listener left over from an earlier bind then
            // reads this row's object and writes back the value it already holds.
            chb_item.setTag(data);
            chb_item.setChecked(data.Ischecked());
            chb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    EslObj esl = (EslObj) compoundButton.getTag();
                    esl.checked(b);
                    updateButton();
                }
            });
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            // Hidden rows stay in the list but are collapsed to zero size. The else branch
            // restores the size, because a recycled view may have been collapsed before.
            if (data.isHide) {
                view.setVisibility(View.GONE);
                lp.height = 0;
                lp.width = 0;
            } else {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.setVisibility(View.VISIBLE);
            }
            view.setLayoutParams(lp);
        }
    }
}
