/*
 * Shows the information items of one room, found in the database by the ROOM_ID intent extra, and
 * lets the user search, delete, edit and drag to reorder them. init looks up the room first and
 * builds the views only when it exists. onResume then loads list_info from the database. The
 * adapter holds list_info itself, so every path clears and refills that one list and calls
 * notifyDataSetChanged. Search text changes are posted to mhandler, which also handles
 * MSG_UPDATE_INFO by renumbering the room's items and saving them.
 */
package com.galnevia.intelligent.activity.InfoGroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.InfoGroup.itemhelper.SimpleItemTouchHelperCallback;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.adapter.GroupInfoAdapter;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoActivity extends BaseActivity implements GroupInfoAdapter.OnDragStartListener {


    //当前项的
    private RoomObj roomObj;
    /**
     * Rows shown in the list, and the same list object the adapter reads, so it is only cleared
     * and refilled, never replaced.
     */
    private List<InfoObj> list_info;
    /**
     * Id of the item whose delete button was pressed, kept until the confirm dialog's positive
     * button deletes it.
     */
    private String del_infoid;
    private GroupInfoAdapter adapter;

    private TextView tv_groupname;
    private TextView tv_infocount;
    private EditText editSearch;
    private RecyclerView rcv_groupinfo;

    private ItemTouchHelper mItemTouchHelper;

    //搜索一条信息
    private final int MSG_SEARCH_WORD = 108;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.groupinfo);
        showAddBtn(true);
        if(list_info==null)
            list_info = new ArrayList<>();
        list_info.clear();

        init_data();
        // init_data calls finish when the room is missing; returning here skips init_ids, which
        // reads roomObj.
        if (roomObj == null)
            return;

        init_ids();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_icon:
                skipActivity(CreateInfoActivity.class);
                break;
            case R.id.top_return:
                Utils.hideKeyboard(this);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and on return from the create and edit screens, so their changes
        // appear; update reloads the whole room, which also drops any search filter still in the
        // box.
        update();
    }

    private void update() {
        list_info.clear();
        DBInfo.findbyRoomId(db, list_info, roomObj.getRoom_id());
        // Only the in-memory room's count is set here; the label shows the room's total.
        roomObj.setCount(list_info.size());
        tv_infocount.setText("" + list_info.size());
        adapter.notifyDataSetChanged();
    }

    //初始化控件
    private void init_ids() {
        //把控件域初始化放在这里
        tv_groupname = findViewById(R.id.tv_groupname);
        tv_infocount = findViewById(R.id.tv_groupinfo_count);
        rcv_groupinfo = findViewById(R.id.rcv_infolist);

        editSearch = findViewById(R.id.edit_search);
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //发消息给 mhandler 执行搜索
                Message msg = new Message();
                // Each text change sends one message; the search runs when mhandler handles it on
                // the looper of the thread that built the handler.
                msg.what = MSG_SEARCH_WORD;
                msg.obj = s.toString();
                mhandler.sendMessage(msg);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter gets list_info itself, so the in-place refills done elsewhere show after
        // notifyDataSetChanged.
        adapter = new GroupInfoAdapter(context, list_info, this);
        adapter.setRoomObj(roomObj);
        adapter.setOnClick(new GroupInfoAdapter.onClick() {
            @Override
            public void btnOnClick(int position) {
                Log.w(TAG, "");
                // position indexes list_info, which after a search holds only the matching items.
                del_infoid = list_info.get(position).getId();
                DelDialog();
            }

            @Override
            public void TvOnClick(int position) {
                //跳转到修改的界面
                if (DBG) Log.w(TAG, "编辑信息");
                Intent intent = new Intent();
                // EditInfoActivity receives the item id under the key Info_id.
                intent.putExtra("Info_id", list_info.get(position).getId());
                intent.setClass(context, EditInfoActivity.class);
                startActivity(intent);
            }
        });

        rcv_groupinfo.setLayoutManager(layoutManager);
        rcv_groupinfo.setAdapter(adapter);
        // The touch callback is given mhandler as well as the adapter; mhandler's MSG_UPDATE_INFO
        // case is where the new order is saved.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter,mhandler);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rcv_groupinfo);

        /**
         * 开始更新界面
         */
        tv_groupname.setText(roomObj.getRoom_name());

    }

    //初始化数据
    private void init_data() {
        //根据传入的 ROOM_ID 从数据库中查找分组

        String room_id = getIntent().getStringExtra("ROOM_ID");
        roomObj = DBInfoRoom.findById(db, room_id);
        if (roomObj == null) {
            Log.e(TAG, "roomid " + room_id);
            Log.e(TAG, "roomObj == null");
            finish();
            return;
        }
        // Records this room's id in config as the current room.
        config.setCurrRoomid(roomObj.getRoom_id());

    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_delinfo);
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //从数据库中删除
                DBInfo.delete(db, del_infoid);
                // update reloads the full room after the delete, so the list and count match the
                // database.
                update();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onDragStarted(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter through OnDragStartListener; starts a drag on that row with the
        // helper attached in init_ids.
        mItemTouchHelper.startDrag(viewHolder);
    }


    //处理搜索(108)和拖动排序后保存序号(2337)
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_WORD:
                    // The search reloads the room from the database each time, so it always
                    // filters all items and not the previous result. An item is kept when any of
                    // its messages 1 to 5 contains the word, so an empty word brings back every
                    // item. The count label is left at the total.
                    String word = msg.obj.toString();
                    List<InfoObj> list = new ArrayList<InfoObj>();
                    list.clear();
                    DBInfo.findbyRoomId(db, list, roomObj.getRoom_id());
                    list_info.clear();
                    for (InfoObj infoObj : list) {
                        boolean result = false;
                        result = result | infoObj.getMsg(1).contains(word);
                        result = result | infoObj.getMsg(2).contains(word);
                        result = result | infoObj.getMsg(3).contains(word);
                        result = result | infoObj.getMsg(4).contains(word);
                        result = result | infoObj.getMsg(5).contains(word);

                        if(result)
                            list_info.add(infoObj);
                    }
                    adapter.notifyDataSetChanged();
                    break;

                case MSG_UPDATE_INFO:
                    // After a drag, the room's items are renumbered 1, 2, 3 ... in stored order and
                    // written back. The shown items fill the shown items' places in their new
                    // order, so items hidden by a search keep their place.
                    List<InfoObj> all = new ArrayList<InfoObj>();
                    DBInfo.findbyRoomId(db, all, roomObj.getRoom_id());
                    List<String> shownIds = new ArrayList<String>();
                    for (InfoObj infoObj : list_info) {
                        shownIds.add(infoObj.getId());
                    }
                    // shown counts how many items of list_info have been placed. Example: stored
                    // A, B, C, D, a search shows B and D, and B is dragged below D. A gets 1, B's
                    // place takes D as 2, C gets 3, and D's place takes B as 4, giving A, D, C, B.
                    int shown = 0;
                    for(int i = 0; i<all.size(); i++){
                        InfoObj infoObj = all.get(i);
                        if (shownIds.contains(infoObj.getId())) {
                            infoObj = list_info.get(shown++);
                        }
                        // Every item of the room is written back with its new serial, including
                        // items whose serial did not change.
                        infoObj.setSerial(i+1);
                        DBInfo.update(db,infoObj);
                    }
                    // list_info already holds the dragged order, so this only redraws the rows.
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };
}
