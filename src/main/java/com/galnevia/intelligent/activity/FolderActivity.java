/*
 * File picker over external storage. In mode 2, taken from the intent's folder_status, it lists
 * Excel files starting from config's group directory and returns the chosen path and name to the
 * caller. In any other mode it lists TTF fonts from the storage root, and a chosen font can be
 * previewed or copied under a new name into the font directory. Each folder change runs
 * refreshListItems, which rebuilds the list and its adapter from getFolderList. onItemClick sets
 * path, name, select and position, and the confirm, preview and rename handlers then read them.
 * Outside the root, a first "..." row with an empty path leads up through goToParent.
 */
package com.galnevia.intelligent.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.InfoGroup.BatchAddFragment;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.adapter.FolderAdapter;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.utils.FileSizeUtil;
import com.galnevia.intelligent.utils.FolderInfo;
import com.galnevia.intelligent.utils.MediaFileUtil;
import com.galnevia.intelligent.view.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 文件夹选择页面
 */

public class FolderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView mlistview;
    private TextView fullPath;
    private Button btnCancel;
    private Button btnConfirm;
    private Button btnShow;

    /**
     * 2 means batch add from an Excel file, and any other value, 0 by default, means font import.
     */
    private int folder_status = 0;
    /**
     * 外存根目录
     */
    private static final String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();


    /**
     * btnShow and the list views are used here, so init must have bound them first.
     */
    protected void onBaseCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            folder_status = intent.getIntExtra("folder_status", 0);
            // The preview button is hidden in Excel mode because showPopWindow loads path as a
            // font.
            if (folder_status == 2) {
                btnShow.setVisibility(View.GONE);
            } else {
                btnShow.setVisibility(View.VISIBLE);
            }
        }
        if (folder_status == 2) {
            path = config.getGroupdir();
            setTitle(getResources().getString(R.string.batch_add));
        } else {
            setTitle(R.string.import_font);
            path = rootDirectory;
        }

        File file = new File(path);
        // mkdir creates only the last folder level, so when a parent is missing the folder stays
        // absent and the listing below comes out empty.
        if (!file.exists() && !file.isDirectory()) {
            file.mkdir();
        }
        refreshListItems(path);
    }

    /**
     * select is 1 only after a file of the current mode was tapped, and -1 otherwise, and the
     * handlers act only when it is above 0. position holds the tapped row.
     */
    int select = -1;
    int position = -1;

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        mlistview = findViewById(R.id.folder_list);
        fullPath = findViewById(R.id.tv_path_select);
        btnCancel = findViewById(R.id.btn_folder_cancel);
        btnConfirm = findViewById(R.id.btn_folder_comfirm);
        btnShow = findViewById(R.id.btn_show);

        btnCancel.setOnClickListener(cancelListener);
        btnConfirm.setOnClickListener(confirmListener);
        btnShow.setOnClickListener(showListener);
    }

    /**
     * path is the folder on screen, or the chosen file after a file row was tapped. name is the
     * name of the last tapped entry.
     */
    String path, name;

    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (folder_status == 2) {

                if (select <= 0) {
                    Toast.makeText(FolderActivity.this, R.string.no_choose_excel, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    // file_path is the full path of the chosen file, not its folder.
                    intent.putExtra("file_path", path);
                    intent.putExtra("file_name", name);
                    setResult(BatchAddFragment.FOLDER_RESULT_CODE, intent);
                    Utils.hideKeyboard(FolderActivity.this);
                    finish();
                }
            } else {
                if (select <= 0) {
                    Toast.makeText(FolderActivity.this, R.string.no_choose_font, Toast.LENGTH_SHORT).show();
                } else {
                    showRenamePopWindow(v);
                }
            }


        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener showListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A preview opens only once a font file is selected, since path must point at that
            // file.
            if (select > 0)
                showPopWindow(v);
        }
    };

    FolderAdapter folderAdapter;
    List<FolderInfo> folderlist;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * The selection is cleared on every tap, so tapping a folder, the "..." row or a file of
     * another kind leaves nothing selected.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select = -1;
        // An empty path marks the "..." row that getFolderList puts first whenever the folder is
        // not the root.
        if (folderlist.get(position).getFolderPath().isEmpty()) {
            goToParent();
        } else {
            path = folderlist.get(position).getFolderPath();
            name = folderlist.get(position).getFolderName();
            File file = new File(path);
            if (file.isDirectory()) {
                refreshListItems(path);
            } else if (MediaFileUtil.isTTfType(name) || MediaFileUtil.isExcel(name)) {
                // Keeps a single check mark by clearing every row and then marking the tapped one,
                // before the adapter redraws.
                List<FolderInfo> list = folderAdapter.getFolderList();
                for (FolderInfo folderInfo : list) {
                    folderInfo.setIsChecked(false);
                }
                list.get(position).setIsChecked(true);
                this.position = position;
                select = 1;
                folderAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showPopWindow(View view) {
        LinearLayout ll = new LinearLayout(this);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_show_ttf, ll);
        TextView font_tv_1 = popupView.findViewById(R.id.text_1);
        TextView font_tv_2 = popupView.findViewById(R.id.text_2);
        // Loads the selected font file itself so both sample texts are drawn in it.
        Typeface typeface = Typeface.createFromFile(path);
        font_tv_1.setTypeface(typeface);
        font_tv_2.setTypeface(typeface);

        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    PopupWindow mPopupWindow;

    private void showRenamePopWindow(View view) {
        LinearLayout ll = new LinearLayout(this);
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_rename, ll);
        EditText editRename = popupView.findViewById(R.id.edit_rename);
        // Drops the last four characters, so "Song.ttf" becomes "Song", which assumes a
        // four-character extension such as ".ttf".
        editRename.setText(name.substring(0, name.length() - 4));
        Button btnCancel = popupView.findViewById(R.id.pop_cancle);
        Button btnConfirm = popupView.findViewById(R.id.pop_confirm);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The copy is always saved with a ".ttf" ending under the font directory, and the
                // popup closes on both success and failure.
                String fontFileName = editRename.getText() + ".ttf";
                boolean success = FileSizeUtil.copyFile(path, Config.getInstance().getFontdir() + fontFileName);
                if (success) {
                    Toast.makeText(FolderActivity.this, R.string.tt_add_succ, Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                } else {
                    Toast.makeText(FolderActivity.this, R.string.tt_add_fail, Toast.LENGTH_SHORT).show();
                    mPopupWindow.dismiss();
                }
            }
        });
        mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 获取新数据刷新列表，点击后进入子目录
     */
    private void refreshListItems(String filePath) {
        // Each call builds a fresh adapter, so check marks from the previous list are gone, and
        // the list scrolls back to the top.
        fullPath.setText(filePath);
        folderlist = getFolderList(filePath);
        folderAdapter = new FolderAdapter(folderlist, this);
        mlistview.setAdapter(folderAdapter);
        mlistview.setOnItemClickListener(this);
        mlistview.setSelection(0);

    }

    /**
     * Builds the rows for one folder: the "..." row unless this is the root, then sorted,
     * non-hidden subdirectories, then only the files that fit the mode. A folder holds its count
     * of entries as total text, and a file holds its size.
     */
    private List<FolderInfo> getFolderList(String path) {
        File folder = new File(path);
        File[] folderList = folder.listFiles();
        // listFiles gives null for a folder that cannot be listed. That case is listed as empty.
        if (folderList == null) {
            folderList = new File[0];
        }
        List<FolderInfo> list = new ArrayList<FolderInfo>();
        // Only a path string exactly equal to rootDirectory counts as the root here.
        if (!rootDirectory.equals(path)) {
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setFolderIcon(R.mipmap.icon_folder);
            folderInfo.setFolderName("...");
            folderInfo.setFolderPath("");
            folderInfo.setFolderToTal(getString(R.string.tt_rootdir));
            list.add(folderInfo);
        }

        // Folders sort before files, and entries of the same kind sort by String.compareTo, which
        // is case-sensitive, so "B" comes before "a".
        Arrays.sort(folderList, new Comparator<File>() {
                    //目录在前，文件在后，同类按名称排序
                    public int compare(File first, File second) {
                        if ((first.isDirectory()) && (second.isFile())) {
                            return -1;
                        } else if ((first.isFile()) && (second.isDirectory())) {
                            return 1;
                        } else {
                            return first.getName().compareTo(second.getName());
                        }
                    }
                }
        );
        for (File file : folderList) {
            // 過濾隱藏的檔案
            if (file.isDirectory() && (file.getName().indexOf(".") != 0)) {
                FolderInfo folderInfo = new FolderInfo();
                folderInfo.setFolderIcon(R.mipmap.icon_folder);
                folderInfo.setFolderName(file.getName());
                folderInfo.setFolderPath(file.getPath());
                folderInfo.setFolderTime(longDateToString(file.lastModified()));
                folderInfo.setFolderToTal(getSubfolder(file.getPath()));
                list.add(folderInfo);
            } else {
                // In Excel mode only Excel files are listed, and otherwise only TTF files, so
                // other files never appear as rows.
                if (folder_status == 2) {
                    if (MediaFileUtil.isExcel(file.getName())) {
                        FolderInfo folderInfo = new FolderInfo();
                        folderInfo.setFolderIcon(R.mipmap.icon_files);
                        folderInfo.setFolderName(file.getName());
                        folderInfo.setFolderPath(file.getPath());
                        folderInfo.setFolderTime(longDateToString(file.lastModified()));
                        folderInfo.setFolderToTal(getString(R.string.tt_len) + FileSizeUtil.FormatFileSize(file.length()));
                        list.add(folderInfo);
                    }
                } else {
                    if (MediaFileUtil.isTTfType(file.getName())) {
                        FolderInfo folderInfo = new FolderInfo();
                        folderInfo.setFolderIcon(R.mipmap.icon_files);
                        folderInfo.setFolderName(file.getName());
                        folderInfo.setFolderPath(file.getPath());
                        folderInfo.setFolderTime(longDateToString(file.lastModified()));
                        folderInfo.setFolderToTal(getString(R.string.tt_len) + FileSizeUtil.FormatFileSize(file.length()));
                        list.add(folderInfo);
                    }
                }
            }
        }
        return list;
    }

    private void goToParent() {
        // At the storage root, going up only shows a toast and reloads the same listing. After a
        // file was tapped, path holds that file, so its folder is the one to go up from.
        if (new File(path).isFile()) {
            path = new File(path).getParent();
        }
        if (!rootDirectory.equals(path)) {
            File file = new File(path);
            File parentFile = file.getParentFile();
            if (parentFile.equals(rootDirectory)) {
                Toast.makeText(FolderActivity.this, R.string.tt_is_root, Toast.LENGTH_SHORT).show();
                refreshListItems(path);
            } else {
                // Moves one level up and lists it, for example from rootDirectory + "/a/b" to
                // rootDirectory + "/a".
                path = parentFile.getAbsolutePath();
                refreshListItems(path);
            }
        } else {
            Toast.makeText(FolderActivity.this, R.string.tt_is_root, Toast.LENGTH_SHORT).show();
            refreshListItems(path);
        }
    }

    /**
     * Counts non-hidden subdirectories plus the files the mode lists (Excel files for batch add,
     * TTF files otherwise). A folder that cannot be listed counts 0. The count fills the entry's
     * total text through tt_index.
     */
    private String getSubfolder(String path) {
        File folder = new File(path);
        File[] folderList = folder.listFiles();
        int count = 0;
        if (folderList == null) {
            folderList = new File[0];
        }

        for (File file : folderList) {

            if (file.isDirectory() && (file.getName().indexOf(".") != 0)) {
                count++;
            } else {
                if (folder_status == 2 ? MediaFileUtil.isExcel(file.getName()) : MediaFileUtil.isTTfType(file.getName())) {
                    count++;
                }
            }
        }
        return getString(R.string.tt_index, count);
    }

    /**
     * Turns epoch milliseconds into yyyy-MM-dd in the default time zone, and any formatting
     * failure gives an empty string.
     */
    private String longDateToString(long date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateText;
        try {
            dateText = format.format(new Date(date));
        } catch (Exception e) {
            dateText = "";
        }
        return dateText;
    }


    @Override
    public int setContentLayoutId() {
        return R.layout.activity_select_folder;
    }
}
