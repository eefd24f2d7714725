/*
 * Builds a new group from a name and up to five optional mark fields, then saves it and opens the
 * group's detail screen. Each checkbox shows or hides its paired text field and adds to or
 * subtracts from check_num, which keeps the confirm button disabled while no box is checked.
 * Typing in a field copies at most its first four characters into the checkbox label. On confirm,
 * onClick validates the name and every checked field, packs the checked boxes into a bitmask,
 * stores a RoomObj through DBInfoRoom and opens GroupInfoActivity with the new room id.
 */
package com.galnevia.intelligent.activity.InfoGroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.comm.UtilTime;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.RoomObj;

/**
 * 创建分组
 */
public class CreateGroupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{


    /**
     * Number of checked mark boxes; the starting 3 is replaced by the recount in onStart, and
     * onCheckedChanged then moves it by one per toggle.
     */
    private int check_num = 3;
    private EditText et_groupname;
    private EditText et_msg1;
    private EditText et_msg2;
    private EditText et_msg3;
    private EditText et_msg4;
    private EditText et_msg5;

    private CheckBox chb_item1;
    private CheckBox chb_item2;
    private CheckBox chb_item3;
    private CheckBox chb_item4;
    private CheckBox chb_item5;
    private Button btn_sure;

    private String roomname = "";
    /**
     * Bitmask of checked boxes, where items 1 to 5 add 0x01, 0x02, 0x04, 0x08 and 0x10.
     */
    private int marks = 0;
    private String mark1 = "";
    private String mark2 = "";
    private String mark3 = "";
    private String mark4 = "";
    private String mark5 = "";

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        setTopViewBackgroundColor(ContextCompat.getColor(this, R.color.color_theme));
        setTitle(R.string.set_group_create);
        init_ids();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.top_return:{
                onBackPressed();
            }
            break;
            case R.id.btn_sure:{
                if (DBG)Log.w(TAG,"创建分组");
                // The name is required and checked first; an empty name returns before any mark is
                // read or anything is saved.
                roomname = et_groupname.getText().toString();
                if (TextUtils.isEmpty(roomname)){
                    toast(getString(R.string.groupname_empty));
                    return;
                }
                // Reset on every tap so a failed earlier attempt leaves no bits behind. Example:
                // items 1 and 3 checked give 0x01 + 0x04 = 0x05.
                marks = 0;
                mark1=et_msg1.getText().toString();
                // Each checked item must have text, and the first empty one shows a toast and
                // stops, so no row is inserted; unchecked items are not validated.
                if (chb_item1.isChecked()) {
                    marks += 0x01;
                    if (TextUtils.isEmpty(mark1)){
                        toast(R.string.if_mark_empty);
                        return ;
                    }
                }
                mark2=et_msg2.getText().toString();
                if (chb_item2.isChecked()) {
                    marks += 0x02;
                    if (TextUtils.isEmpty(mark2)){
                        toast(R.string.if_mark_empty);
                        return ;
                    }
                }
                mark3=et_msg3.getText().toString();
                if (chb_item3.isChecked()) {
                    marks += 0x04;
                    if (TextUtils.isEmpty(mark3)){
                        toast(R.string.if_mark_empty);
                        return ;
                    }
                }
                mark4=et_msg4.getText().toString();
                if (chb_item4.isChecked()) {
                    marks += 0x08;
                    if (TextUtils.isEmpty(mark4)){
                        toast(R.string.if_mark_empty);
                        return ;
                    }
                }
                mark5=et_msg5.getText().toString();
                if (chb_item5.isChecked()){
                    // 0x010 is hex and equals 16 (0x10), the fifth bit.
                    marks += 0x010;
                    if (TextUtils.isEmpty(mark5)){
                        toast(R.string.if_mark_empty);
                        return ;
                    }
                }

                RoomObj roomObj = new RoomObj();
                roomObj.setRoom_name(roomname);
                roomObj.setRoom_time(UtilTime.getCMTime());
                roomObj.setRoom_removeable(false);
                roomObj.setEnable_marks(marks);
                // All five texts are stored by slot number 1 to 5, including the texts of
                // unchecked items; enable_marks tells readers which slots are in use, and
                // EditInfoActivity reads them back with the same slot numbers.
                roomObj.setMarkName(1,mark1);
                roomObj.setMarkName(2,mark2);
                roomObj.setMarkName(3,mark3);
                roomObj.setMarkName(4,mark4);
                roomObj.setMarkName(5,mark5);
                Log.w(TAG,roomObj.getJsonStr());
                // The insert comes before getRoom_id is read, and that id is passed as ROOM_ID so
                // GroupInfoActivity can load the group; finish takes this screen off the back
                // stack.
                DBInfoRoom.insert(db, roomObj);
                Intent intent = new Intent();
                intent.putExtra("ROOM_ID", roomObj.getRoom_id());
                intent.setClass(context, GroupInfoActivity.class);
                startActivity(intent);
                finish();
            }
            break;
        }
    }



    private void init_ids(){

        btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);

        et_groupname = findViewById(R.id.et_groupname);
        et_msg1 = findViewById(R.id.et_item1);
        et_msg2 = findViewById(R.id.et_item2);
        et_msg3 = findViewById(R.id.et_item3);
        et_msg4 = findViewById(R.id.et_item4);
        et_msg5 = findViewById(R.id.et_item5);

        chb_item1 = findViewById(R.id.chk_item1);
        chb_item2 = findViewById(R.id.chk_item2);
        chb_item3 = findViewById(R.id.chk_item3);
        chb_item4 = findViewById(R.id.chk_item4);
        chb_item5 = findViewById(R.id.chk_item5);

        chb_item1.setOnCheckedChangeListener(this);
        chb_item2.setOnCheckedChangeListener(this);
        chb_item3.setOnCheckedChangeListener(this);
        chb_item4.setOnCheckedChangeListener(this);
        chb_item5.setOnCheckedChangeListener(this);


        // Each watcher is bound to the checkbox in the same row, so the text in field n becomes
        // the label of box n.
        et_msg1.addTextChangedListener(new MarkTextWatcher(chb_item1));
        et_msg2.addTextChangedListener(new MarkTextWatcher(chb_item2));
        et_msg3.addTextChangedListener(new MarkTextWatcher(chb_item3));
        et_msg4.addTextChangedListener(new MarkTextWatcher(chb_item4));
        et_msg5.addTextChangedListener(new MarkTextWatcher(chb_item5));
    }

    /**
     * Keeps a mark field to at most four characters and mirrors its text into the paired checkbox
     * label.
     */
    class MarkTextWatcher implements  TextWatcher{
        private CheckBox view;
        public MarkTextWatcher(CheckBox view){
            this.view =view;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String msg = s.toString();
            if(DBG) Log.w(TAG,msg+"");
            int len = msg.length();
            // Trimming the Editable inside afterTextChanged makes the framework call this method
            // again with the four-character text, which then skips this branch. Example: a
            // five-character entry such as "abcde" is cut back to "abcd", and the label shows
            // "abcd".
            if(len > 4){
                s.delete(4, len);
                msg = msg.substring(0,4);
            }
            this.view.setText(msg);
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The field's visibility follows its box and the counter moves by one; because the change
        // is relative, it relies on onStart having set the counter from the real box states.
        switch (buttonView.getId()){
            case R.id.chk_item1:{
                if(isChecked){
                    et_msg1.setVisibility(View.VISIBLE);
                    check_num++;
                }
                else {
                    et_msg1.setVisibility(View.GONE);
                    check_num--;
                }
            }
            break;
            case R.id.chk_item2:{
                if(isChecked){ et_msg2.setVisibility(View.VISIBLE); check_num++;}
                else {et_msg2.setVisibility(View.GONE);check_num--;}
            }
            break;
            case R.id.chk_item3:{
                if (isChecked){ et_msg3.setVisibility(View.VISIBLE);check_num++;}
                else {  et_msg3.setVisibility(View.GONE);check_num--;}
            }
            break;
            case R.id.chk_item4:{
                if(isChecked){et_msg4.setVisibility(View.VISIBLE);check_num++;}
                else {  et_msg4.setVisibility(View.GONE);check_num--;}
            }
            break;
            case R.id.chk_item5:{
                if(isChecked){et_msg5.setVisibility(View.VISIBLE);check_num++;}
                else { et_msg5.setVisibility(View.GONE) ; check_num--;}
            }
            break;
        }
        // Confirm is allowed only while at least one mark is checked.
        if (check_num == 0){
            btn_sure.setEnabled(false);
        }
        else
            btn_sure.setEnabled(true);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Recounts from scratch instead of trusting the running count, and sets each field's
        // visibility from its box, so the screen matches the box states whenever it starts, for
        // example after the user returns from another app.
        check_num = 0;
       if(chb_item1.isChecked()){et_msg1.setVisibility(View.VISIBLE); check_num++;}else {et_msg1.setVisibility(View.GONE);}
       if(chb_item2.isChecked()){et_msg2.setVisibility(View.VISIBLE); check_num++;}else {et_msg2.setVisibility(View.GONE);}
       if (chb_item3.isChecked()){ et_msg3.setVisibility(View.VISIBLE);check_num++;}else {  et_msg3.setVisibility(View.GONE);}
       if(chb_item4.isChecked()){et_msg4.setVisibility(View.VISIBLE);check_num++;}else {  et_msg4.setVisibility(View.GONE);}
       if(chb_item5.isChecked()){et_msg5.setVisibility(View.VISIBLE);check_num++;}else { et_msg5.setVisibility(View.GONE) ; }

        if (check_num == 0){
            btn_sure.setEnabled(false);
        }
        else
            btn_sure.setEnabled(true);
    }
}
