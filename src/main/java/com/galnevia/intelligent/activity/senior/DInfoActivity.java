/*
 * Lists nearby tags next to the room's info records. After the user confirms, it renders each
 * checked tag's paired record into one or two template bitmaps and pushes them over BLE. init
 * builds state in a fixed order: the saved serial order first, then the shared scanned-tag list
 * and the room's records, then the views, the template styles and the BLE callbacks. Scan hits and
 * BLE events are all posted to mhandler, so list changes and queue steps run on the main thread.
 * Tags and records are paired by row index, and a Timer closes the scanning dialog once five
 * seconds pass without a new tag.
 */
package com.galnevia.intelligent.activity.senior;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.TempV2.TempUtil;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.senior.helper.ItemDragCallBack;
import com.galnevia.intelligent.activity.senior.helper.SyncGroupInfoAdapter;
import com.galnevia.intelligent.adapter.ISpView;
import com.galnevia.intelligent.adapter.SpAdapter;
import com.galnevia.intelligent.comm.FnQueue;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.db.DBEslSerial;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.EslGroupObj;
import com.galnevia.intelligent.obj.EslList;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.obj.FontObj;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;
import com.galnevia.intelligent.utils.BleUtil;
import com.galnevia.intelligent.utils.BmpUtil;
import com.galnevia.intelligent.utils.ErrInfo;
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
 * Screen for pushing info pages to scanned "fntable" tags. BLE work runs one tag at a time through
 * mhandler: HAS_ESL takes the next queued tag and connects, BLE_Connected sends the commands, BLE_Train_Succ and BLE_Train_Fail
 * both disconnect, and BLE_DisConnect records the outcome and posts HAS_ESL again. So the queue only moves
 * forward on a disconnect.
 */
public class DInfoActivity extends BaseActivity {

    private ImageView btnUpdate;

    private LinearLayout btnDinfo;

    /**
     * Rows shown in the list. It is cleared and refilled in place, from eslList for "all devices"
     * or from the database for a group, and notifyDataSetChanged follows each change.
     */
    private List<EslObj> deviceInfos;// 显示的设备信息
    /**
     * MAC strings added alongside deviceInfos when tags are scanned, and cleared together with it
     * on a rescan.
     */
    private List<String> deviceStringList;
    /**
     * The room's info records. Record i is paired with row i of the filtered list when pushing,
     * and the list is padded with a blank record whenever there are more tags than records.
     */
    private List<InfoObj> groupInfos;// 设备对应的组信息

    private RecyclerView groupInfoRecView;
    private LinearLayout viewNoDevices;

    /*
     * 根据Intent.传递过来的值，获取模板信息，和组的成员。模板ID即更新需要的信息
     */
    private Intent intent;
    /**
     * Room record looked up by the ROOM_ID extra.
     */
    private RoomObj roomObj;

    private EditText editSearch;

    private SyncGroupInfoAdapter syncGroupInfoAdapter;

    private Spinner dgroupSpinner;
    private SpAdapter spAdapter;

    /**
     * Tag currently in flight. HAS_ESL sets it, and every later handler case reads it until the
     * next HAS_ESL replaces it.
     */
    private BleObj train_bleobj;
    private BleScan bleScan;
    private BleCore bleCore;
    //    超级同步
    private FnQueue ble_queue;

    /**
     * Summary text built one line per tag outcome. It is reset when a batch starts and shown when
     * the queue runs empty or the batch is interrupted.
     */
    private String train_result;

    private AlertDialog alertDial;
    private TextView tv_eslcount;
    private CheckBox checkBox;

    /**
     * Shared list of tags scanned so far. Scan results whose MAC is already in it are dropped, and
     * both a rescan and onDestroy clear it.
     */
    private EslList eslList;

