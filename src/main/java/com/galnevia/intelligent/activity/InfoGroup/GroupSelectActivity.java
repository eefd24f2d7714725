/*
 * Lists the groups with their item counts so the user can pick one. A tap stores the room id as
 * the current room in config. An empty group only gets a toast. When the activity was started with
 * the SeniorSync extra, a non-empty pick is returned to the caller as ROOM_ID with RESULT_OK. The
 * add button, shown only in SeniorSync mode, leads to CreateGroupActivity there and to
 * StyleCreateActivityNew otherwise.
 */
package com.galnevia.intelligent.activity.InfoGroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.template.StyleCreateActivityNew;
import com.galnevia.intelligent.adapter.GroupAdapter;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.RoomObj;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectActivity extends BaseActivity {

    private List<RoomObj> list;
    private GroupAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read from the SeniorSync intent extra, false by default. It decides whether a pick is
     * returned as a result and where the add button leads.
     */
    private boolean SeniorSync = false;


    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_group_select;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

        setTitle(R.string.select_group);
        Intent intent = getIntent();
        SeniorSync = intent.getBooleanExtra("SeniorSync", false);
        if (SeniorSync) showAddBtn(true);
        if (list == null) list = new ArrayList<>();
        recyclerView = findViewById(R.id.rcv_groupselect);
        LinearLayoutManager ll = new LinearLayoutManager(context);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new GroupAdapter(context, list);
        adapter.setOnClick(new GroupAdapter.onClick() {
            @Override
            public void btnClick(int pos, int flag) {
                RoomObj room = list.get(pos);
                // The current room is recorded before the empty check, so even a tap on an empty
                // group changes it.
                config.setCurrRoomid(room.getRoom_id());
                if (room.getCount()==0){
                    toast(getString(R.string.group_info_empty));
                    return;
                }
                // Outside SeniorSync mode the tap does nothing beyond setting the current room.
                if (SeniorSync){
                    Intent intent = new Intent();
                    intent.putExtra("ROOM_ID", room.getRoom_id());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        recyclerView.setLayoutManager(ll);
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rooms and asks DBInfo.getItemSize for each room's count on every resume, so
        // the count the empty check relies on stays current.
        list.clear();
        DBInfoRoom.AllData(db, list);
        for (RoomObj room : list) {
            room.setCount(DBInfo.getItemSize(db, room.getRoom_id()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                onBackPressed();
                break;
            case R.id.top_icon:
                if (SeniorSync) {
                    skipActivity(CreateGroupActivity.class);
                } else {
                    skipActivity(StyleCreateActivityNew.class);
                }
                break;
        }
    }
}
