/*
 * Builds a new display template: init_data loads the rooms, the font names and a default template
 * for the current table type, and init_ids wires the controls so that each edit writes into the
 * selected template item (tempItemObj) and asks the TempView to redraw. The selected item is
 * shared state. The TempView callback, the five label buttons and the handler for the size dialog
 * change it, and updateControl copies its values back into the controls. Choosing a room renames
 * the five items and shows or hides each one by the room's mark bits. The save button stores the
 * template with DBTemp.insert and closes the screen.
 */
package com.galnevia.intelligent.activity.template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.galnevia.intelligent.adapter.ISpView;
import com.galnevia.intelligent.adapter.IViewProvider;
import com.galnevia.intelligent.adapter.RecyclerAdapter;
import com.galnevia.intelligent.adapter.SpAdapter;
import com.galnevia.intelligent.comm.UtilTime;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBInfoRoom;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.FontObj;
import com.galnevia.intelligent.obj.RoomObj;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.view.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for creating a style. It works on one TempObj that is built in init_data and only reaches
 * the database when the user saves it.
 */
public class StyleCreateActivityNew extends BaseActivity {
    private EditText et_stylename;
    /**
     * Canvas that draws tempObj. Listeners call update() after changing an item, and invalidate()
     * after a room or background change.
     */
    private TempView styleView;
    /**
     * Template being created. Its ID is set once in init_data and kept until the save in onClick.
     */
    private TempObj tempObj;//模板数据
    /**
     * Currently selected template item, which every control edits. Most listeners check it for
     * null before writing.
     */
    private TempItemObj tempItemObj;
    private Spinner roomSpinner;
    private SpAdapter adapter;
    /**
     * Rooms from the database, plus a default room inserted at index 0. Entries are in the same
     * order as roomNameList, so a spinner position indexes this list directly.
     */
    private List<RoomObj> list_room;
    private ArrayAdapter<String> font_adapter;//字体适配器
    private List<String> roomNameList = new ArrayList<>();
    private CheckBox chb_bold, chb_show;
    private Spinner sp_font;
    private AlertDialog TextSizeDialog;
    private TextView tv_size;
    private RadioButton rbt_black, rbt_blue, rbt_red, rbt_white, rbt_yellow, rbt_orange, rbt_green;
    private RadioGroup rpg_pos, rpg_color, rp_label;
    private RadioButton rbt_0, rbt_1, rbt_2;
    private RadioButton label_1, label_2, label_3, label_4, label_5;
    private List<FontObj> list_font;
    /**
     * Font names taken from list_font, in the same order. They back the font spinner and are
     * matched against the item's font name in updateControl.
     */
    private List<String> list_fontstr;
    /**
     * Lowest text size, and the smallest gap between an item's top and bottom when the height
     * buttons or size buttons shrink it.
     */
    private final static int MinFontSize = 1;
    int position = 0;

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(R.string.set_create_style);
        setAddbtnsrc(R.mipmap.ic_style_save);
        showAddBtn(true);
        init_data();//init data
        init_ids();
        et_stylename.setText(R.string.tm_new);
        styleView.setTempObj(tempObj);
        styleView.selectItem(0);//设置当前控件
        tempItemObj = tempObj.getListMsg().get(0);
        updateControl();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.top_return:
                Utils.hideKeyboard(this);
                finish();
                break;
            case R.id.top_icon:
                String style = et_stylename.getText().toString();
                if (TextUtils.isEmpty(style)) {
                    showAlertDial(R.string.input_style_name);
                    return;
                }
                // Fills the remaining template fields just before insertion: name, table type,
                // language flag and modification time. The ID was already set in init_data.
                tempObj.setName(style);
                tempObj.setType(tabletype.getType());
                tempObj.setLanguage(Config.is_EN);
                tempObj.setMtime(UtilTime.getCMTime());
                Log.w(TAG, tempObj.toString());
                DBTemp.insert(db, tempObj);
                Utils.hideKeyboard(this);
                finish();
                break;
        }
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_style_create;
    }

    /**
     * Looks up every control and attaches its listener. Each listener writes one property into
     * tempItemObj and then refreshes styleView.
     */
    private void init_ids() {
        et_stylename = findViewById(R.id.et_style_name);
        roomSpinner = findViewById(R.id.group_spinner);
        // The spinner shows roomNameList, and RoomAdapter inflates each row.
        adapter = new SpAdapter<>(context, roomNameList);
        adapter.setSpView(new RoomAdapter());
        roomSpinner.setAdapter(adapter);
        roomSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-applies the chosen room's mark names and visibility to the five items, then
                // refreshes the controls and redraws. Position 0 is the default room added in
                // init_data.
                ChangeRoom(list_room.get(position));
                updateControl();
                styleView.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        styleView = findViewById(R.id.tempedit);
        // Called when an item is picked on the canvas. Indexes 0 to 4 check the matching label
        // radio button; any other index changes only tempItemObj and the controls.
        styleView.setTempCallBack(new TempCallBack() {
            @Override
            public void onItem(int index) {
                tempItemObj = tempObj.getItemObj(index);
                switch (index) {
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
                switch (checkedId) {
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
        // Writes the checkbox state to the item's showEn field and redraws.
        chb_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tempItemObj != null) {
                    tempItemObj.showEn = isChecked;
                    styleView.update();
                }
            }
        });

        sp_font = findViewById(R.id.sp_temp_font);
        // The spinner's selected position indexes list_fontstr, so the item stores the font's name
        // rather than a position.
        font_adapter = new ArrayAdapter<String>(context, R.layout.font_spinner, list_fontstr);
        font_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_font.setAdapter(font_adapter);
        sp_font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String fontname = list_fontstr.get(pos);
                if (tempItemObj != null)
                    tempItemObj.setFontName(fontname);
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
                if (tempItemObj != null) {
                    tempItemObj.setBold(isChecked);
                    styleView.update();
                }
            }
        });

        rpg_color = findViewById(R.id.rg_color);
        // Maps each colour radio button to a colour: Color constants for most, TempCon constants
        // for yellow and orange. The canvas redraws even when no item is selected.
        rpg_color.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbt_color_black:
                        if (tempItemObj != null)
                            tempItemObj.setTextColor(Color.BLACK);
                        break;
                    case R.id.rbt_color_white:
                        if (tempItemObj != null)
                            tempItemObj.setTextColor(Color.WHITE);
                        break;
                    case R.id.rbt_color_blue:
                        if (tempItemObj != null)
                            tempItemObj.setTextColor(Color.BLUE);
                        break;
                    case R.id.rbt_color_yellow:
                        if (tempItemObj != null)
                            tempItemObj.setTextColor(TempCon.Color_YELLOW);
                        break;
                    case R.id.rbt_color_green:
                        if (tempItemObj != null)
                            tempItemObj.setTextColor(Color.GREEN);
                        break;
                    case R.id.rbt_color_red:
                        if (tempItemObj != null)
                            tempItemObj.setTextColor(Color.RED);
                        break;
                    case R.id.rbt_color_orange:
                        if (tempItemObj != null)
                            tempItemObj.setTextColor(TempCon.Color_ORANGE);
                        break;
                }
                styleView.update();
            }
        });
        /**
         * 根据模板设置
         */
        rbt_blue = findViewById(R.id.rbt_color_blue);
        rbt_yellow = findViewById(R.id.rbt_color_yellow);
        rbt_orange = findViewById(R.id.rbt_color_orange);
        rbt_green = findViewById(R.id.rbt_color_green);

        // Chooses which of the four optional colour buttons appear. With tabletype.getColor()
        // equal to 4, only yellow is visible. With 7, all four are visible. With any other value,
        // all four are hidden, leaving the buttons not looked up here.
        if (tabletype.getColor() == 4) {
            rbt_blue.setVisibility(View.GONE);
            rbt_green.setVisibility(View.GONE);
            rbt_yellow.setVisibility(View.VISIBLE);
            rbt_orange.setVisibility(View.GONE);
        } else if (tabletype.getColor() == 7) {
            rbt_blue.setVisibility(View.VISIBLE);
            rbt_green.setVisibility(View.VISIBLE);
            rbt_yellow.setVisibility(View.VISIBLE);
            rbt_orange.setVisibility(View.VISIBLE);
        } else {
            rbt_blue.setVisibility(View.GONE);
            rbt_green.setVisibility(View.GONE);
            rbt_yellow.setVisibility(View.GONE);
            rbt_orange.setVisibility(View.GONE);
        }

        rpg_pos = findViewById(R.id.rg_pos);
        // Text position codes: 0 for left, 1 for middle, 2 for right. updateControl reads them
        // back the same way.
        rpg_pos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbt_pos_left:
                        if (tempItemObj != null) {
                            tempItemObj.setTextPos(0);
                        }
                        break;
                    case R.id.rbt_pos_middle:
                        if (tempItemObj != null) {
                            tempItemObj.setTextPos(1);
                        }
                        break;
                    case R.id.rbt_pos_right:
                        if (tempItemObj != null) {
                            tempItemObj.setTextPos(2);
                        }
                        break;
                }
                styleView.update();
            }
        });

        // Each label button selects its item by index (label_1 is item 0, up to label_5 as item
        // 4), marks it on the canvas, redraws and reloads the controls.
        label_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "label 短按");

                tempItemObj = tempObj.getItemObj(0);
                styleView.selectItem(0);
                styleView.update();
                updateControl();
            }
        });
        // Returning true consumes the long press, so no click follows it.
        label_1.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.w(TAG, "label 长按");
                return true;
            }
        });
        label_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "label 短按");

                tempItemObj = tempObj.getItemObj(1);
                styleView.selectItem(1);
                styleView.update();
                updateControl();
            }
        });
        label_2.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        label_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "label 短按");

                tempItemObj = tempObj.getItemObj(2);
                styleView.selectItem(2);
                styleView.update();
                updateControl();
            }
        });
        label_3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        label_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "label 短按");

                tempItemObj = tempObj.getItemObj(3);
                styleView.selectItem(3);
                styleView.update();
                updateControl();
            }
        });
        label_4.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        label_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.w(TAG, "label 短按");

                tempItemObj = tempObj.getItemObj(4);
                styleView.selectItem(4);
                styleView.update();
                updateControl();
            }
        });
        label_5.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }


    /**
     * Handles the template edit buttons by view id. bottom and right are the template's height and
     * width, used as upper limits for the item's edges.
     */
    public void tempBtn(View v) {
        int bottom = tempObj.getH();
        int right = tempObj.getW();
        switch (v.getId()) {
            case R.id.btn_bgbmp:
                Intent intent = new Intent();
                intent.setClass(context, StyleBgActivity.class);
                intent.putExtra("select_bg", true);
                // Request code 10 is matched in onActivityResult. The extra asks the background
                // screen to return a chosen picture.
                startActivityForResult(intent, 10);
                break;
            case R.id.btn_font_size_add:
                if (tempItemObj == null) {
                    break;
                }
                int fs = (int) tempItemObj.getTextSize();
                // Grows the size by 1 while it is below the template height and moves the bottom
                // to top plus size. With top 40 and size 31, the size becomes 32 and the bottom
                // 72.
                if (fs < tempObj.getH()) {
                    fs++;
                    tv_size.setText(fs + "");
                    tempItemObj.setTextSize(fs);
                    float by = tempItemObj.getTop() + tempItemObj.getTextSize();
                    tempItemObj.setBottom(by);
                }
                break;
            case R.id.btn_font_size_red:
                if (tempItemObj == null) {
                    break;
                }
                fs = (int) tempItemObj.getTextSize();
                // Shrinks by 1 down to MinFontSize and moves the bottom to match. With size 1
                // nothing changes.
                if (fs > MinFontSize) {
                    fs--;
                    tv_size.setText(fs + " ");
                    tempItemObj.setTextSize(fs);
                    float by = tempItemObj.getTop() + fs;
                    tempItemObj.setBottom(by);
                }
                break;
            case R.id.tx_fontsize://字体大小
                // Returns instead of breaking, so the size recomputation below is skipped. The
                // dialog's handler sets the size later.
                showFontSizeDialog();
                return;
            case R.id.img_h_add:
                if (tempItemObj != null) {
                    float ht = tempItemObj.getBottom();
                    ht += 1;
                    // Moves the bottom edge down by 1 but never past the template height.
                    if (ht > bottom)
                        ht = bottom;
                    tempItemObj.setBottom(ht);
                }
                break;
            case R.id.img_h_red:
                if (tempItemObj != null) {
                    float ht = tempItemObj.getBottom();
                    ht -= 1;
                    // The bottom edge stays MinFontSize below the top, so the size stays at least 1.
                    if (ht < tempItemObj.getTop() + MinFontSize) {
                        ht = tempItemObj.getTop() + MinFontSize;
                    }
                    tempItemObj.setBottom(ht);
                }
                break;
            case R.id.img_w_add:
                if (tempItemObj != null) {
                    float wt = tempItemObj.getRight();
                    wt += 1;
                    if (wt > right) {
                        wt = right;
                    }
                    tempItemObj.setRight(wt);
                }
                break;
            case R.id.img_w_red:
                if (tempItemObj != null) {
                    float wt = tempItemObj.getRight();
                    wt -= 1;
                    // Moves the right edge left by 1, stopping at 0.
                    if (wt < 0) {
                        wt = 0;
                    }
                    tempItemObj.setRight(wt);
                }
                break;
            default:
                break;
        }
        // Every branch that breaks out of the switch ends here: with an item selected, the text
        // size is taken again from the item's bottom minus its top, so size and box height stay
        // equal. Top 40 and bottom 72 give size 32. This also applies after the height buttons
        // move only the bottom edge.
        if (tempItemObj != null) {
            int fs = (int) (tempItemObj.getBottom() - tempItemObj.getTop());
            tv_size.setText(fs + " ");
            tempItemObj.setTextSize(fs);
        }
        styleView.update();

    }

    /**
     * Copies the selected item's values into the controls. It reads list entries 0 to 4 for the
     * label captions, so the template must hold at least five items. With no selected item nothing
     * is updated.
     */
    private void updateControl() {
        if (tempItemObj == null)
            return;
        TempItemObj temp = tempObj.getListMsg().get(0);
        label_1.setText(temp.getName());
        temp = tempObj.getListMsg().get(1);
        label_2.setText(temp.getName());
        temp = tempObj.getListMsg().get(2);
        label_3.setText(temp.getName());
        temp = tempObj.getListMsg().get(3);
        label_4.setText(temp.getName());
        temp = tempObj.getListMsg().get(4);
        label_5.setText(temp.getName());

        chb_show.setChecked(tempItemObj.isShow());

        // A font name missing from the list gives indexOf -1, which falls back to the first font.
        int pos = list_fontstr.indexOf(tempItemObj.getFontName());
        if (pos >= list_fontstr.size() || pos < 0)
            pos = 0;
        sp_font.setSelection(pos);

        int textsize = (int) tempItemObj.getTextSize();
        tv_size.setText(textsize + "");

        chb_bold.setChecked(tempItemObj.isBold());

        // Checks the radio button that matches the colour. RadioGroup.check notifies the group's
        // listener when the checked button changes, so a colour with no button ends with red
        // checked and red written back to the item.
        int color = tempItemObj.getTextColor();
        if (color == Color.BLACK) {
            rpg_color.check(R.id.rbt_color_black);
        } else if (color == Color.WHITE) {
            rpg_color.check(R.id.rbt_color_white);
        } else if (color == Color.RED) {
            rpg_color.check(R.id.rbt_color_red);
        } else if (color == Color.BLUE) {
            rpg_color.check(R.id.rbt_color_blue);
        } else if (color == TempCon.Color_ORANGE) {
            rpg_color.check(R.id.rbt_color_orange);
        } else if (color == Color.GREEN) {
            rpg_color.check(R.id.rbt_color_green);
        } else if (color == TempCon.Color_YELLOW) {
            rpg_color.check(R.id.rbt_color_yellow);
        } else {
            rpg_color.check(R.id.rbt_color_red);
        }

        // 0 checks left, 1 checks middle, and any other value checks right.
        int mod = tempItemObj.getTextPos();
        if (mod == 0)
            rpg_pos.check(R.id.rbt_pos_left);
        else if (mod == 1)
            rpg_pos.check(R.id.rbt_pos_middle);
        else
            rpg_pos.check(R.id.rbt_pos_right);
    }

    /**
     * Loads everything the screen needs before the views are wired: the rooms with a default room
     * first, the font names, and the starting template JSON, which is then parsed into tempObj.
     */
    private void init_data() {
        if (list_room == null)
            list_room = new ArrayList<>();
        list_room.clear();
        DBInfoRoom.AllData(db, list_room);
        RoomObj roomObj = new RoomObj();
        roomObj.setRoom_name(getString(R.string.ss_default));
        // The default room names all five marks from string resources. Mask 0x1f sets bits 0 to 4,
        // so ChangeRoom shows all five items.
        roomObj.setMarkName(1, getString(R.string.if_mark1));
        roomObj.setMarkName(2, getString(R.string.if_mark2));
        roomObj.setMarkName(3, getString(R.string.if_mark3));
        roomObj.setMarkName(4, getString(R.string.if_mark4));
        roomObj.setMarkName(5, getString(R.string.if_mark5));
        roomObj.setEnable_marks(0x1f);
        list_room.add(0, roomObj);
        if (roomNameList == null)
            roomNameList = new ArrayList<>();
        roomNameList.clear();
        for (RoomObj obj : list_room) {
            roomNameList.add(obj.getRoom_name());
        }

        list_font = Utils.getList_font(context);
        if (list_fontstr == null)
            list_fontstr = new ArrayList<>();
        list_fontstr.clear();
        for (FontObj temp : list_font) {
            list_fontstr.add(temp.getName());
        }

        String tempobjID = tabletype.getDefTemp();
        // The table type's default template is first read from the database. For each table type
        // listed below, a bundled raw JSON resource replaces that result.
        String json = DBTemp.findbyID(db, tempobjID);

        if (tabletype == TableType.Three_800) {
            json = Utils.getFileStr(context, R.raw.style800x480_def);
        } else if (tabletype == TableType.Three_960) {
            json = Utils.getFileStr(context, R.raw.style960x640_def);
        } else if (tabletype == TableType.Three_1360) {
            json = Utils.getFileStr(context, R.raw.style1360x480_def);
        } else if (tabletype == TableType.Four_800) {
            json = Utils.getFileStr(context, R.raw.style800x480y_def);
        } else if (tabletype == TableType.Seven_600) {
            json = Utils.getFileStr(context, R.raw.style600x448c7_def);
        } else if (tabletype == TableType.Seven_800) {
            json = Utils.getFileStr(context, R.raw.style800x480c7_def);
        }


        tempObj = new TempObj(json);
        // A new ID from the current time, prefixed "TM", so each saved template gets its own key.
        tempObj.setID("TM" + System.currentTimeMillis());
        tempObj.setFont(list_font);
        // The background bitmap is looked up by the picture ID stored in the template JSON, for
        // the current table type.
        tempObj.setBG(DBPic.getBmpByPicID(db, tempObj.getBgID(), tabletype));

        // Starts with the default room's names and visibility, the same room the spinner shows at
        // position 0.
        ChangeRoom(roomObj);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10 && resultCode == RESULT_OK) {
            String picID = data.getStringExtra("pic_id");
            Bitmap pic = DBPic.getBmpByPicID(db, picID, tabletype);
            tempObj.setBgID(picID);
            tempObj.setBG(pic);
            styleView.invalidate();
        }
    }

    /**
     * Gives items 0 to 4 the room's mark names 1 to 5 and shows item i only when bit i of the
     * enable mask is set. For mask 5 (binary 00101), items 0 and 2 are shown and the rest hidden.
     * The names are applied through tempObj.showDefName afterwards.
     */
    private void ChangeRoom(RoomObj roomObj) {

        int marks = roomObj.getEnable_marks();
        Log.w(TAG, "marks = " + marks);
        TempItemObj temp = tempObj.getItemObj(0);
        temp.setName(roomObj.getMarkName(1));
        if ((marks & 1) == 1)
            temp.setShow(true);
        else
            temp.setShow(false);

        TempItemObj temp1 = tempObj.getItemObj(1);
        temp1.setName(roomObj.getMarkName(2));
        if ((marks & (1 << 1)) == (1 << 1))
            temp1.setShow(true);//2
        else
            temp1.setShow(false);

        TempItemObj temp2 = tempObj.getItemObj(2);
        temp2.setName(roomObj.getMarkName(3));
        if ((marks & (1 << 2)) == (1 << 2))
            temp2.setShow(true);//4
        else
            temp2.setShow(false);

        TempItemObj temp3 = tempObj.getItemObj(3);
        temp3.setName(roomObj.getMarkName(4));
        if ((marks & (1 << 3)) == (1 << 3))
            temp3.setShow(true);//8
        else
            temp3.setShow(false);

        TempItemObj temp4 = tempObj.getItemObj(4);
        temp4.setName(roomObj.getMarkName(5));
        if ((marks & (1 << 4)) == (1 << 4))
            temp4.setShow(true);//16
        else
            temp4.setShow(false);

        tempObj.showDefName();
    }

    /**
     * show select text dialog
     */
    private void showFontSizeDialog() {
        // Builds a fresh dialog each time and keeps it in TextSizeDialog so the handler can
        // dismiss it after a choice.
        View view = View.inflate(context, R.layout.dialog_textselect, null);
        RecyclerView lv_textsize = view.findViewById(R.id.rcv_fontsize);

        List<Integer> fontSizes = new ArrayList<>();
        fontSizes.clear();
        // Sizes 20 to 310 in steps of 10 give 30 choices, laid out as 6 rows of 5 columns.
        for (int i = 20; i <= 310; i += 10) {
            fontSizes.add(i);
        }
        lv_textsize.setLayoutManager(new GridLayoutManager(context, 5));
        RecyclerAdapter<Integer> recyclerAdapter = new RecyclerAdapter<>(context);
        recyclerAdapter.setList(fontSizes);
        recyclerAdapter.setmViewProvider(new FontSizeItem());
        lv_textsize.setAdapter(recyclerAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        TextSizeDialog = builder.create();
        TextSizeDialog.show();
    }

    /**
     * Binds one size cell. The size is stored in the view's tag and read back on click, then
     * passed to mh rather than applied directly.
     */
    class FontSizeItem implements IViewProvider<Integer> {

        @Override
        public void onBindView(@NonNull View view, @Nullable final Integer data) {
            TextView tx_item = view.findViewById(R.id.tv_item0);
            tx_item.setText(data + "");
            tx_item.setTag(data);
            tx_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int data = (int) tx_item.getTag();
                    Log.w(TAG, "pos = " + data);

                    Message msg = new Message();
                    // MSG_TM_FontSize is the only message mh handles. The size travels in obj as a boxed
                    // Integer.
                    msg.what = MSG_TM_FontSize;
                    msg.obj = data;
                    mh.sendMessage(msg);

                }
            });
        }

        @Override
        public int resLayout() {
            return R.layout.rcv_fontsize;
        }
    }

    /**
     * Applies a size chosen in the dialog. It closes the dialog, sets the item's size, and moves
     * the bottom to top plus size: top 40 and size 60 give bottom 100. With no selected item only
     * the dialog closes.
     */
    private Handler mh = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TM_FontSize) {
                TextSizeDialog.dismiss();
                int fontsize = (int) msg.obj;
                if (tempItemObj != null) {
                    Log.w(TAG, "更新字体大小");
                    tempItemObj.setTextSize(fontsize);
                    tv_size.setText(fontsize + "");
                    float tp = tempItemObj.getTop();
                    float size = tempItemObj.getTextSize();
                    float by = tp + size;
                    tempItemObj.setBottom(by);
                    styleView.update();
                }
            }
        }
    };

    /**
     * Row view for the room spinner. It inflates a row only when no view is recycled, and
     * otherwise reuses the ViewHolder stored in the view's tag.
     */
    private class RoomAdapter implements ISpView<String> {
        class ViewHolder {
            private TextView textView;
        }

        /**
         * Holder of the row most recently bound; each getView call replaces it before use.
         */
        ViewHolder holder = null;

        @Override
        public View getView(Context context, String data, View convertView) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.sp_room, null);
                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.tv_item0);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(data);
            return convertView;
        }
    }

}