    //    处理模版信息。
    private List<FontObj> list_font;
    /**
     * Loaded once in init_style and set to null when the intent's template id has no stored
     * template. Their five item contents are overwritten for every tag, so only the tag being
     * rendered has valid text.
     */
    private TempObj styleA = null;
    private TempObj styleB = null;
    /**
     * Message of the tag in flight. On success it is saved as the tag's Info_MSG1, and on a
     * repeatable failure it is queued again with the tag.
     */
    private String MsgSignal = "";
    /**
     * True only while a push batch is running. Every BleCore callback checks it, so events after
     * the user presses the disconnect button (Interrupt_Map) do not move the queue.
     */
    private boolean show_dial = false;
    /**
     * What code for "take the next queued tag". It must differ from every other code mhandler
     * switches on.
     */
    private static final int HAS_ESL = 100;
    /**
     * Saved serial order of tags. A tag's index in this list becomes its sort number.
     */
    private List<EslObj> list_sort;
    /**
     * Device groups, filled in initView. Spinner position p greater than 0 maps to entry p - 1.
     */
    List<EslGroupObj> list_eslgroup;
    List<String> list_eslgroupNames;

    private TextView tv_trainmsg;
    /*
    item 移动
     */
    ItemDragCallBack itemcallback;
    ItemTouchHelper helper;

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_syncbygroup;
    }

    /*
     * 定时器，扫描无新设备后停止扫描并关闭弹窗
     */
    Timer timer = null;
    TimerTask task = null;
    boolean taskGoing = false;

    /**
     * Called for each new scan hit. It cancels any pending timer and schedules a fresh one, so
     * scanning stops only after five seconds with no new tag.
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
                // Runs on the Timer's own thread. taskGoing is false once cancelTimer has run, so
                // a task that fires late does nothing.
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
            // One-shot delay of 5 * 1000 ms = 5 s.
            timer.schedule(task, 5 * 1000);
        }
        taskGoing = true;
    }

    /**
     * Used by the scanning dialog's stop button and by onDestroy. It stops a running scan and
     * discards any pending timeout.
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

    /*
     * 初始化一些变量
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        setTitle(getResources().getString(R.string.title_senior_sync));
        showAddBtn(true);
        setAddbtnsrc(R.mipmap.icon_plane);

        intent = getIntent();
        if (list_sort == null) {
            list_sort = new ArrayList<>();
        }
        // list_sort must be filled before initData, because initData numbers tags through
        // getListSortNumber. initData must run before initView, which builds the adapter from
        // deviceInfos and groupInfos, and before init_style, which needs list_font.
        list_sort.clear();
        DBEslSerial.AllData(db, list_sort, tabletype);
        initData();
        initView();
        init_style();
        initScanDevices();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshes the count each time the screen becomes visible.
        tv_eslcount.setText(deviceInfos.size() + "");
    }

    private void initView() {
        if (list_eslgroupNames == null) {
            list_eslgroupNames = new ArrayList<>();
        }
        list_eslgroupNames.clear();
        // Fills list_eslgroup, which initData created empty.
        DBEslRoom.AllData(db, list_eslgroup, tabletype);
        // Index 0 is the "all devices" entry, so group entries are shifted by one. For example,
        // spinner position 3 selects list_eslgroup index 2.
        list_eslgroupNames.add(0, getString(R.string.ss_all_device));
        for (EslGroupObj obj : list_eslgroup) {
            list_eslgroupNames.add(obj.getName());
        }
        Log.w(TAG, "eslnames = " + list_eslgroupNames.size());

        dgroupSpinner = findViewById(R.id.dgroup_spinner);
        spAdapter = new SpAdapter<String>(context, list_eslgroupNames);
        spAdapter.setSpView(new EslAdapter());
        dgroupSpinner.setAdapter(spAdapter);
        dgroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // Replaces the rows with every scanned tag from eslList.
                    deviceInfos.clear();
                    for (EslObj obj : eslList.getList()) {
                        deviceInfos.add(obj);
                    }
                    tv_eslcount.setText(deviceInfos.size() + "");
                    syncGroupInfoAdapter.notifyDataSetChanged();
                } else {
                    getGroupDevice(position - 1);
                }
                // A group switch resets the search text. Unchecking select-all, if it was checked,
                // fires AllChecked, which clears every row's check.
                editSearch.setText("");
                checkBox.setChecked(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        dgroupSpinner.setSelection(0);
        editSearch = findViewById(R.id.edit_search);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Refilters on every keystroke. showDInfoDialog reads the filtered list, so a push
                // pairs records with the rows as they are filtered.
                syncGroupInfoAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        checkBox = findViewById(R.id.all_check);
        checkBox.setOnCheckedChangeListener(new AllChecked());
        btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);

        tv_eslcount = findViewById(R.id.tv_eslcount);

        btnDinfo = findViewById(R.id.btn_dinfo);
        btnDinfo.setOnClickListener(this);
        viewNoDevices = findViewById(R.id.layout_no_devices);

        groupInfoRecView = findViewById(R.id.group_info_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        groupInfoRecView.setLayoutManager(manager);
        initgroupInfoRecView();

        // The progress dialog is built once and reused for each batch. It cannot be cancelled, so
        // only its disconnect button ends a batch early.
        View view = LayoutInflater.from(context).inflate(R.layout.ble_training, null);
        tv_trainmsg = view.findViewById(R.id.tv_item0);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.disconnect_map, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Handled as Interrupt_Map. It stops the scan if one is running, otherwise it drops the
                // current connection and ends the batch.
                mhandler.sendEmptyMessage(Interrupt_Map);
            }
        });
        alertDial = builder.create();
    }

    private void initScanDevices() {
        if (bleScan == null) {
            bleScan = BleScan.getInstance(context);
        }
        // Only devices advertising the name "fntable" are reported. ScanResult also drops other
        // table types and MACs already in eslList before posting to mhandler.
        bleScan.setReUpload(false);
        bleScan.setScanBleName("fntable");
        bleScan.setOnScanCallBack(new BleScanCallBack() {
            @Override
            public void ScanResult(BleScanObj obj) {
                if (BleUtil.isNotCurrTable(obj.getJson(), tabletype)) {
                    return;
                }
                if (eslList.findbyMac(obj.getMac()) == null) {
                    Message message = new Message();
                    message.what = BLE_Scan;
                    message.obj = obj;
                    mhandler.sendMessage(message);
                }
            }

            @Override
            public void OnErr(int err) {
            }
        });
        if (bleCore == null) {
            bleCore = new BleCore(context);
        }
        bleCore.setOnBleCoreCallBack(new BleCoreCallBack() {
            @Override
            public void Connect() {
//                ble已经连接上了，开始发送指令
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Connected);
            }

            @Override
            public void TrainsSucc() {
//                更新成功
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Train_Succ);
            }

            @Override
            public void DisConnect(int err) {
//                ble连接断开
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_DisConnect);
            }

            @Override
            public void TrainsFail(int err) {
//                更新失败
                if (!show_dial) return;
                mhandler.sendEmptyMessage(BLE_Train_Fail);
            }
        });
    }

    private void initgroupInfoRecView() {
        // The adapter gets both the row list and the record list. The ItemTouchHelper lets rows be
        // moved by touch.
        syncGroupInfoAdapter = new SyncGroupInfoAdapter(this, deviceInfos, groupInfos);
        groupInfoRecView.setAdapter(syncGroupInfoAdapter);
        itemcallback = new ItemDragCallBack(syncGroupInfoAdapter);
        helper = new ItemTouchHelper(itemcallback);
        helper.attachToRecyclerView(groupInfoRecView);
    }

    private void init_style() {
        /*
        取出模版的样式，并填充bmp数据。取出即是填充的。
         */
        String id_a = intent.getStringExtra("TEMPA_ID");
        String id_b = intent.getStringExtra("TEMPB_ID");

        String str_a = DBTemp.findbyID(db, id_a);
        if (DBG) {
            Log.w(TAG, "id_a = " + id_a);
            Log.w(TAG, "str = " + str_a);
        }
        if (!TextUtils.isEmpty(str_a)) {
            styleA = new TempObj(str_a);
            styleA.setFont(list_font);
            styleA.setBG(DBPic.getBmpByPicID(db, styleA.getBgID(), tabletype));
        } else {
            styleA = null;
        }
        String str_b = DBTemp.findbyID(db, id_b);
        if (DBG) {
            Log.w(TAG, "id_b = " + id_b);
            Log.w(TAG, "str = " + str_b);
        }
        if (!TextUtils.isEmpty(str_b)) {
            styleB = new TempObj(str_b);
            styleB.setFont(list_font);
            styleB.setBG(DBPic.getBmpByPicID(db, styleB.getBgID(), tabletype));
        } else {
            styleB = null;
        }
    }

    /**
     * Checks or unchecks every row through the adapter.
     */
    class AllChecked implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            syncGroupInfoAdapter.setAllChecked(isChecked);
        }
    }

    /**
     * Builds spinner rows for group names, reusing convertView and caching its TextView in the
     * tag.
     */
    private class EslAdapter implements ISpView<String> {
        ViewHolder holder = null;

        @Override
        public View getView(Context context, String bean, View convertView) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.sp_room, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_item0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(bean);
            return convertView;
        }

        class ViewHolder {
            private TextView textView;
        }
    }

    private void initData() {
//        init font
        list_font = Utils.getList_font(context);

        if (list_eslgroup == null) {
            list_eslgroup = new ArrayList<>();
        }
        list_eslgroup.clear();

        deviceStringList = new ArrayList<>();
        ble_queue = new FnQueue();
        eslList = EslList.getInstance();
        // Tags another screen already scanned are copied in, so the list is not empty before a new
        // scan.
        deviceInfos = new ArrayList<>();
        if (deviceInfos != null) deviceInfos.clear();
        deviceInfos.clear();
        deviceStringList.clear();
        // Tags another screen scanned are put in the saved order first, as scan results are.
        for (EslObj eslObj : eslList.getList()) eslObj.number = getListSortNumber(eslObj.getMac());
        SortUtil.sortNumber(eslList.getList());
        for (EslObj eslObj : eslList.getList()) {
            deviceInfos.add(eslObj);
            deviceStringList.add(eslObj.getMac());
        }
        String roomId = intent.getStringExtra("ROOM_ID");
        // groupInfos is filled with the records of this same room id.
        roomObj = DBInfoRoom.findById(db, roomId);
        if (groupInfos == null) {
            groupInfos = new ArrayList<>();
        }
        groupInfos.clear();
        DBInfo.findbyRoomId(db, groupInfos, roomId);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
//        扫描蓝牙
//        判断蓝牙是否打开
        if (!BleUtil.getBleIsOpen(context, this)) return;
        BleUtil.checkLocationPermission(this);
        syncGroupInfoAdapter.notifyDataSetChanged();
        bleScan.scanDevice();
        stopDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_return:
                Utils.hideKeyboard(this);
                finish();
                break;
            case R.id.btn_update:
                if (DBG) Log.w(TAG, "扫描 。。。");
//                扫描蓝牙
//                判断蓝牙是否打开
                if (!BleUtil.getBleIsOpen(context, this)) return;
                BleUtil.checkLocationPermission(this);
                // A rescan clears eslList, the rows and the MAC list, so every nearby tag comes
                // back as a new scan result.
                syncGroupInfoAdapter.setdeviceGroup(deviceInfos, false);
                if (deviceInfos != null) {
                    eslList.clear();
                    deviceInfos.clear();
                    deviceStringList.clear();
                    syncGroupInfoAdapter.notifyDataSetChanged();
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }
                editSearch.setText("");
                bleScan.scanDevice();
                stopDialog();
                break;
            case R.id.top_icon:
//                判断蓝牙是否打开
                if (!BleUtil.getBleIsOpen(context, this)) return;
                // Asks for confirmation before building the queue and starting a push.
                showDInfoDialog();
                break;
        }
    }

    AlertDialog dialog;

    /**
     * Builds a new scanning dialog on each call and stores it in the dialog field, which the timer
     * task dismisses. The stop button both dismisses it and cancels the timer.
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
        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimer();
        // Empties the shared list so the next screen does not start with these tags.
        eslList.clear();
    }

    /**
     * Linear search of the saved order by MAC. With saved MACs [A, B, C], C gives 2, and a MAC not
     * in the list gives Default_Serial.
     */
    private int getListSortNumber(String mac) {
        for (int i = 0; i < list_sort.size(); i++) {
            if (list_sort.get(i).mac.equals(mac)) {
                return i;
            }
        }
        return Default_Serial;
    }


    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case BLE_Scan:
                    // Each new tag restarts the five-second timeout.
                    timerStart();
                    BleScanObj obj = (BleScanObj) msg.obj;
                    String mac = obj.getMac();
                    Log.w(TAG, obj.getJson().toString());
                    EslObj eslObj = BleUtil.getEslObj(obj, db);
                    // The tag gets its saved-order number, then both lists are sorted by it, so a
                    // new tag lands in its saved position rather than at the end.
                    eslObj.number = getListSortNumber(mac);

                    eslList.add(eslObj);
                    deviceInfos.add(eslObj);

                    SortUtil.sortNumber(eslList.getList());
                    SortUtil.sortNumber(deviceInfos);

                    deviceStringList.add(eslObj.getMac());
                    // Pads groupInfos until it is as long as deviceInfos. For example, with 3
                    // records and 5 tags, two entries are added, and both are the same new InfoObj
                    // instance.
                    if (deviceInfos.size() > groupInfos.size()) {
                        InfoObj infoObj = new InfoObj();
                        while (deviceInfos.size() > groupInfos.size()) {
                            groupInfos.add(infoObj);
                        }
                    }
                    tv_eslcount.setText(deviceInfos.size() + "");
                    if (syncGroupInfoAdapter != null) {
                        syncGroupInfoAdapter.notifyDataSetChanged();
                    }
                    break;
                case HAS_ESL:
                    if (DBG) Log.w(TAG, "查询队列");
                    // Ignored once a batch has been interrupted, so a HAS_ESL already posted does
                    // not start another tag.
                    if (!show_dial) return;
                    MsgSignal = ble_queue.getFirstMsg();
                    train_bleobj = (BleObj) ble_queue.get();
                    // A null from get means the queue is empty. The batch ends, and the summary of
                    // every tag's outcome is shown.
                    if (train_bleobj == null) {
                        if (DBG) Log.w(TAG, "队列已经为空");
                        cancelProgress();
                        alertDial.dismiss();
                        showAlertDial(train_result);

                        syncGroupInfoAdapter.notifyDataSetChanged();
                        return;
                    }
                    tv_trainmsg.setText(getString(R.string.ble_connect_start) + train_bleobj.getMac());
                    bleCore.setBleObj(train_bleobj);
                    // The next step comes from the Connect callback, which posts BLE_Connected.
                    bleCore.connect();
                    break;
                case BLE_Connected:
                    tv_trainmsg.setText(getString(R.string.ble_train_data_start) + train_bleobj.getMac());
                    // Sends the commands staged on the BleObj in showDInfoDialog. Their outcome
                    // arrives as TrainsSucc or TrainsFail.
                    bleCore.sendCmd();
                    break;
                case BLE_DisConnect:
                    if (DBG) {
                        Log.w(TAG, "设备断开 " + train_bleobj.getMac());
                        Log.w(TAG, "state " + train_bleobj.getState());
                    }
                    // Only state 0 counts as success. Tags are queued with state 2, so any state
                    // the tag has not changed to 0 is reported as a failure.
                    int state = train_bleobj.getState();
                    EslObj eslObj1 = eslList.findbyMac(train_bleobj.getMac());
                    if (eslObj1 != null) {
                        eslObj1.setUpdate_time(System.currentTimeMillis());
                    }
                    // A tag listed from its device group is not in eslList; its outcome is recorded
                    // all the same.
                    if (state == 0) {
//                            成功
                        train_result += "\n" + train_bleobj.getMac() + getString(R.string.ble_train_succ);
                        // Stores the tag's reported "sv" value as its software version, together
                        // with the pushed message.
                        EslObj update_eslObj = DBEsl.findByMac(db, train_bleobj.getMac());
                        update_eslObj.setSVersion(train_bleobj.getJson().optString("sv"));
                        update_eslObj.setInfo_MSG1(MsgSignal);
                        DBEsl.update(db, update_eslObj);
                    } else {
//                            出错时把错误加入到最后的提示中，允许重复更新时重新加入队列
                        String err1 = ErrInfo.getErrorText(context, train_bleobj.getErrinfo());
                        train_result += "\n" + train_bleobj.getMac() + getString(R.string.ble_train_fail)
                                + "   " + train_bleobj.getErrinfo() + err1;
                        // A tag that allows repeats goes back into the queue with the same message
                        // and will be tried again after the others ahead of it.
                        if (train_bleobj.RedRepeatEnable()) {
                            ble_queue.add(train_bleobj, MsgSignal);
                        }
                    }
                    // Posted on every disconnect, success or failure, so the queue always moves on
                    // to the next tag.
                    mhandler.sendEmptyMessage(HAS_ESL);
                    break;
                case BLE_Train_Succ:
                    tv_trainmsg.setText(getString(R.string.train_succ) + train_bleobj.getMac());
                    // Success and failure both end in a disconnect. The result is recorded by the
                    // BLE_DisConnect that follows.
                    bleCore.disConnect();
                    break;
                case BLE_Train_Fail:
                    tv_trainmsg.setText(getString(R.string.ble_train_fail) + train_bleobj.getMac());
                    bleCore.disConnect();
                    break;
                case Interrupt_Map:
