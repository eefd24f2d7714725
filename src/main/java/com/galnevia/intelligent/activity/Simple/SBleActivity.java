/*
 * Scans for nearby "fntable" BLE tags of the current table type, lists them sorted by their
 * position in a stored serial list, and sends the configured A/B images to each checked tag one
 * tag at a time. Scan callbacks, search edits, checkbox changes and BleCore callbacks are all
 * posted to mhandler, so every list change and every step of a send happens on the thread that
 * created the activity. list_esl collects every scanned tag and list_filter holds the visible
 * subset that the adapter draws. A send fills ble_queue, then loops HAS_ESL → connect → send →
 * disconnect until the queue is empty. A one-shot 5 s timer, restarted on each new tag, ends the
 * scan and closes the scan dialog.
 */
package com.galnevia.intelligent.activity.Simple;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import com.galnevia.intelligent.db.DBEslSerial;
import com.galnevia.intelligent.obj.EslList;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.utils.BleUtil;
import com.galnevia.intelligent.utils.BmpUtil;
import com.galnevia.intelligent.utils.SortUtil;
import com.sl.fnble.BleCore;
import com.sl.fnble.BleCoreCallBack;
import com.sl.fnble.BleObj;
import com.sl.fnble.BleScan;
import com.sl.fnble.BleScanCallBack;
import com.sl.fnble.BleScanObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙页面  扫描设备  MAC地址排序
 */

public class SBleActivity extends BaseActivity {

    private RecyclerView rcv_blelist;
    private ImageView btn_scan;
    private ImageView img0, img1;
    private RecyclerAdapter adapter;
    private TextView tv_esllist;
    /**
     * Taken from eslList.getList() in init_data; BLE_Scan adds to it and then reads eslList.size()
     * for the count, and the filter passes rebuild list_filter from it.
     */
    private List<EslObj> list_esl;
    private EslList eslList;
    /**
     * Backing list of the adapter; the handler rebuilds or extends it, sorts it by number, then
     * calls notifyDataSetChanged.
     */
    private List<EslObj> list_filter;
    /**
     * Serial order loaded from DBEslSerial for this table type; a tag's index here becomes its
     * sort number in getListSortNumber.
     */
    private List<EslObj> list_sort;
    private CheckBox checkBox;
    private EditText editSearch;

    private Bitmap bmpa, bmpb;
    /**
     * Read from config in init_data; it only decides which preview bitmaps img0 and img1 show,
     * while the send path reads config.getScreenType() again.
     */
    private int screentype = NONE_AB;

