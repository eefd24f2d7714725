/*
 * Lists the TTF font files found in the configured font folder, lets the user tick entries and
 * delete the ticked ones after a confirmation, and opens a folder screen to import more. init
 * wires the three buttons and fills two name lists: the built-in font names for the current
 * language, which are moved to the front of the list, and the built-in names of both languages,
 * which deletion skips. The font list and its adapter are rebuilt in onPostResume and after each
 * deletion, so files added through the import screen appear on return and every tick resets to
 * unchecked. TTfClick flips a row's checked flag in the shared list that the delete button later
 * reads.
 */
package com.galnevia.intelligent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.adapter.TTfManagerAdapter;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.utils.MediaFileUtil;
import com.galnevia.intelligent.utils.TtfManagerBean;
import com.galnevia.intelligent.view.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字库管理界面
 * **/

public class TTfManagerActivity extends BaseActivity implements TTfManagerAdapter.TTfOnItemClickListener {

    // 默认的字体，排在列表最前
    private final List<String> defaultTTF = new ArrayList<>(Arrays.asList("新楷体.TTF", "楷体.TTF", "隶书.TTF", "黑体.TTF"));
    // 禁止删除的字体
    private final List<String> undeletableTTF = new ArrayList<>();

    /**
     * Recreated together with list on each rebuild, so it wraps the list instance that the delete
     * code reads.
     */
    private TTfManagerAdapter adapter;
    /**
     * Holds one bean per font file; the adapter and the delete code share it, and each rebuild
     * replaces it with a new instance whose beans start unchecked.
     */
    List<TtfManagerBean> list;
    RecyclerView recyView;

    private Button btnCancel, btnDelete, btnImport;

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        setTitle(R.string.set_font_bank);
        btnCancel = findViewById(R.id.btn_folder_cancel);
        btnDelete = findViewById(R.id.btn_folder_comfirm);
        btnImport = findViewById(R.id.btn_import);
        recyView = findViewById(R.id.recyview);

        // 添加监听器
        btnCancel.setOnClickListener(cancelListener);
        btnDelete.setOnClickListener(deleteListener);
        btnImport.setOnClickListener(importListener);

        // 分割线
        recyView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // 设置布局管理器
        recyView.setLayoutManager(new LinearLayoutManager(this));
        // The values from the field initializers are cleared and refilled here, so the
        // front-of-list defaults follow the current language: English names when
        // Utils.isEnLanguage returns 1, otherwise the Chinese names.
        defaultTTF.clear();
        undeletableTTF.clear();

        Config.is_EN = Utils.isEnLanguage(context);
        if (Config.is_EN == 1) {
            defaultTTF.add("NewRegular.TTF");
            defaultTTF.add("Regular.TTF");
            defaultTTF.add("Offical.TTF");
            defaultTTF.add("Black.TTF");
        } else {
            defaultTTF.add("新楷体.TTF");
            defaultTTF.add("楷体.TTF");
            defaultTTF.add("隶书.TTF");
            defaultTTF.add("黑体.TTF");
        }

        // Both languages' built-in names are protected whatever the current language, so switching
        // language does not make the other set deletable.
        undeletableTTF.add("NewRegular.TTF");
        undeletableTTF.add("Regular.TTF");
        undeletableTTF.add("Offical.TTF");
        undeletableTTF.add("Black.TTF");
        undeletableTTF.add("新楷体.TTF");
        undeletableTTF.add("楷体.TTF");
        undeletableTTF.add("隶书.TTF");
        undeletableTTF.add("黑体.TTF");

    }

    private void initTtfList() {
        list = new ArrayList<>();
        File file = new File(config.getFontdir());//路径
        File[] files;
        files = file.listFiles();
        for (File fontFile : files) {
            if (MediaFileUtil.isTTfType(fontFile.getName())) {
                String fontname = fontFile.getName();
                TtfManagerBean bean = new TtfManagerBean(fontname, false);
                Log.w(TAG, bean.getFontName());
                // Built-in fonts are inserted at index 0, so they end up first but in reverse of
                // the order listFiles returned them; for example files A, B (default), C, D
                // (default) give D, B, A, C.
                if (defaultTTF.contains(bean.getFontName() + ".TTF")) {  //默认字体排在最前
                    list.add(0, bean);
                } else {
                    list.add(bean);
                }
            }
        }
    }

    private void initRecyclerView() {
        adapter = new TTfManagerAdapter(list);
        adapter.setTTfOnItemClickListener(this);
        recyView.setAdapter(adapter);
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Rebuilding here rather than once in init refreshes the list whenever the screen returns to
     * the foreground, such as after coming back from the import folder screen.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        initTtfList();
        initRecyclerView();
    }

    @Override
    public void TTfClick(TTfManagerAdapter.MyViewHolder holder, int position) {
        // Toggles the tapped row's flag in place and redraws the whole list, since the selection
        // is recorded only in the bean state.
        if (list.get(position).isChecked()) {   //点击后取反，这里通过已有的状态取反，再赋值回去
            list.get(position).setChecked(false);
        } else {
            list.get(position).setChecked(true);
        }
        // 提醒改动
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
        }
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Only starts the folder screen; imported fonts show up when onPostResume rebuilds the list on
     * return.
     */
    private View.OnClickListener importListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(TTfManagerActivity.this, FolderActivity.class);
            TTfManagerActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ticked built-in fonts still count here, so ticking only built-in fonts opens the
            // confirmation yet deletes nothing.
            int checkedNum = 0;
            for (TtfManagerBean bean : list) {
                if (bean.isChecked()) {
                    checkedNum = checkedNum + 1;
                }
            }
            if (checkedNum > 0) {
                setDeleteTTf();
            } else {
                showAlertDial(R.string.font_select);
            }
        }
    };

    private void setDeleteTTf() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setMessage(R.string.font_is_delete);
        normalDialog.setPositiveButton(R.string.btn_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The folder string is joined to the name with no separator added, so
                        // getFontdir must end with one for the path to land inside the folder.
                        // Built-in font files are never deleted.
                        for (TtfManagerBean bean : list) {
                            // Protection compares getTTfName, while the front-of-list ordering
                            // compares getFontName plus the .TTF suffix.
                            if (bean.isChecked() && !undeletableTTF.contains(bean.getTTfName())) {
                                // 当字库被选中时
                                File file = new File(config.getFontdir() +
                                        bean.getTTfName());
                                file.delete();
                            }
                        }
                        // After deleting, the list is read from disk again so removed files drop
                        // out and every tick is cleared.
                        initTtfList();
                        initRecyclerView();
                    }
                });
        normalDialog.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.show();
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.activity_ttf_manager;
    }

}