//                    dialog 的断开按钮
                    show_dial = false;
                    alertDial.dismiss();
                    // During a scan, the button only stops scanning and no summary is shown.
                    if (bleScan.isScan()) {
                        bleScan.stopScanDevice();
                    } else {
                        bleCore.disConnect();
                        train_result += train_bleobj.getMac() + getString(R.string.disconnect_map);
                        showAlertDial(train_result);
                    }
                    break;
            }
        }
    };

    /**
     * Confirms, then builds one BleObj per checked row that has a paired record. It starts the
     * batch, or prompts the user when nothing was queued.
     */
    private void showDInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.make_sure_dinfo);
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /*
                     对信息进行处理，然后调用更新方法
                 */
//                先对数据进行加工
//                读取
                List<EslObj> sgiList = syncGroupInfoAdapter.getFilterList();
                int esl_size = sgiList.size();
                int info_size = groupInfos.size();
                // Takes the smaller of the two sizes. For example, with 4 filtered rows and 3
                // records, only rows 0 to 2 are considered, and a checked fourth row is skipped.
                int all_size = esl_size > info_size ? info_size : esl_size;
                // Drops anything left over from an earlier batch, including repeat entries.
                ble_queue.clear();
                for (int i = 0; i < all_size; i++) {
                    if (sgiList.get(i).Ischecked()) {
                        EslObj eslObj = sgiList.get(i);
                        InfoObj infoObj = groupInfos.get(i);
                        BleObj bleObj = new BleObj();
                        int page_a = 0;
                        int page_b = 0;
                        bleObj.setMac(eslObj.getMac());
                        bleObj.setCmdHV();
                        bleObj.setCmdBatterSV();
                        // Starts at 2. BLE_DisConnect records success only if the tag's state has
                        // become 0.
                        bleObj.setState(2);
                        // The password comes from config using the tag's scanned scan_pwd.
                        bleObj.setPwd(config.getEsl_pwd(eslObj.scan_pwd));
                        byte[] bmpData_a = null;
                        byte[] bmpData_b = null;
                        String pic_schema = "";
                        if (styleA != null) {
                            // Template items 0 to 4 take the record's messages 1 to 5.
                            styleA.getItemObj(0).setContent(infoObj.getMsg(1));
                            styleA.getItemObj(1).setContent(infoObj.getMsg(2));
                            styleA.getItemObj(2).setContent(infoObj.getMsg(3));
                            styleA.getItemObj(3).setContent(infoObj.getMsg(4));
                            styleA.getItemObj(4).setContent(infoObj.getMsg(5));
                            // Renders the filled template and converts it for this tag's screen
                            // type. Page 1 holds style A.
                            bmpData_a = BmpUtil.getBmpData(TempUtil.getBmp(null, styleA, -1), eslObj.screenType);
                            page_a = 1;
                        }
                        if (styleB != null) {
                            styleB.getItemObj(0).setContent(infoObj.getMsg(1));
                            styleB.getItemObj(1).setContent(infoObj.getMsg(2));
                            styleB.getItemObj(2).setContent(infoObj.getMsg(3));
                            styleB.getItemObj(3).setContent(infoObj.getMsg(4));
                            styleB.getItemObj(4).setContent(infoObj.getMsg(5));
                            bmpData_b = BmpUtil.getBmpData(TempUtil.getBmp(null, styleB, -1), eslObj.screenType);
                            page_b = 2;
                        }
                        // When both extras name the same template, its bitmap is saved once as
                        // page 1 and page 1 is shown in both slots.
                        if (styleA != null && styleB != null && styleA.getID().equals(styleB.getID())) {
                            bleObj.setCmdSaveDataV2(bmpData_a, 1, pic_schema);
                            bleObj.setCmdPic_show(page_a, page_a);
                            // The queued message is the record's first message, which becomes
                            // MsgSignal when this tag is taken.
                            ble_queue.add(bleObj, infoObj.getMsg(1));
                        } else {
                            // Style A is saved as page 1 and style B as page 2. A missing style
                            // leaves its data null and its page number 0.
                            bleObj.setCmdSaveDataV2(bmpData_a, page_a, pic_schema);
                            bleObj.setCmdSaveDataV2(bmpData_b, page_b, pic_schema);
                            bleObj.setCmdPic_show(page_a, page_b);
                            ble_queue.add(bleObj, infoObj.getMsg(1));
                        }
                    }
                }
                // Nothing was checked within the paired range, so the user is asked to select a
                // device and no batch starts.
                if (ble_queue.queueEmpty()) {
//                点选设备去
                    AlertDialog.Builder unbuilder = new AlertDialog.Builder(DInfoActivity.this);
                    unbuilder.setMessage(R.string.ble_unselect_device);
                    unbuilder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    unbuilder.show();
                    return;
                }
                // The message is handled later on the main thread, so show_dial and train_result
                // are already set when HAS_ESL runs.
                mhandler.sendEmptyMessage(HAS_ESL);
                train_result = "";
                show_dial = true;
                tv_trainmsg.setText(R.string.ble_mapping);
                alertDial.show();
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

    /**
     * position is already shifted past the "all devices" entry. The group's tags are read from the
     * database into the rows and are not added to eslList.
     */
    private void getGroupDevice(int position) {
        String groupId = list_eslgroup.get(position).getID();
        deviceInfos.clear();
        DBEsl.findByRoom(db, deviceInfos, groupId);
        syncGroupInfoAdapter.notifyDataSetChanged();
        tv_eslcount.setText(deviceInfos.size() + "");
    }
}