    private AlertDialog alertDial;
    private BleCore bleCore;
    private BleScan bleScan;
    private FnQueue ble_queue;
    private TextView tv_trainmsg;
    /**
     * Message code that takes the next tag off ble_queue, or ends the session when the queue is
     * empty.
     */
    private final int HAS_ESL = 100;
    /**
     * Stored as Info_MSG1 on each tag that trains successfully, and passed along when a failed tag
     * is requeued.
     */
    private String MsgSignal = "";

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_sble;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.ss_blesend);
        showAddBtn(true);
        setAddbtnsrc(R.mipmap.icon_plane);
        if (list_sort == null) {
            list_sort = new ArrayList<>();
        }
        DBEslSerial.AllData(db, list_sort, tabletype);
        init_ids();
        init_data();
    }

    /**
     * The scan-progress dialog, replaced on every stopDialog call; the timer task dismisses
     * whichever one is current.
     */
    AlertDialog dialog;

    /**
     * Cancels any earlier timer and task, then schedules a single 5000 ms task. BLE_Scan calls
     * this for every new tag, so a scan that finds tags at 0 s, 2 s and 4 s ends at 9 s.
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
        task = new TimerTask() {
            @Override
            public void run() {

                // A task that fires after cancelTimer has cleared taskGoing leaves the scan and
                // the dialog alone.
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
        if (timer != null && task != null) {
            timer.schedule(task, 5000);
        }
        taskGoing = true;
    }

    /**
     * Used by the stop button. It stops the scan at once and drops the pending timeout, so the
     * task cannot act later.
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
     * Shows a non-cancelable dialog for as long as the scan runs. The stop button or the timeout
     * ends the scan, and either way the dismiss listener refreshes the list.
     */
    private void stopDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.ble_scaning);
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
                // Both the stop button and the timer end the scan through this dismiss, so the
                // list is always re-filtered and re-sorted (ESL_UpdateData) once scanning ends.
                mhandler.sendEmptyMessage(ESL_UpdateData);
            }
        });
        dialog = builder.create();
        dialog.show();


        // Started only after dialog is assigned, because the timer task dereferences it.
        timerStart();
    }

    /**
     * Shared by timerStart, cancelTimer and the task itself; taskGoing is true from scheduling
     * until a cancel.
     */
    Timer timer = null;
    TimerTask task = null;
    boolean taskGoing = false;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // getStringExtra returns null when the intent carries no "signal_str" extra.
        MsgSignal = getIntent().getStringExtra("signal_str");
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Does nothing further while Bluetooth is off. init_data empties the tag list, so the first
     * start after creation always scans; later starts with tags present only re-filter and
     * re-sort.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (DBG) {
            Log.w(TAG, "onStart()");
        }
        if (!BleUtil.getBleIsOpen(context, this)) {
            return;
        }
        BleUtil.checkLocationPermission(this);
        tv_esllist.setText("" + eslList.size());
        if (list_esl.size() == 0) {
            bleScan.scanDevice();
            stopDialog();
        } else {
            mhandler.sendEmptyMessage(ESL_UpdateData);
        }
    }

    /**
     * Wires the search box, the select-all box, the scan button and the training dialog.
     */
    private void init_ids() {
        ble_queue = new FnQueue();
        editSearch = findViewById(R.id.edit_search);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unchecking select-all posts Device_ALL_Cancel, so editing the search clears every selection.
                checkBox.setChecked(false);
                // Removing the pending message before posting a new one debounces typing: typing
                // "A1" quickly runs one filter pass, 500 ms after the "1".
                mhandler.removeMessages(Device_Filter);
                mhandler.sendEmptyMessageDelayed(Device_Filter, 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        checkBox = findViewById(R.id.all_check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mhandler.sendEmptyMessage(Device_ALL);
                } else {
                    mhandler.sendEmptyMessage(Device_ALL_Cancel);
                }
            }
        });

        img0 = findViewById(R.id.img_item0);
        img1 = findViewById(R.id.img_item1);
        btn_scan = findViewById(R.id.btn_scan);
        btn_scan.setOnClickListener(this);
        rcv_blelist = findViewById(R.id.rcv_blelist);
        tv_esllist = findViewById(R.id.tv_esllist);

        // The training dialog is built once and reused for every send. Its only button posts
        // Interrupt_Map, and tv_trainmsg is updated from the handler as each tag progresses.
        View trainView = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        tv_trainmsg = trainView.findViewById(R.id.tv_item0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(trainView);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.disconnect_map, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mhandler.sendEmptyMessage(Interrupt_Map);
            }
        });
        alertDial = builder.create();
    }

    private void init_data() {
        bmpa = config.getStylePicA();
        bmpb = config.getStylePicB();
        screentype = config.getScreenType();
        // The final else covers DIFF_AB and any other value, showing A and B side by side.
        if (screentype == ONLY_A) {
            img0.setImageBitmap(bmpa);
        } else if (screentype == ONLY_B) {
            img1.setImageBitmap(bmpb);
        } else if (screentype == SAME_AB) {
            img0.setImageBitmap(bmpa);
            img1.setImageBitmap(bmpa);
        } else {
            img0.setImageBitmap(bmpa);
            img1.setImageBitmap(bmpb);
        }

        eslList = EslList.getInstance();
        // Clearing the shared list on each creation is what makes onStart begin with a fresh scan.
        eslList.clear();
        list_esl = eslList.getList();

        if (list_filter == null) {
            list_filter = new ArrayList<>();
        }
        list_filter.clear();

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_blelist.setLayoutManager(manager);
        adapter = new RecyclerAdapter<EslObj>(context);
        adapter.setList(list_filter);
        adapter.setmViewProvider(new MyDevice());
        rcv_blelist.setAdapter(adapter);

        if (bleScan == null) {
            bleScan = BleScan.getInstance(context);
        }
        // Only devices advertising this name are reported to ScanResult.
        bleScan.setScanBleName("fntable");
        bleScan.setOnScanCallBack(new BleScanCallBack() {
            @Override
            public void ScanResult(BleScanObj obj) {
                // Drops tags of another table type and MACs already listed, then hands the result
                // to the handler, so the lists are only touched on the handler's thread.
                if (BleUtil.isNotCurrTable(obj.getJson(), tabletype)) return;

                EslObj eslobj = eslList.findbyMac(obj.getMac());
                if (eslobj != null) return;

                Message msg = new Message();
                msg.what = BLE_Scan;
                msg.obj = obj;
                mhandler.sendMessage(msg);

            }

            @Override
            public void OnErr(int errcode) {

            }
        });
        if (bleCore == null) {
            bleCore = new BleCore(context);
        }
        // Each BleCore event becomes a handler message that drives the per-tag training steps.
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {
            @Override
            public void DisConnect(int errcode) {
                mhandler.sendEmptyMessage(BLE_DisConnect);
            }

            @Override
            public void Connect() {
                // These callbacks are dropped once show_dial is false, so a stopped session sends
                // no more commands. DisConnect is always forwarded so BLE_DisConnect can record the last tag.
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Connected);
            }

            @Override
            public void TrainsFail(int errcode) {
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
     * Summary text shown at the end of a send; reset to "" when a send starts, and one line is
     * added per tag result.
     */
    private String train_result;

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HAS_ESL:
                    if (DBG) {
                        Log.w(TAG, "查询队列");
                    }
                    // After the user stops (Interrupt_Map) show_dial is false, so the pending HAS_ESL from
                    // BLE_DisConnect ends here without opening another connection.
                    if (!show_dial) return;
                    Log.i("bear_", "MsgSignal = " + MsgSignal);
                    // Tags are trained one at a time: connect, then BLE_Connected sends the commands, BLE_Train_Succ or
                    // BLE_Train_Fail disconnects, and BLE_DisConnect records the result and posts HAS_ESL again for the
                    // next queued tag.
                    train_bleobj = (BleObj) ble_queue.get();
                    // Queue drained: closes the progress and training dialogs and shows the
                    // accumulated summary.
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
                    tv_trainmsg.setText(getString(R.string.ble_connect_start) + train_bleobj.getMac());
                    // Connecting starts the chain; BleCore reports back through Connect,
                    // DisConnect, TrainsSucc or TrainsFail.
                    bleCore.setBleObj(train_bleobj);
                    bleCore.connect();
                    break;
                case ESL_UpdateData:
                    list_filter.clear();
                    for (EslObj eslobj :
                            list_esl) {
                        // Unlike Device_Filter, this also recomputes each tag's sort number before
                        // filtering.
                        eslobj.number = getListSortNumber(eslobj.mac);
                        if (!Utils.DeviceHide(eslobj, editSearch.getText().toString())) {
                            list_filter.add(eslobj);
                        }
                    }
                    SortUtil.sortNumber(list_filter);
                    adapter.notifyDataSetChanged();
                    break;
                case BLE_Scan:/*发现设备*/
                    // Each new tag pushes the end of the scan back another 5 s.
                    timerStart();//处理ble扫描时间  5s
                    BleScanObj bleobj = (BleScanObj) msg.obj;
                    String mac = bleobj.getMac();
                    // Two results for one tag can be posted before the first is handled.
                    if (eslList.findbyMac(mac) != null) break;
                    // Builds the list item from the advertisement and the database. Its number is
                    // its index in list_sort, or Default_Serial if the MAC is not listed there.
                    EslObj obj = BleUtil.getEslObj(bleobj, db);
                    obj.number = getListSortNumber(mac);
                    list_esl.add(obj);
                    // Added without checking the search text, so a new tag is shown until the next
                    // Device_Filter or ESL_UpdateData pass.
                    list_filter.add(obj);
                    Log.w(TAG, obj.mac + " ----  " + obj.number);
                    SortUtil.sortNumber(list_filter);
                    tv_esllist.setText("" + eslList.size());
                    adapter.notifyDataSetChanged();
                    break;
                case BLE_Connected:/*连接成功*/
                    if (DBG) {
                        Log.w(TAG, "连接成功 " + train_bleobj.getMac());
                    }
                    tv_trainmsg.setText(getString(R.string.ble_train_data_start) + train_bleobj.getMac());
                    // Sends the command list that showDInfoDialog built for this BleObj.
                    bleCore.sendCmd();
                    break;
                case BLE_DisConnect:/*连接断开*/
                    if (DBG) {
                        Log.w(TAG, "设备断开 " + train_bleobj.getMac());
                        Log.w(TAG, "state " + train_bleobj.getState() + " - " + train_bleobj.getErrinfo());
                    }
                    // The outcome comes from the BleObj state rather than from the Succ/Fail
                    // message. State 0 counts as trained; any other value is a failure and adds
                    // the error text to the summary.
                    int state = train_bleobj.getState();
                    EslObj eslobj = eslList.findbyMac(train_bleobj.getMac());
                    eslobj.setUpdate_time(System.currentTimeMillis());
                    if (state == 0) {/**训练完成了*/
                        train_result = train_result + "\n" + train_bleobj.getMac() + getString(R.string.ble_train_succ);// 成功
                        eslobj = eslList.findbyMac(train_bleobj.getMac());
                        // The "sv" field of the tag's JSON becomes its stored software version,
                        // and the row is saved with DBEsl.update.
                        eslobj.setSVersion(train_bleobj.getJson().optString("sv"));
                        eslobj.setInfo_MSG1(MsgSignal);
                        DBEsl.update(db, eslobj);
                    } else {
                        train_result = train_result + "\n" + train_bleobj.getMac() + getString(R.string.ble_train_fail) + "   " + train_bleobj.getErrinfo(); //失败
                        // A failed tag goes back into the queue with state 2 for another attempt
                        // for as long as RedRepeatEnable() returns true for it.
                        if (train_bleobj.RedRepeatEnable()) {
                            train_bleobj.setState(2);
                            ble_queue.add(train_bleobj, MsgSignal);
                        }
                    }
                    // Always posted, so the loop moves to the next tag, or ends the session when
                    // the queue is empty.
                    mhandler.sendEmptyMessage(HAS_ESL);
                    break;
                // Success and failure both just disconnect; BLE_DisConnect then records the result
                // from the BleObj state.
                case BLE_Train_Succ:/*传送成功*/
                    if (DBG) {
                        Log.w(TAG, "传送成功 " + train_bleobj.getMac());
                    }
                    tv_trainmsg.setText(getString(R.string.train_succ) + train_bleobj.getMac());
                    bleCore.disConnect();
                    break;
                case BLE_Train_Fail:/*传送失败*/
                    if (DBG) {
                        Log.w(TAG, "传送失败 " + train_bleobj.getMac());
                    }
                    tv_trainmsg.setText(getString(R.string.ble_train_fail) + train_bleobj.getMac());
                    bleCore.disConnect();
                    break;
                case Interrupt_Map:/*停止传输*/
                    show_dial = false;
                    bleCore.disConnect();
                    alertDial.dismiss();
                    // The stopped tag's MAC is appended to the summary and show_dial is cleared
                    // before the disconnect arrives as BLE_DisConnect.
                    train_result = train_result + train_bleobj.getMac() + getString(R.string.disconnect_map);
                    showAlertDial(train_result);
                    break;
                // Keeps each tag's existing number and only re-applies the search text. The
                // counter shows the total tag count, not the filtered count.
                case Device_Filter://搜索过滤
                    String search = editSearch.getText().toString();
                    list_filter.clear();
                    for (EslObj eslobj1 :
                            list_esl) {
                        if (!Utils.DeviceHide(eslobj1, search)) {
                            list_filter.add(eslobj1);
                        }
                    }
                    tv_esllist.setText("" + eslList.size());
                    SortUtil.sortNumber(list_filter);
                    adapter.notifyDataSetChanged();
                    break;
                // Rows flagged isHide are unchecked instead of checked, so select-all never
                // selects a row that onBindView collapses.
                case Device_ALL:/*全选*/
                    for (EslObj eobj :
                            list_filter) {

                        if (eobj.isHide) {
                            eobj.checked(false);
                        } else {
                            eobj.checked(true);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case Device_ALL_Cancel:/*全不选*/
                    for (EslObj eobj :
                            list_filter) {
                        eobj.checked(false);
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_icon://发送数据
                if (!BleUtil.getBleIsOpen(context, this)) {
                    return;
                }
                showDInfoDialog();
                break;
            case R.id.top_return:
                Utils.hideKeyboard(this);
                finish();
                break;
            case R.id.btn_scan://扫描蓝牙
                if (DBG) {
                    Log.w(TAG, "扫描蓝牙");
                }
                if (!BleUtil.getBleIsOpen(context, this)) {
                    return;
                }
                BleUtil.checkLocationPermission(context);
                list_esl.clear();
                list_filter.clear();
                tv_esllist.setText("" + list_esl.size());
                adapter.notifyDataSetChanged();
                if (bleScan.isScan()) {
                    bleScan.stopScanDevice();
                }
                bleScan.scanDevice();
                stopDialog();
                break;
        }
    }

    /**
     * Linear search by exact, case-sensitive MAC. With list_sort = [X, Y, Z], MAC Y gets 1, and a
     * MAC not in the list gets Default_Serial.
     */
    private int getListSortNumber(String mac) {
        for (int i = 0; i < list_sort.size(); i++) {
            EslObj obj = list_sort.get(i);
            if (obj.mac.equals(mac)) {
                return i;
            }
        }
        return Default_Serial;
    }


    /**
     * Binds one tag row: a lock icon when it has a scan password, the signal text, the "MAC
     * (name)" label, the battery text and the checkbox.
     */
    class MyDevice implements IViewProvider<EslObj> {

        @Override
        public int resLayout() {
            return R.layout.rcv_device;
        }

        @Override
        public void onBindView(View view, EslObj eslobj) {
            LinearLayout ll_item = view.findViewById(R.id.ll_item1);
            TextView mac = view.findViewById(R.id.mac);
            TextView rssi = view.findViewById(R.id.rssi);
            TextView version = view.findViewById(R.id.version);
            CheckBox chb = view.findViewById(R.id.chb_item0);
            ImageView img_bind = view.findViewById(R.id.img_bind);
            TextView tv_bind = view.findViewById(R.id.text_signal);

            Log.w(TAG, eslobj.getMac() + "  " + eslobj.number);
            if (eslobj.isScanPwd()) {
                img_bind.setVisibility(View.VISIBLE);
            } else {
                img_bind.setVisibility(View.GONE);
            }

            String signal_str = eslobj.getInfo_MSG1();
            if (!TextUtils.isEmpty(signal_str)) {
                tv_bind.setText(signal_str);
                tv_bind.setVisibility(View.VISIBLE);
            } else {
                tv_bind.setVisibility(View.GONE);
            }
            mac.setText(TextUtils.isEmpty(eslobj.getName()) ? eslobj.getMac() : (eslobj.getMac() + " (" + eslobj.getName() + ")"));
            String battery = context.getString(R.string.item_batter);
            rssi.setText(battery + Utils.Bat2Str(context, eslobj));
            version.setVisibility(View.GONE);
            chb.setChecked(eslobj.Ischecked());
            // The tag is reset on every bind, so a recycled view always toggles the item it
            // currently shows.
            chb.setTag(eslobj);
            chb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EslObj eslobj = (EslObj) v.getTag();
                    // The model's checked flag is flipped and the list redrawn, so the checkbox
                    // state comes from the item, not the view.
                    eslobj.checked(!eslobj.Ischecked());
                    adapter.notifyDataSetChanged();

                }
            });
            // Hidden rows get zero size as well as GONE, so no gap is left. Both branches set the
            // params because views are recycled between hidden and visible items.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            if (eslobj.isHide) {
                view.setVisibility(View.GONE);
                lp.height = 0;
                lp.width = 0;
            } else {
                lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
                view.setVisibility(View.VISIBLE);
            }
            view.setLayoutParams(lp);
        }
    }

    /**
     * The tag being trained, set in HAS_ESL and read by every later training message until the
     * next tag is taken.
     */
    BleObj train_bleobj;
    /**
     * True while a send is running; it gates the BleCore callbacks and HAS_ESL, and Interrupt_Map
     * clears it.
     */
    private boolean show_dial = false;

    /**
     * After the user confirms, only checked rows in list_filter are queued, so checked tags that
     * the search hides are not sent. Each BleObj gets the battery/version command, a password from
     * config for the tag's scan_pwd, and both images converted for that tag's own screen type.
     */
    private void showDInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.make_sure_dinfo);
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ble_queue.clear();
                for (EslObj eslitem : list_filter) {
                    if (!eslitem.Ischecked()) continue;
                    BleObj bleobj = new BleObj();
                    bleobj.setMac(eslitem.getMac());
                    bleobj.setCmdBatterSV();
                    bleobj.setState(2);
                    bleobj.setPwd(config.getEsl_pwd(eslitem.scan_pwd));
                    int screen = config.getScreenType();
                    byte[] imga = BmpUtil.getBmpData(bmpa, eslitem.screenType);
                    byte[] imgb = BmpUtil.getBmpData(bmpb, eslitem.screenType);
                    // The config screen type picks the image slots saved (1 for A, 2 for B) and
                    // the setCmdPic_show arguments. Any other type adds no image commands.
                    if (screen == ONLY_A) {
                        bleobj.setCmdSaveDataV2(imga, 1, "");
                        bleobj.setCmdPic_show(1, 0);
                    } else if (screen == ONLY_B) {
                        bleobj.setCmdSaveDataV2(imgb, 2, "");
                        bleobj.setCmdPic_show(0, 2);
                    } else if (screen == SAME_AB) {
                        bleobj.setCmdSaveDataV2(imga, 1, "");
                        bleobj.setCmdSaveDataV2(imgb, 2, "");
                        bleobj.setCmdPic_show(1, 1);
                    } else if (screen == DIFF_AB) {
                        bleobj.setCmdSaveDataV2(imga, 1, "");
                        bleobj.setCmdSaveDataV2(imgb, 2, "");
                        bleobj.setCmdPic_show(1, 2);
                    }
                    ble_queue.add(bleobj, "");
                }
                // Nothing was checked, so a tip dialog is shown and no session starts.
                if (ble_queue.queueEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SBleActivity.this);
                    builder.setMessage(R.string.ss_tip1);
                    builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    // Posting HAS_ESL before show_dial is set is fine: the message runs only after
                    // this click handler returns on the same thread, by which time show_dial is
                    // true.
                    mhandler.sendEmptyMessage(HAS_ESL);
                    train_result = "";
                    show_dial = true;
                    tv_trainmsg.setText(R.string.ble_mapping);
                    alertDial.show();
                }

            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
