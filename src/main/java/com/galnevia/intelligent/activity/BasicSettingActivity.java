/*
 * Basic settings screen. It edits an encrypt flag, shows the ESL password text and lets the user
 * pick a table type from a list dialog. Changes go straight into the shared config, tabletype and
 * db fields rather than waiting for a save step. init binds the views before it fills them from
 * config. A table type pick may reset the default pictures, styles and both current templates, and
 * it always refreshes the button label through showTable.
 */
package com.galnevia.intelligent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBApp;
import com.galnevia.intelligent.obj.EslList;
import com.galnevia.intelligent.obj.TableType;
import com.galnevia.intelligent.utils.UtilDefData;
import com.galnevia.intelligent.view.Config;

public class BasicSettingActivity extends BaseActivity {


    Button btn_type;
    CheckBox myCheck;

    TextView tv_pwd;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        // setChecked can fire the listener attached in initView, which only writes the same value
        // back to config.
        if (config.isEncrypt()) {
            myCheck.setChecked(true);
        } else {
            myCheck.setChecked(false);
        }
    }


    @Override
    protected void init(Bundle savedInstanceState) {

        showStatusView(true);
        setTitle(getResources().getString(R.string.set_basic));
        // initView must run before initData, because initData writes into tv_pwd and btn_type,
        // which initView looks up.
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.btn_about).setOnClickListener(this);

        btn_type = findViewById(R.id.btn_item0);
        btn_type.setOnClickListener(this);
        tv_pwd = findViewById(R.id.tv_item2);
        myCheck = findViewById(R.id.my_check);
        myCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once, and no confirm step exists on this screen.
                config.setIsEncrypt(isChecked);
            }
        });
    }


    private void initData() {


        tv_pwd.setText(config.getEsl_pwd(true));

        showTable();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_about:
                Intent intent = new Intent();
                intent.setClass(this, AboutActivityBasic.class);
                startActivity(intent);
                break;
            case R.id.top_return:
                finish();
                break;
            case R.id.btn_item0:
                showListDialog();
                break;
            default:
                break;
        }
    }


    /**
     * Builds a one-shot list dialog from R.array.table_types. The row index is mapped to a
     * TableType, so the order of that array must match the case numbers below: row 0 is Three_800
     * and row 5 is Seven_600.
     */
    private void showListDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(BasicSettingActivity.this);

        builder.setTitle(R.string.set_sel_tabletype);
        builder.setItems(R.array.table_types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.w(TAG, "which = " + which);
                // The row is mapped to its type below, and type.type is stored only when the
                // type actually changes. The ESL list is cleared on every pick, even if the same
                // type is chosen again.
                EslList.getInstance().clear();
                // Three_800 is the fallback for any row index outside 0 to 5.
                TableType type = TableType.Three_800;
                switch (which) {

                    case 0:
                        type = TableType.Three_800;
                        break;
                    case 1:
                        type = TableType.Three_960;
                        break;
                    case 2:
                        type = TableType.Three_1360;
                        break;

                    case 3:
                        type = TableType.Four_800;
                        break;

                    case 4:
                        type = TableType.Seven_800;
                        break;
                    case 5:
                        type = TableType.Seven_600;
                        break;
                    default:
                        break;
                }
                if (tabletype != type) {
                    tabletype = type;
                    // The language flag is refreshed before the database writes, because both
                    // updateStr calls below receive it along with the table type.
                    Config.is_EN = Utils.isEnLanguage(context);
                    config.setTableType(type.type);
                    UtilDefData.DefaultPic(context, type);
                    UtilDefData.DefaultStyle(context, type);
                    // Both current templates, curr_tempa and curr_tempb, are reset to the new
                    // type's default template for the current table type and language.
                    DBApp.updateStr(db, tabletype, Config.is_EN, "curr_tempa", type.getDefTemp());
                    DBApp.updateStr(db, tabletype, Config.is_EN, "curr_tempb", type.getDefTemp());
                }
                // Runs on every pick, changed or not, so the button always shows the label of the
                // current tabletype.
                showTable();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Maps tabletype to its button label. The label numbers do not follow the dialog order:
     * Three_960 shows set_table_5, and Seven_600 shows set_table_4. Any other value, null
     * included, keeps the set_table_1 label and stores Three_800.type in config.
     */
    private void showTable() {
        String text = getString(R.string.set_table_1);

        if (tabletype == TableType.Three_800) {
            text = getString(R.string.set_table_1);
        } else if (tabletype == TableType.Three_960) {
            text = getString(R.string.set_table_5);
        } else if (tabletype == TableType.Three_1360) {
            text = getString(R.string.set_table_6);
        } else if (tabletype == TableType.Four_800) {
            text = getString(R.string.set_table_2);
        } else if (tabletype == TableType.Seven_800) {
            text = getString(R.string.set_table_3);
        } else if (tabletype == TableType.Seven_600) {
            text = getString(R.string.set_table_4);
        } else {
            config.setTableType(TableType.Three_800.type);
        }
        btn_type.setText(text);
    }


    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_basic;
    }


}
