/*
 * Edits one display template's style and saves it to the template table. init fills the font
 * names, wires the controls in init_ids, then init_data loads or clones the template into tempObj
 * and hands it to the TempView. tempItemObj is the shared selection. The view's item callback and
 * the label buttons set it. The show, font, bold, color and position listeners write into it and
 * ask the view to redraw. updateControl copies it back into the controls. The editing buttons, the
 * font size dialog and the background picker change tempItemObj or tempObj, and the title-bar save
 * button writes tempObj back to the table.
 */
package com.galnevia.intelligent.activity.template;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.TempV2.TempCallBack;
import com.galnevia.intelligent.TempV2.TempCon;
import com.galnevia.intelligent.TempV2.TempItemObj;
import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.TempV2.TempView;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.activity.bgmanager.StyleBgActivity;
import com.galnevia.intelligent.adapter.IViewProvider;
import com.galnevia.intelligent.adapter.RecyclerAdapter;
import com.galnevia.intelligent.comm.UtilTime;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.FontObj;

import java.util.ArrayList;
import java.util.List;

public class StyleEditActivity extends BaseActivity {

    /**
     * Font size picker opened by showFontSizeDialog; mh dismisses it once a size is chosen, so it
     * has to be shown before any MSG_TM_FontSize message is handled.
     */
    private AlertDialog TextSizeDialog;
    /**
     * Value of the "select_style" extra, 0 when absent; when an existing template is saved, a
     * non-zero value is passed to setResult as the result code.
     */
    private int theFlag = 0;
    /**
     * Set from the "NEW_TEMP" extra; it decides between insert and update on save.
     */
    private boolean newtemp = false;
    /**
     * Template being edited; loaded or cloned in init_data and written back to the table on save.
     */
    private TempObj tempObj;
    private EditText et_stylename;
    private TempView styleView;

    private RadioGroup rp_label;
    private RadioButton label_1,label_2,label_3,label_4,label_5;//Label
    private CheckBox chb_show;
    private Spinner sp_font;
    private ArrayAdapter<String> font_adapter;
    /**
     * Fonts from Utils.getList_font; list_fontstr holds their names in the same order, and spinner
     * positions index into list_fontstr.
     */
    private List<FontObj> list_font;
    private List<String> list_fontstr;

    private TextView tv_size;

    private CheckBox chb_bold;

    private RadioGroup rpg_color;
    private RadioButton rbt_0,rbt_1,rbt_2;
    private RadioButton rbt_red,rbt_yellow;
    private RadioButton rbt_blue, rbt_green, rbt_orange;
    private RadioButton rbt_white,rbt_black;

    private RadioGroup rpg_pos;

    /**
     * Currently selected item of tempObj, null until init_data picks item 0; the control listeners
     * check it before writing, so events that arrive before a template is loaded change nothing.
     */
    private TempItemObj tempItemObj;


    /**
     * Smallest text size and smallest item height, used as the lower clamp by the height and
     * font-size buttons.
     */
    private static final int MinFontSize = 1;

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_style_edit;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        setTitle(R.string.title_editstyle);
        showAddBtn(true);
        setAddbtnsrc(R.mipmap.ic_style_save);

        // Read before the template is loaded and used only when an existing template is saved.
        theFlag = getIntent().getIntExtra("select_style", 0);

