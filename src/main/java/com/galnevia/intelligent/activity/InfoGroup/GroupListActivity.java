/*
 * Shows the stored groups (rooms) in a RecyclerView, and lets the user create a group through a
 * popup form or delete one through a confirmation dialog. The adapter and the list_room it
 * displays are built once in init. update() refills list_room from DBInfoRoom and recounts each
 * room's DBInfo items on every onResume and after each insert or delete. Tapping a row either
 * deletes it (flag 1) or opens GroupInfoActivity with the room id. The popup's form views are
 * looked up on each opening and kept in fields, which PopCheckedListener, MarkTextWatcher and the
 * confirm button all read, while check_num tracks how many mark checkboxes are ticked.
 */
package com.galnevia.intelligent.activity.InfoGroup;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.adapter.GroupAdapter;
import com.galnevia.intelligent.comm.UtilTime;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends BaseActivity {

    private RecyclerView rcv_grouplist;
    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same instance.
     */
    private List<RoomObj> list_room;
    private GroupAdapter adapter;
    /**
     * Row chosen for deletion. It is set in the adapter callback and read later by DelDialog and
     * its confirm handler, after that callback has returned.
     */
    private RoomObj roomObj;
    /**
     * Number of ticked mark checkboxes in the open popup. It is recounted from zero when the popup
     * opens and then moved by one on each checkbox change; the confirm button is enabled only
     * while it is non-zero.
     */
    private int check_num = 3;
    private String roomname = "";
    /**
     * Bit set of ticked marks built on confirm: item 1 gives 0x01, item 2 0x02, item 3 0x04, item
     * 4 0x08 and item 5 0x10.
     */
    private int marks = 0;
    private String mark1 = "";
    private String mark2 = "";
    private String mark3 = "";
    private String mark4 = "";
    private String mark5 = "";

    /**
     * These views belong to the most recently inflated popup and are reassigned on every opening.
     */
    private CheckBox chb_item1, chb_item2, chb_item3, chb_item4, chb_item5;
    private EditText et_groupname, et_msg1, et_msg2, et_msg3, et_msg4, et_msg5;
    private Button btn_sure;
    private LinearLayout ll_item0, ll_item1, ll_item2, ll_item3, ll_item4;

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_group_list;
    }


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        showAddBtn(true);
        setTitle(R.string.set_group_list);
        // Views are found first because init_data attaches the layout manager and adapter to
        // rcv_grouplist.
        init_ids();
        init_data();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                onBackPressed();
                break;
            case R.id.top_icon:
                showPopupWindow(v);
                break;
        }
    }

    /**
     * Kept in a field so the confirm handler inside showPopupWindow can dismiss the popup.
     */
    PopupWindow popupWindow = null;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list and counts when the user returns from
        // GroupInfoActivity or any other screen.
        update();
    }

    /**
     * Refills list_room through DBInfoRoom.AllData. For each room it then loads that room's DBInfo
     * entries into one reused list and stores the size as the room's count. Clearing that list
     * before each room keeps a count from including the previous room's entries. Finally the
     * adapter redraws.
     */
    private void update() {
        list_room.clear();
        DBInfoRoom.AllData(db, list_room);
        /*实时刷新每个组的列表内容数量*/
        List<InfoObj> list = new ArrayList<>();
        for (RoomObj room : list_room) {
            Log.w(TAG, room.getJsonStr());
            list.clear();
            DBInfo.findbyRoomId(db, list, room.getRoom_id());
            room.setCount(list.size());
        }
        adapter.notifyDataSetChanged();
    }

    private void init_ids() {
        rcv_grouplist = findViewById(R.id.rcv_grouplist);

    }

    private void init_data() {
        if (list_room == null) list_room = new ArrayList<>();
        list_room.clear();
        LinearLayoutManager ll = new LinearLayoutManager(context);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_grouplist.setLayoutManager(ll);
        adapter = new GroupAdapter(context, list_room);
        adapter.delEn(true);
         /*用于将分组列表的按钮点击回调，区分分组列表和选择是否分组。
        * 1:删除分组
        * */
        adapter.setOnClick(new GroupAdapter.onClick() {
            @Override
            public void btnClick(int pos, int flag) {
                if (DBG) {
                    Log.w(TAG, "pos " + pos);
                }
                // Flag 1 is the delete button; any other flag is treated as a row tap that opens
                // the group's detail screen.
                if (flag == 1) {  //删除分组
                    roomObj = list_room.get(pos);
                    // Only rooms whose remove flag is false reach the confirmation dialog; the
                    // others just show the group_no_del notice.
                    if (roomObj.getRoom_RemoveEnable() == false) {
                        DelDialog();
                    } else {
                        showAlertDial(R.string.group_no_del);
                    }
                } else {
                    RoomObj room = list_room.get(pos);
                    Intent intent = new Intent();
                    intent.putExtra("ROOM_ID", room.getRoom_id());
                    intent.setClass(context, GroupInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        rcv_grouplist.setAdapter(adapter);
    }


    /**
     * Asks the user to confirm deleting roomObj, showing its name as the message.
     */
    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_delgroup);
        builder.setMessage(roomObj.getRoom_name());
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removes the room record and then the info entries filed under its id, so no
                // entries remain under a deleted room. update() then reloads the list and counts
                // before the dialog closes.
                DBInfoRoom.delete(db, roomObj.getRoom_id());
                DBInfo.deletebyRoomId(db, roomObj.getRoom_id());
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

    /**
     * Inflates a fresh create-group form on each call, so no input survives from a previous
     * opening, and dims the activity while the form is shown.
     */
    private void showPopupWindow(View v) {
        View view = this.getLayoutInflater().inflate(R.layout.activity_create_group, null);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);//设置PopupWindow可触摸
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);


        btn_sure = view.findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before anything is stored. An empty name, or a ticked mark with
                // empty text, shows a toast and returns with the popup still open.
                roomname = et_groupname.getText().toString();
                if (TextUtils.isEmpty(roomname)) {
                    toast(getString(R.string.groupname_empty));
                    return;
                }

                // Reset so bits from an earlier failed attempt do not carry over. For example,
                // ticking items 1 and 3 gives 0x01 | 0x04 = 5.
                marks = 0;
                // The text is read even when its box is unticked, so all five mark names are saved
                // whatever the bit set holds.
                mark1 = et_msg1.getText().toString();
                if (chb_item1.isChecked()) {
                    marks |= 0x01;
                    if (TextUtils.isEmpty(mark1)) {
                        toast(R.string.if_mark_empty);
                        return;
                    }
                }

                mark2 = et_msg2.getText().toString();
                if (chb_item2.isChecked()) {
                    marks |= 0x02;
                    if (TextUtils.isEmpty(mark2)) {
                        toast(R.string.if_mark_empty);
                        return;
                    }
                }

                mark3 = et_msg3.getText().toString();
                if (chb_item3.isChecked()) {
                    marks |= 0x04;
                    if (TextUtils.isEmpty(mark3)) {
                        toast(R.string.if_mark_empty);
                        return;
                    }
                }

                mark4 = et_msg4.getText().toString();
                if (chb_item4.isChecked()) {
                    marks |= 0x08;
                    if (TextUtils.isEmpty(mark4)) {
                        toast(R.string.if_mark_empty);
                        return;
                    }
                }

                mark5 = et_msg5.getText().toString();
                if (chb_item5.isChecked()) {
                    marks |= 0x10;
                    if (TextUtils.isEmpty(mark5)) {
                        toast(R.string.if_mark_empty);
                        return;
                    }
                }
                RoomObj room = new RoomObj();
                room.setRoom_name(roomname);
                room.setRoom_time(UtilTime.getCMTime());
                room.setEnable_marks(marks);
                Log.w(TAG, "marks = " + marks);
                Log.w(TAG, mark1 + mark2 + mark3);
                // New groups are stored with the remove flag false, which the adapter callback
                // treats as deletable.
                room.setRoom_removeable(false);
                room.setMarkName(1, mark1);
                room.setMarkName(2, mark2);
                room.setMarkName(3, mark3);
                room.setMarkName(4, mark4);
                room.setMarkName(5, mark5);
                // After the insert the popup is closed and the list reloaded, so the new group
                // appears with its count.
                DBInfoRoom.insert(db, room);
                popupWindow.dismiss();
                update();
            }
        });
        et_groupname = view.findViewById(R.id.et_groupname);

        et_msg1 = view.findViewById(R.id.et_item1);
        et_msg2 = view.findViewById(R.id.et_item2);
        et_msg3 = view.findViewById(R.id.et_item3);
        et_msg4 = view.findViewById(R.id.et_item4);
        et_msg5 = view.findViewById(R.id.et_item5);

        ll_item0 = view.findViewById(R.id.ll_item0);
        ll_item1 = view.findViewById(R.id.ll_item1);
        ll_item2 = view.findViewById(R.id.ll_item2);
        ll_item3 = view.findViewById(R.id.ll_item3);
        ll_item4 = view.findViewById(R.id.ll_item4);

        chb_item1 = view.findViewById(R.id.chk_item1);
        chb_item2 = view.findViewById(R.id.chk_item2);
        chb_item3 = view.findViewById(R.id.chk_item3);
        chb_item4 = view.findViewById(R.id.chk_item4);
        chb_item5 = view.findViewById(R.id.chk_item5);

        // Each checkbox gets its own listener instance; the listener switches on the checkbox id,
        // so one class serves all five.
        chb_item1.setOnCheckedChangeListener(new PopCheckedListener());
        chb_item2.setOnCheckedChangeListener(new PopCheckedListener());
        chb_item3.setOnCheckedChangeListener(new PopCheckedListener());
        chb_item4.setOnCheckedChangeListener(new PopCheckedListener());
        chb_item5.setOnCheckedChangeListener(new PopCheckedListener());

        // Each watcher copies its field's text, cut to four characters, onto the label of the
        // matching checkbox.
        et_msg1.addTextChangedListener(new MarkTextWatcher(chb_item1));
        et_msg2.addTextChangedListener(new MarkTextWatcher(chb_item2));
        et_msg3.addTextChangedListener(new MarkTextWatcher(chb_item3));
        et_msg4.addTextChangedListener(new MarkTextWatcher(chb_item4));
        et_msg5.addTextChangedListener(new MarkTextWatcher(chb_item5));

        // Counting from the inflated checkboxes' initial states gives check_num its starting
        // value, so the later plus-or-minus-one updates from PopCheckedListener stay in step. Each
        // unticked item also hides its text field and row.
        check_num = 0;
        if (chb_item1.isChecked()) {
            check_num++;
            et_msg1.setVisibility(View.VISIBLE);
            ll_item0.setVisibility(View.VISIBLE);
        } else {
            et_msg1.setVisibility(View.GONE);
            ll_item0.setVisibility(View.GONE);
        }
        if (chb_item2.isChecked()) {
            check_num++;
            et_msg2.setVisibility(View.VISIBLE);
            ll_item1.setVisibility(View.VISIBLE);
        } else {
            et_msg2.setVisibility(View.GONE);
            ll_item1.setVisibility(View.GONE);
        }
        if (chb_item3.isChecked()) {
            check_num++;
            et_msg3.setVisibility(View.VISIBLE);
            ll_item2.setVisibility(View.VISIBLE);
        } else {
            et_msg3.setVisibility(View.GONE);
            ll_item2.setVisibility(View.GONE);
        }
        if (chb_item4.isChecked()) {
            check_num++;
            et_msg4.setVisibility(View.VISIBLE);
            ll_item3.setVisibility(View.VISIBLE);
        } else {
            et_msg4.setVisibility(View.GONE);
            ll_item3.setVisibility(View.GONE);
        }
        if (chb_item5.isChecked()) {
            check_num++;
            et_msg5.setVisibility(View.VISIBLE);
            ll_item4.setVisibility(View.VISIBLE);
        } else {
            et_msg5.setVisibility(View.GONE);
            ll_item4.setVisibility(View.GONE);
        }

        // With no mark ticked, the form cannot be confirmed.
        if (check_num==0){
            btn_sure.setEnabled(false);
        }else {
            btn_sure.setEnabled(true);
        }

        // Dims the activity window to 0.6 opacity behind the popup. The dismiss listener restores
        // full opacity however the popup is closed, including after a successful insert.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(v);
    }


    /**
     * Shows or hides the text field and row of the toggled mark and moves check_num by one, then
     * re-evaluates whether the confirm button is usable. Item n's row is ll_item(n-1), so
     * chk_item1 pairs with ll_item0.
     */
    class PopCheckedListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.chk_item1:
                    if (isChecked) {
                        et_msg1.setVisibility(View.VISIBLE);
                        ll_item0.setVisibility(View.VISIBLE);
                        check_num++;
                    } else {
                        et_msg1.setVisibility(View.GONE);
                        ll_item0.setVisibility(View.GONE);
                        check_num--;
                    }
                    break;
                case R.id.chk_item2:
                    if (isChecked) {
                        et_msg2.setVisibility(View.VISIBLE);
                        ll_item1.setVisibility(View.VISIBLE);
                        check_num++;
                    } else {
                        et_msg2.setVisibility(View.GONE);
                        ll_item1.setVisibility(View.GONE);
                        check_num--;
                    }
                    break;
                case R.id.chk_item3:
                    if (isChecked) {
                        et_msg3.setVisibility(View.VISIBLE);
                        ll_item2.setVisibility(View.VISIBLE);
                        check_num++;
                    } else {
                        et_msg3.setVisibility(View.GONE);
                        ll_item2.setVisibility(View.GONE);
                        check_num--;
                    }
                    break;
                case R.id.chk_item4:
                    if (isChecked) {
                        et_msg4.setVisibility(View.VISIBLE);
                        ll_item3.setVisibility(View.VISIBLE);
                        check_num++;
                    } else {
                        et_msg4.setVisibility(View.GONE);
                        ll_item3.setVisibility(View.GONE);
                        check_num--;
                    }
                    break;
                case R.id.chk_item5:
                    if (isChecked) {
                        et_msg5.setVisibility(View.VISIBLE);
                        ll_item4.setVisibility(View.VISIBLE);
                        check_num++;
                    } else {
                        et_msg5.setVisibility(View.GONE);
                        ll_item4.setVisibility(View.GONE);
                        check_num--;
                    }
                    break;
            }

            if (check_num==0){
                btn_sure.setEnabled(false);
            }else {
                btn_sure.setEnabled(true);
            }
        }
    }

    /**
     * Limits a mark name to four characters and mirrors it onto the checkbox passed to the
     * constructor.
     */
    class MarkTextWatcher implements TextWatcher {

        private CheckBox view;

        public MarkTextWatcher(CheckBox view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String msg = s.toString();
            if (DBG) {
                Log.w(TAG, msg + "");
            }
            // Deleting from the Editable here fires afterTextChanged again with the four-character
            // text, which then passes through unchanged. msg is cut as well, so this call sets the
            // same label. For example, typing "abcde" leaves "abcd" in both the field and the
            // checkbox label.
            if (msg.length() > 4) {
                s.delete(4, msg.length());
                msg = msg.substring(0, 4);
            }
            view.setText(msg);
        }
    }


}
