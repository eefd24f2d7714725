/*
 * Edits the five mark values of one stored info record. init loads the InfoObj named by the
 * "Info_id" extra and the RoomObj of its group, onStart fills the labels and fields for the marks
 * the room enables, and onClick writes the visible fields back and updates the database. The
 * room's enable_marks bitmask decides which rows appear, while mark names and values are read and
 * written by slot number 1 to 5. init must run before onStart, because onStart reads roomObj,
 * infoObj and the views that init sets up.
 */
package com.galnevia.intelligent.activity.InfoGroup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBInfo;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;

public class EditInfoActivity extends BaseActivity {


    private TextView textMark1;
    private TextView textMark2;
    private TextView textMark3;
    private TextView textMark4;
    private TextView textMark5;
    private EditText editMsg1;
    private EditText editMsg2;
    private EditText editMsg3;
    private EditText editMsg4;
    private EditText editMsg5;
    private Button btn_add;
    /**
     * Loaded once in init and changed in place by onClick before DBInfo.update saves it.
     */
    private InfoObj infoObj = null;
    private RoomObj roomObj = null;
    private boolean fieldsFilled = false;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.title_editgroupinfo);
        Intent intent = getIntent();
        String infoid = intent.getStringExtra("Info_id");
        infoObj = DBInfo.findbyId(db, infoid);
        // The room is found from the info record's own room id, so the labels come from the group
        // that the record belongs to.
        roomObj = DBInfoRoom.findById(db,infoObj.getRoom_id());
        init_ids();
    }

    /**
     * Visibility is decided here, and onClick saves only visible fields, so hidden fields keep
     * their stored values. The fields are filled on the first start only, so text typed before
     * the user left for another app stays when the screen starts again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (fieldsFilled) {
            return;
        }
        fieldsFilled = true;
        // Bits 0x01, 0x02, 0x04, 0x08 and 0x10 match rows 1 to 5. Example: marks 0x0A (0x02 +
        // 0x08) shows rows 2 and 4 and hides rows 1, 3 and 5.
        int marks = roomObj.getEnable_marks();
        Log.w(TAG,"mark "+marks);
        if((marks & 0x01) == 0x01){
            textMark1.setText(roomObj.getMarkName(0x01));
            editMsg1.setText(infoObj.getMsg(0x01));
        }
        else {
            textMark1.setVisibility(View.GONE);
            editMsg1.setVisibility(View.GONE);
        }
        if((marks & 0x02) == 0x02){
            textMark2.setText(roomObj.getMarkName(0x02));
            editMsg2.setText(infoObj.getMsg(0x02));
        }
        else {
            textMark2.setVisibility(View.GONE);
            editMsg2.setVisibility(View.GONE);
        }
        if ( (marks & 0x04) == 0x04){
            // Slot numbers, not bit values, are passed from here on: bit 0x04 reads slot 0x03, the
            // same numbering CreateGroupActivity uses with setMarkName.
            textMark3.setText(roomObj.getMarkName(0x03));
            editMsg3.setText(infoObj.getMsg(0x03));
        }
        else {
            textMark3.setVisibility(View.GONE);
            editMsg3.setVisibility(View.GONE);
        }
        if((marks & 0x08) == 0x08){
            textMark4.setText(roomObj.getMarkName(0x04));
            editMsg4.setText(infoObj.getMsg(0x04));
        }
        else {
            textMark4.setVisibility(View.GONE);
            editMsg4.setVisibility(View.GONE);
        }
        if((marks & 0x10) == 0x10){
            textMark5.setText(roomObj.getMarkName(0x05));
            editMsg5.setText(infoObj.getMsg(0x05));
        }
        else {
            textMark5.setVisibility(View.GONE);
            editMsg5.setVisibility(View.GONE);
        }
    }

    private void init_ids(){
        btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        textMark1 = findViewById(R.id.text_mark_1);
        textMark2 = findViewById(R.id.text_mark_2);
        textMark3 = findViewById(R.id.text_mark_3);
        textMark4 = findViewById(R.id.text_mark_4);
        textMark5 = findViewById(R.id.text_mark_5);
        editMsg1 = findViewById(R.id.edit_msg_1);
        editMsg2 = findViewById(R.id.edit_msg_2);
        editMsg3 = findViewById(R.id.edit_msg_3);
        editMsg4 = findViewById(R.id.edit_msg_4);
        editMsg5 = findViewById(R.id.edit_msg_5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back leaves without saving, so any edits made on this screen are dropped.
            case R.id.top_return:{
                Utils.hideKeyboard(this);
                finish();
            }
            break;
            case R.id.btn_add:{
                // Row 1 is required when shown: an empty value opens an alert that starts with the
                // mark's name and returns before any field is written, so infoObj and the database
                // stay unchanged.
                if(editMsg1.getVisibility() == View.VISIBLE){
                    String msg = editMsg1.getText().toString();
                    if(TextUtils.isEmpty(msg)){
                        showAlertDial(roomObj.getMarkName(0x01)+getString(R.string.if_empty));
                        return ;
                    }
                    infoObj.setMsg(0x01,msg);
                }
                // Rows 2 to 5 may be left empty and are then stored as empty strings instead of
                // being rejected.
                if(editMsg2.getVisibility() == View.VISIBLE){
                    String msg = editMsg2.getText().toString();
                    if(TextUtils.isEmpty(msg)){
                        msg = "";
                    }
                    infoObj.setMsg(0x02,msg);
                }
                if(editMsg3.getVisibility() == View.VISIBLE){
                    String msg = editMsg3.getText().toString();
                    if(TextUtils.isEmpty(msg)){
                        msg = "";
                    }
                    infoObj.setMsg(0x03,msg);
                }
                if(editMsg4.getVisibility() == View.VISIBLE){
                    String msg = editMsg4.getText().toString();
                    if(TextUtils.isEmpty(msg)){
                        msg = "";
                    }
                    infoObj.setMsg(0x04,msg);
                }
                if(editMsg5.getVisibility() == View.VISIBLE){
                    String msg = editMsg5.getText().toString();
                    if(TextUtils.isEmpty(msg)){
                        msg = "";
                    }
                    infoObj.setMsg(0x05,msg);
                }
                // Runs only after every visible row has passed its check, and saves the whole
                // infoObj, covering all five slots.
                DBInfo.update(db,infoObj);
                Utils.hideKeyboard(this);
                finish();
            }
            break;
        }
    }

}
