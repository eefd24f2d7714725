/*
 * Shows the device groups stored by DBEslRoom for the current tabletype, each with its name,
 * creation time and the number of tags assigned to it. The list and adapter are set up once in
 * init, and update refills the shared list from the database on onResume or when
 * GroupDeviceListActivity returns result code 2. Tapping a row opens GroupDeviceListActivity for
 * that group, and the top icon opens CreateDeviceGroupActivity. The delete icon asks for
 * confirmation before the group is removed and its tags are unassigned.
 */
package com.galnevia.intelligent.activity.device.group;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.adapter.IViewProvider;
import com.galnevia.intelligent.adapter.RecyclerAdapter;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.obj.EslGroupObj;
import com.galnevia.intelligent.obj.EslObj;

import java.util.ArrayList;
import java.util.List;

// 设备组界面
public class DeviceGroupActivity extends BaseActivity {


    RecyclerView recDeviceGroup;
    /**
     * Backing list handed to the adapter. It is only cleared and refilled, never replaced, so the
     * adapter's reference stays valid.
     */
    List<EslGroupObj> devicegroupList;

    RecyclerAdapter adapter;

    AlertDialog.Builder alertBuilder;

    /**
     * Id of the group most recently deleted, set in the delete confirmation.
     */
    String groupId = "";
    String groupName = "";

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void init(Bundle bd) {
        showStatusView(true);
        showAddBtn(true);
        setTitle(getResources().getString(R.string.set_title_dgroup));

        initView();
        // initView must come first, because initData sets the layout manager and adapter on
        // recDeviceGroup. The list is left empty here; update, called from onResume, fills it.
        initData();
    }

    // 初始化view组件
    private void initView() {
        recDeviceGroup = findViewById(R.id.rcv_devicegroup);
    }

    private void initData() {
        if (devicegroupList == null) {
            devicegroupList = new ArrayList<>();
        }
        devicegroupList.clear();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recDeviceGroup.setLayoutManager(linearLayoutManager);
        adapter = new RecyclerAdapter(context);
        adapter.setList(devicegroupList);
        adapter.setmViewProvider(new MyGroup());
        recDeviceGroup.setAdapter(adapter);
    }

    /**
     * Binds one EslGroupObj into an item_device_group row for RecyclerAdapter.
     */
    class MyGroup implements IViewProvider<EslGroupObj> {

        @Override
        public void onBindView(View view, EslGroupObj eslGroupObj) {
            TextView text_name = view.findViewById(R.id.text_name);
            TextView text_creat_time = view.findViewById(R.id.text_creat_time);
            TextView text_number = view.findViewById(R.id.text_number);
            ImageView img_delete = view.findViewById(R.id.img_delete);
            LinearLayout ll_item0 = view.findViewById(R.id.ll_item0);

            text_name.setText(eslGroupObj.getName());
            // Each label is the resource string with the value appended directly, so a count of 3
            // shows the device_count text followed by 3.
            text_creat_time.setText(context.getResources().getString(R.string.creat_time) + eslGroupObj.getCTime());
            text_number.setText(context.getResources().getString(R.string.device_count) + eslGroupObj.getCount());

            // The group is stored as the view tag and read back in the listener, so a click acts
            // on the object from this row's latest bind.
            img_delete.setTag(eslGroupObj);
            img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When Utils.isFrequently returns true, the tap is ignored.
                    if (Utils.isFrequently()) {
                        return;
                    }
                    EslGroupObj obj = (EslGroupObj) view.getTag();
                    DelDialog(obj);
                }
            });

            ll_item0.setTag(eslGroupObj);
            ll_item0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Utils.isFrequently()) {
                        return;
                    }
                    EslGroupObj obj = (EslGroupObj) view.getTag();
                    Intent intent = new Intent();
                    intent.setClass(context, GroupDeviceListActivity.class);
                    intent.putExtra("group_id", obj.getID());
                    intent.putExtra("group_name", obj.getName());
                    // Request code 0 is passed, but onActivityResult does not check it and reloads
                    // only when the result code is 2.
                    startActivityForResult(intent, 0);
                }
            });
        }

        @Override
        public int resLayout() {
            return R.layout.item_device_group;
        }
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_device_group;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                onBackPressed();
                break;
            case R.id.top_icon:
                // Any group stored by the create screen is listed once onResume reloads on return.
                skipActivity(CreateDeviceGroupActivity.class, 0);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    private void DelDialog(EslGroupObj obj) {
        alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(R.string.title_deldevicegroup);
        alertBuilder.setMessage(obj.getName());
        alertBuilder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                // Deletes the group by id through DBEslRoom and frees its tags for other groups,
                // then reloads so the row disappears.
                groupId = obj.getID();
                DBEslRoom.delete(db, groupId);
                List<EslObj> members = new ArrayList<>();
                // Tags are found by this group id, and each one is saved back with an empty
                // roomid, one DBEsl.update per tag.
                DBEsl.findByRoom(db, members, groupId);
                for (EslObj esl : members) {
                    esl.roomid = "";
                    DBEsl.update(db, esl);
                }
                update();
                di.dismiss();
            }
        });
        alertBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.dismiss();
            }
        });

        alertBuilder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 triggers a reload here.
        if (resultCode == 2) {
            update();
        }

    }

    private void update() {
        devicegroupList.clear();
        DBEslRoom.AllData(db, devicegroupList, tabletype);
        // list_g is reused and cleared before each group, so each count covers only that group's
        // tags; a group with three tags shows 3.
        List<EslObj> list_g = new ArrayList<>();
        for (EslGroupObj obj : devicegroupList) {
            list_g.clear();
            DBEsl.findByRoom(db, list_g, obj.getID());
            obj.setCount(list_g.size());
        }
        adapter.notifyDataSetChanged();
    }


}