        // The names must be in list_fontstr before init_ids runs, because the spinner adapter is
        // built over that same list.
        list_font = Utils.getList_font(context);
        if (list_fontstr == null) {
            list_fontstr = new ArrayList();
        }
        list_fontstr.clear();
        for (FontObj fontObj : list_font) {
            list_fontstr.add(fontObj.getName());
        }
        // Order matters: init_ids creates the views and listeners, and init_data then reads
        // et_stylename and styleView and fills them.
        init_ids();
        init_data();
    }


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // Refreshes the controls from tempItemObj; this does nothing while no item is selected.
        updateControl();
    }

    /**
     * 标题栏按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_icon:
                // An empty name shows a toast and leaves the screen open with nothing written.
                String name = et_stylename.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    toast(getString(R.string.style_name_empty));
                    return;
                }

                tempObj.setName(name);
                // The modification time is stamped before either write.
                tempObj.setMtime(UtilTime.getCMTime());

                // A new template is stored with type 0 under the ID made in init_data; an existing
                // one is updated in place.
                if (newtemp) {
                    tempObj.setType(0);
                    DBTemp.insert(db, tempObj);
                } else {
                    DBTemp.update(db, tempObj);
                    if (theFlag != 0){
                        setResult(theFlag);
                    }
                }
                Utils.hideKeyboard(this);
                finish();
                break;

            case R.id.top_return:
                Utils.hideKeyboard(this);
                onBackPressed();
                break;
        }
    }

    private void init_ids() {
        et_stylename = findViewById(R.id.et_style_name);
        styleView = findViewById(R.id.tempedit);
        // A tap on an item in the preview selects it for the controls and mirrors the choice on
        // the matching label button. Tags 0 to 4 map to the five labels; any other tag still
        // changes tempItemObj but leaves the label check as it was. RadioGroup.check does not run
        // the labels' click listeners, so this does not call selectItem again.
        styleView.setTempCallBack(new TempCallBack() {
            @Override
            public void onItem(int tag) {
                tempItemObj = tempObj.getItemObj(tag);
                switch (tag){
                    case 0:
                        rp_label.check(R.id.rbt_msg1);
                        break;
                    case 1:
                        rp_label.check(R.id.rbt_msg2);
                        break;
                    case 2:
                        rp_label.check(R.id.rbt_msg3);
                        break;
                    case 3:
                        rp_label.check(R.id.rbt_msg4);
                        break;
                    case 4:
                        rp_label.check(R.id.rbt_msg5);
                        break;
                }
                updateControl();
            }
        });

        rp_label = findViewById(R.id.rg_msg);
        rp_label.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbt_msg1:
                        break;
                    case R.id.rbt_msg2:
                        break;
                    case R.id.rbt_msg3:
                        break;
                    case R.id.rbt_msg4:
                        break;
                    case R.id.rbt_msg5:
                        break;
                }
            }
        });

        label_1 = findViewById(R.id.rbt_msg1);
        label_2 = findViewById(R.id.rbt_msg2);
        label_3 = findViewById(R.id.rbt_msg3);
        label_4 = findViewById(R.id.rbt_msg4);
        label_5 = findViewById(R.id.rbt_msg5);

        chb_show = findViewById(R.id.chb_show);
        // Writes the show flag straight into the item's showEn field; updateControl reads it back
        // through isShow.
        chb_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tempItemObj != null){
                    tempItemObj.showEn = isChecked;
                    styleView.update();
                }
            }
        });


        sp_font = findViewById(R.id.sp_temp_font);
        // The adapter shares list_fontstr, so the list filled in init is what the spinner shows.
        font_adapter = new ArrayAdapter<String>(context,R.layout.font_spinner,list_fontstr);
        //为适配器设置下拉菜单样式
        font_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_font.setAdapter(font_adapter);
        // Stores the chosen font name by its position in list_fontstr. The preview redraws even
        // when no item is selected.
        sp_font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = list_fontstr.get(position);
                if (tempItemObj != null){
                    tempItemObj.setFontName(name);
                }
                styleView.update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tv_size = findViewById(R.id.tx_fontsize);

        chb_bold = findViewById(R.id.chb_FakeBold);
        chb_bold.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tempItemObj != null){
                    tempItemObj.setBold(isChecked);
                    styleView.update();
                }
            }
        });

        rpg_color = findViewById(R.id.rg_color);
        // Maps each color button to a fixed color on the selected item. Yellow and orange come
        // from TempCon, the rest from android.graphics.Color. A checked ID not listed changes
        // nothing but still redraws.
        rpg_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){
                    case R.id.rbt_color_white:
                        if (tempItemObj != null){
                            tempItemObj.setTextColor(Color.WHITE);
                        }
                        break;
                    case R.id.rbt_color_black:
                        if (tempItemObj != null){
                            tempItemObj.setTextColor(Color.BLACK);
                        }
                        break;
                    case R.id.rbt_color_red:
                        if (tempItemObj != null){
                            tempItemObj.setTextColor(Color.RED);
                        }
                        break;
                    case R.id.rbt_color_yellow:
                        if (tempItemObj != null){
                            tempItemObj.setTextColor(TempCon.Color_YELLOW);
                        }
                        break;
                    case R.id.rbt_color_blue:
                        if (tempItemObj != null){
                            tempItemObj.setTextColor(Color.BLUE);
                        }
                        break;
                    case R.id.rbt_color_green:
                        if (tempItemObj != null){
                            tempItemObj.setTextColor(Color.GREEN);
                        }
                        break;
                    case R.id.rbt_color_orange:
                        if (tempItemObj != null){
                            tempItemObj.setTextColor(TempCon.Color_ORANGE);
                        }
                        break;
                }
                styleView.update();
            }
        });
        rbt_green = findViewById(R.id.rbt_color_green);
        rbt_blue = findViewById(R.id.rbt_color_blue);
        rbt_orange = findViewById(R.id.rbt_color_orange);
        rbt_yellow = findViewById(R.id.rbt_color_yellow);

        // Which extra color buttons appear depends on tabletype.getColor(). With 4, only yellow is
        // shown among these four; with 7, yellow, blue, orange and green all show; any other value
        // hides all four. Red, white and black are not touched here.
        if (tabletype.getColor() == 4){
            rbt_yellow.setVisibility(View.VISIBLE);
            rbt_blue.setVisibility(View.GONE);
            rbt_orange.setVisibility(View.GONE);
            rbt_green.setVisibility(View.GONE);
        }else if (tabletype.getColor() == 7){
            rbt_yellow.setVisibility(View.VISIBLE);
            rbt_blue.setVisibility(View.VISIBLE);
            rbt_orange.setVisibility(View.VISIBLE);
            rbt_green.setVisibility(View.VISIBLE);
        }else{
            rbt_yellow.setVisibility(View.GONE);
            rbt_blue.setVisibility(View.GONE);
            rbt_orange.setVisibility(View.GONE);
            rbt_green.setVisibility(View.GONE);
        }

        rpg_pos = findViewById(R.id.rg_pos);
        // Stores the text position as 0, 1 or 2 for the left, middle and right buttons;
        // updateControl maps the same numbers back.
        rpg_pos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rbt_pos_left:
                        if (tempItemObj != null)
                            tempItemObj.setTextPos(0);
                        break;
                    case R.id.rbt_pos_middle:
                        if (tempItemObj != null)
                            tempItemObj.setTextPos(1);
                        break;
                    case R.id.rbt_pos_right:
                        if (tempItemObj != null)
                            tempItemObj.setTextPos(2);
                        break;
                }
                styleView.update();
            }
        });

        // A short press selects the item both in the view and for the controls. A long press
        // selects it the same way first, so the dialog edits the pressed label's item.
        label_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG,"label 短按" );
                // The label buttons 1 to 5 use item indexes 0 to 4, the same indexes the view
                // callback and updateControl use.
                tempItemObj = tempObj.getItemObj(0);
                styleView.selectItem(0);
                styleView.update();
                updateControl();
            }
        });
        label_1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w(TAG,"label 长按" );
                labelDialog(v);
                return true;
            }
        });

        label_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG,"label 短按" );
                tempItemObj = tempObj.getItemObj(1);
                styleView.selectItem(1);
                styleView.update();
                updateControl();
            }
        });
        label_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                labelDialog(v);
                return true;
            }
        });

        label_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG,"label 短按" );
                tempItemObj = tempObj.getItemObj(2);
                styleView.selectItem(2);
                styleView.update();
                updateControl();
            }
        });
        label_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                labelDialog(v);
                return true;
            }
        });

        label_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG,"label 短按" );
                tempItemObj = tempObj.getItemObj(3);
                styleView.selectItem(3);
                styleView.update();
                updateControl();
            }
        });
        label_4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                labelDialog(v);
                return true;
            }
        });

        label_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG,"label 短按" );
                tempItemObj = tempObj.getItemObj(4);
                styleView.selectItem(4);
                styleView.update();
                updateControl();
            }
        });
        label_5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                labelDialog(v);
                return true;
            }
        });
    }

    private void init_data() {

        Intent intent = getIntent();
        // Without the extra, the screen edits the template named by TEMP_ID.
        newtemp = intent.getBooleanExtra("NEW_TEMP",false);
        if (newtemp){
            //新建模板
            String id = tabletype.getDefTemp();
            // A new template starts as a copy of the stored default for this tabletype. It then
            // gets a fresh ID from "TM" and the current time in milliseconds, so on save it is
            // inserted as a record separate from the default.
            String temp = DBTemp.findbyID(db,id);
            tempObj = new TempObj(temp);
            tempObj.setID("TM" + System.currentTimeMillis());
        }else{
            //编辑已有模板
            String tempID = intent.getStringExtra("TEMP_ID");
            String temp = DBTemp.findbyID(db,tempID);
            // TempObj is built from the stored string; the fonts and the background bitmap from
            // the picture table are attached next.
            tempObj = new TempObj(temp);
        }

        //设置字体
        tempObj.setFont(list_font);
        //加载图片
        tempObj.setBG(DBPic.getBmpByPicID(db,tempObj.getBgID(),tabletype));

        et_stylename.setText(tempObj.getName());

        tempObj.showDefName();
        styleView.setTempObj(tempObj);
        // The view's selection and tempItemObj both start on item 0, so the highlighted item and
        // the controls agree from the start.
        styleView.selectItem(0);
        tempItemObj = tempObj.getListMsg().get(0);
        updateControl();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //换背景图片
        if (requestCode == 11 && resultCode == RESULT_OK) {
            // Request code 11 is the one tempBtn uses for the background picker. The returned file
            // path is decoded into the bitmap shown now, and the picture ID is stored on tempObj
            // so it is saved with the template.
            String path = data.getStringExtra("pic_saveurl");
            String id = data.getStringExtra("pic_id");
            if (DBG)Log.w(TAG,"图片路径" + path );
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            tempObj.setBgID(id);
            tempObj.setBG(bitmap);
            styleView.invalidate();
        }
    }

    /**
     * Handles the editing buttons for the selected item. One step moves the bottom or right edge
     * by 1; the bottom is kept between the top plus MinFontSize and the template's height, the
     * right edge between 0 and the template's width.
     */
    public void tempBtn(View v) {
        // The template size bounds the height and width steps and the font-size increase.
        int w = tempObj.getW();
        int h = tempObj.getH();
        switch (v.getId()) {
            case R.id.img_h_red://减少高度
                if (tempItemObj != null){
                    // With top 10 and bottom 11 this gives 10, which is clamped back to 11, so the
                    // size derived after the switch stays 1.
                    float bottom = tempItemObj.getBottom() - 1;
                    if (bottom < tempItemObj.getTop() + MinFontSize){
                        bottom = tempItemObj.getTop() + MinFontSize;
                    }
                    tempItemObj.setBottom(bottom);
                }
                break;
            case R.id.img_h_add://增加高度
                if (tempItemObj != null){
                    // The bottom edge stops at the template height; with h 64 and bottom 64 it
                    // stays 64.
                    float bottom = tempItemObj.getBottom() + 1;
                    float H = h;
                    if (bottom > H){
                        bottom = H;
                    }

                    tempItemObj.setBottom(bottom);
                }
                break;
            case R.id.img_w_red:
                if (tempItemObj != null){
                    // The right edge stops at 0; it is not compared with the left edge.
                    float right = tempItemObj.getRight() - 1;
                    if (right < 0){
                        right = 0;
                    }
                    tempItemObj.setRight(right);
                }
                break;
            case R.id.img_w_add:
                if (tempItemObj != null){
                    float right1 = tempItemObj.getRight() + 1;
                    float W = w;
                    if (right1 > W){
                        right1 = W;
                    }
                    tempItemObj.setRight(right1);
                }
                break;
            case R.id.tx_fontsize://自定义字体大小
                // Opening the dialog returns at once and skips the re-derivation below; the chosen
                // size is applied later through mh.
                showFontSizeDialog();
                return;
            case R.id.btn_font_size_add://增加字体大小
                if (tempItemObj == null){
                    break;
                }
                // The fractional part of the size is dropped before stepping. The increase runs
                // only while the size is below the template height. With top 10 and size 24, the
                // size becomes 25 and bottom 35, and the step after the switch derives 35 - 10 =
                // 25 again.
                int size_add = (int) tempItemObj.getTextSize();
                if (size_add < tempObj.getH()){
                    int realsize = size_add+1;
                    tv_size.setText("" + realsize);
                    tempItemObj.setTextSize(realsize);
                    float bottom = tempItemObj.getTop()+tempItemObj.getTextSize();
                    tempItemObj.setBottom(bottom);
                }
                break;
            case R.id.btn_font_size_red://减少字体大小
                if (tempItemObj == null){
                    break;
                }
                int size_rdc = (int) tempItemObj.getTextSize();
                // The decrease stops at MinFontSize, so a size of 1 is left unchanged.
                if (size_rdc > MinFontSize){
                    int realsize = size_rdc-1;
                    tv_size.setText(realsize + " ");
                    tempItemObj.setTextSize(realsize);

                    float bottom = tempItemObj.getTop()+tempItemObj.getTextSize();
                    tempItemObj.setBottom(bottom);
                }
                break;
            case R.id.btn_bgbmp://预置背景
                // The picker's answer arrives in onActivityResult under request code 11.
                Intent bmpintent = new Intent();
                bmpintent.setClass(context, StyleBgActivity.class);
                bmpintent.putExtra("select_bg", true);
                startActivityForResult(bmpintent,11);
                break;
        }

        // Every case that breaks out of the switch ends here, so with an item selected the text
        // size is always re-derived as bottom minus top. With top 10 and bottom 34 the size
        // becomes 24. Moving the bottom edge therefore resizes the font. The font-size cases set
        // bottom to top plus size first, so this step keeps their value.
        if (tempItemObj != null) {
            float textSize = tempItemObj.getBottom()-tempItemObj.getTop();

            // The float size is shown here, so the text reads like "25.0 " rather than the whole
            // number that updateControl shows.
            tv_size.setText(textSize + " ");
            tempItemObj.setTextSize(textSize);
        }


        styleView.update();

    }

    /**
     * 根据 tempObj 的值更新数据
     */
    private void updateControl() {
        // Nothing is selected before init_data, so the controls are left alone until then.
        if (tempItemObj == null){
            return;
        }
        // Indexes 0 to 4 are read without a size check, so tempObj's list needs at least five
        // items.
        String label1 = tempObj.getListMsg().get(0).getName();
        // An empty name hides its label button with INVISIBLE, which keeps the button's place in
        // the row.
        if (TextUtils.isEmpty(label1)){
            label_1.setVisibility(View.INVISIBLE);
        }else{
            label_1.setVisibility(View.VISIBLE);
            label_1.setText(label1);
        }
        String label2 = tempObj.getListMsg().get(1).getName();
        if (TextUtils.isEmpty(label2)){
            label_2.setVisibility(View.INVISIBLE);
        }else{
            label_2.setVisibility(View.VISIBLE);
            label_2.setText(label2);
        }
        String label3 = tempObj.getListMsg().get(2).getName();
        if (TextUtils.isEmpty(label3)){
            label_3.setVisibility(View.INVISIBLE);
        }else {
            label_3.setVisibility(View.VISIBLE);
            label_3.setText(label3);
        }
        String label4 = tempObj.getListMsg().get(3).getName();
        if (TextUtils.isEmpty(label4)){
            label_4.setVisibility(View.INVISIBLE);
        }else {
            label_4.setVisibility(View.VISIBLE);
            label_4.setText(label4);
        }
        String label5 = tempObj.getListMsg().get(4).getName();
        if (TextUtils.isEmpty(label5)){
            label_5.setVisibility(View.INVISIBLE);
        }else{
            label_5.setVisibility(View.VISIBLE);
            label_5.setText(label5);
        }

        // Setting a control can fire its listener, which writes the same value back to the item
        // and redraws the preview.
        chb_show.setChecked(tempItemObj.isShow());

        // A font name not in the list gives -1, and the first font is selected instead; the
        // spinner's listener can then write that name to the item.
        int index = list_fontstr.indexOf(tempItemObj.getFontName());

        if (index >= list_fontstr.size() || index < 0){
            index = 0;
        }
        sp_font.setSelection(index);

        int fontsize = (int) tempItemObj.getTextSize();
        tv_size.setText(""+fontsize);

        chb_bold.setChecked(tempItemObj.isBold());

        int color = tempItemObj.getTextColor();
        // Checking a different button runs the color listener, which writes the color back to the
        // item. An item whose color matches none of these values is shown as red and so gets
        // Color.RED.
        if (color == Color.BLACK)
            rpg_color.check(R.id.rbt_color_black);
        else if (color == Color.WHITE)
            rpg_color.check(R.id.rbt_color_white);
        else if (color == Color.BLUE)
            rpg_color.check(R.id.rbt_color_blue);
        else if (color == Color.GREEN)
            rpg_color.check(R.id.rbt_color_green);
        else if (color == TempCon.Color_ORANGE)
            rpg_color.check(R.id.rbt_color_orange);
        else if (color == TempCon.Color_YELLOW)
            rpg_color.check(R.id.rbt_color_yellow);
        else
            rpg_color.check(R.id.rbt_color_red);

        // Any position other than 0 or 1 is shown as right, and the position listener then stores
        // 2.
        int textPos = tempItemObj.getTextPos();
        if (textPos == 0)
            rpg_pos.check(R.id.rbt_pos_left);
        else if (textPos == 1) {
            rpg_pos.check(R.id.rbt_pos_middle);
        }else
            rpg_pos.check(R.id.rbt_pos_right);

    }

    /**
     * Input fields of the current label dialog, kept as fields so the OK listener can read them;
     * each new dialog replaces them.
     */
    EditText et_input0;
    EditText et_input1;
    View dialogView;

    /**
     * Edits the name and content of the pressed label's item. Cancel leaves both unchanged.
     */
    private void labelDialog(View label) {
        label.performClick();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        dialogView = getLayoutInflater().inflate(R.layout.label_dialog,null);
        et_input0 = dialogView.findViewById(R.id.et_input0);
        et_input1 = dialogView.findViewById(R.id.et_input1);
        // The fields start with the item's current name and content.
        et_input0.setText(tempItemObj.getName());
        et_input1.setText(tempItemObj.getContent());
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK writes both fields to the item. It then refreshes the label buttons, so a new
                // or emptied name shows at once, and redraws the preview.
                String name = et_input0.getText().toString();
                String content = et_input1.getText().toString();
                tempItemObj.setName(name);
                tempItemObj.setContent(content);
                updateControl();
                styleView.update();
                dialog.dismiss();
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


    private void showFontSizeDialog() {
        View view = View.inflate(context, R.layout.dialog_textselect, null);
        RecyclerView rcv_font = view.findViewById(R.id.rcv_fontsize);

        List<Integer> fontSizes = new ArrayList<>();
        fontSizes.clear();
        // Offers 20 to 310 in steps of 10, which is 30 sizes, laid out five per row in six rows.
        for (int i = 20; i <= 310; i += 10) {
            fontSizes.add(i);
        }

        rcv_font.setLayoutManager(new GridLayoutManager(context, 5));
        RecyclerAdapter<Integer> fontadapter = new RecyclerAdapter<>(context);
        fontadapter.setList(fontSizes);
        // Each cell is bound by FontSizeItem, which sends the tapped size to mh.
        fontadapter.setmViewProvider(new FontSizeItem());
        rcv_font.setAdapter(fontadapter);


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The dialog is kept in TextSizeDialog so that mh can dismiss it after a choice.
        TextSizeDialog = builder.create();
        TextSizeDialog.show();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the activity, and its messages run there.
     */
    private Handler mh = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            // MSG_TM_FontSize is the only code handled here. FontSizeItem sends it with the chosen size as an
            // Integer.
            if (msg.what == MSG_TM_FontSize){
                TextSizeDialog.dismiss();
                int size = (int) msg.obj;
                if (tempItemObj != null){
                    Log.w(TAG,"更新字体大小" );
                    tempItemObj.setTextSize(size);
                    tv_size.setText("" + size);
                    // The bottom is set to top plus the chosen size, the same rule the font-size
                    // buttons use; with top 10 and size 40, the bottom becomes 50.
                    float bottom = tempItemObj.getTop()+tempItemObj.getTextSize();
                    tempItemObj.setBottom(bottom);
                    styleView.update();
                }
            }
        }
    };

    /**
     * Binds one cell of the font size grid and turns a tap into a message for mh.
     */
    class FontSizeItem implements IViewProvider<Integer> {
        @Override
        public void onBindView(@NonNull View itemView, @Nullable Integer size) {
            final TextView tv = itemView.findViewById(R.id.tv_item0);
            tv.setText(""+size);
            tv.setTag(size);
            // The size travels in the view's tag and is handed to mh as message MSG_TM_FontSize rather than
            // applied here. The handler also dismisses the dialog.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Integer tag set during binding is unboxed back to the size.
                    int pos = (int) tv.getTag();
                    Log.w(TAG,"pos = " + pos);
                    Message msg = new Message();
                    msg.what = MSG_TM_FontSize;
                    msg.obj = pos;
                    mh.sendMessage(msg);
                }
            });
        }

        @Override
        public int resLayout() {
            // Layout inflated for each grid cell.
            return R.layout.rcv_fontsize;
        }
    }
}
