/*
 * Lets the user browse folders, starting at the group directory from Config, and pick one Excel
 * file that is handed back to the calling activity. Each listing comes from getFolderList, which
 * turns a directory into FolderInfo rows: a "..." row for going up, except at the storage root,
 * then folders and Excel files in sorted order. A tap descends into a folder, goes up through
 * goToParent, or checks a file and sets select; confirm returns path and name only while select is
 * positive. path holds either the folder on screen or the last tapped file.
 */
package com.galnevia.intelligent.activity.InfoGroup.excel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.InfoGroup.BatchAddFragment;
import com.galnevia.intelligent.adapter.FolderAdapter;
import com.galnevia.intelligent.utils.FileSizeUtil;
import com.galnevia.intelligent.utils.FolderInfo;
import com.galnevia.intelligent.utils.MediaFileUtil;
import com.galnevia.intelligent.view.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ExcelFolderFragment extends Fragment implements AdapterView.OnItemClickListener{
    /**
     * Absolute path of external storage and the top of navigation: no "..." row is added there,
     * and going up only shows a toast.
     */
    private static final String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
    String path;
    String name;
    private Button btnCancel, btnConfirm, btnShow;
    private ListView mlistview;
    private TextView fullPath;


    /**
     * Never reassigned here, so it stays 2, the mode that hides the show button, lists Excel files
     * and lets confirm return a file.
     */
    private int folder_status = 2;

    FolderAdapter folderAdapter;
    List<FolderInfo> folderlist;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        path = Config.getInstance().getGroupdir();
        View root = inflater.inflate(R.layout.activity_select_folder, container, false);
        init(root);
        File filepath = new File(path);
        // mkdir makes only the last folder of the path, so the parent of the group directory must
        // already exist for the listing to show anything.
        if (!filepath.exists() && !filepath.isDirectory()) {
            filepath.mkdir();   //创建文件根目录
        }
        refreshListItems(path);
        return root;
    }

    private void init(View root) {
        mlistview = root.findViewById(R.id.folder_list);
        fullPath = root.findViewById(R.id.tv_path_select);
        btnCancel = root.findViewById(R.id.btn_folder_cancel);
        btnConfirm = root.findViewById(R.id.btn_folder_comfirm);
        btnShow = root.findViewById(R.id.btn_show);

        btnCancel.setOnClickListener(cancelListener);
        btnConfirm.setOnClickListener(confirmListener);
        btnShow.setOnClickListener(showListener);

        if (folder_status == 2) {
            btnShow.setVisibility(View.GONE);
        } else {
            btnShow.setVisibility(View.VISIBLE);
        }

    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
    private View.OnClickListener showListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    /**
     * select is -1 until an accepted file is tapped and 1 afterwards; each item click first resets
     * it, so tapping a folder or "..." after a file drops the choice, and position keeps the index
     * of the checked row.
     */
    int select = -1, position = -1;
    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (folder_status == 2) {
                // Without a checked file a toast is shown and no result is set.
                if (select <= 0) {
                    Toast.makeText(getActivity(), R.string.no_choose_excel, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    Intent intent = new Intent();
                    // path and name here are the checked file's, set by the same click that set
                    // select.
                    intent.putExtra("file_path", path);
                    intent.putExtra("file_name", name);
                    getActivity().setResult(BatchAddFragment.FOLDER_RESULT_CODE, intent);
                    getActivity().finish();
                }
            }

        }
    };

    // refresh ListView. aPath is a absolute path
    private void refreshListItems(String aPath) {
        fullPath.setText(aPath);
        folderlist = getFolderList(aPath);
        folderAdapter = new FolderAdapter(folderlist, getActivity());
        // A new adapter is made for every listing, so check marks from the previous folder are not
        // carried over.
        mlistview.setAdapter(folderAdapter);
        mlistview.setOnItemClickListener(this);
        // setSelection(0) scrolls the new listing back to its first row.
        mlistview.setSelection(0);
    }


    // get the content of a directory with a absolute path
    private List<FolderInfo> getFolderList(String aPath) {
        File dir = new File(aPath);
        // get son files and son directorys
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable path or one that is not a folder; the empty array
        // then leaves only the "..." row, or nothing at the root.
        if (files == null) {
            files = new File[0];
        }
        List<FolderInfo> folderlist = new ArrayList<FolderInfo>();
        FolderInfo folderInfo;

        if (!rootDirectory.equals(aPath)) {// not rootDirectory add
            folderInfo = new FolderInfo();
            folderInfo.setFolderIcon(R.mipmap.icon_folder);//add directorys Icon
            folderInfo.setFolderName("...");
            // The empty path marks this as the parent row; onItemClick checks for it to call
            // goToParent.
            folderInfo.setFolderPath("");
            folderInfo.setFolderToTal(getString(R.string.if_parent_dir));
            folderlist.add(folderInfo);
        }

        // Arrays.asList is backed by files, so sorting it reorders files itself, and the loop
        // below walks that sorted order.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                if (f1.isDirectory() && f2.isFile())
                    return -1;
                if (f1.isFile() && f2.isDirectory())
                    return 1;
                if (f1.isDirectory() && f2.isDirectory()) {
                    return f1.getName().compareTo(f2.getName());
                }
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });

        for (File file : files) {
            // Names starting with a dot count as hidden folders and drop to the file branch, where
            // they are listed only if isExcel accepts the name.
            if (file.isDirectory() && file.getName().indexOf(".") != 0) {// add directory
                folderInfo = new FolderInfo();
                folderInfo.setFolderIcon(R.mipmap.icon_folder);//add directorys Icon
                folderInfo.setFolderName(file.getName());
                folderInfo.setFolderPath(file.getPath());
                folderInfo.setFolderTime(longDateToString(file.lastModified()));
                folderInfo.setFolderToTal(getSubfolder(file.getPath()));
                folderlist.add(folderInfo);
            } else {
                if (folder_status == 2) {//文件类型
                    if (MediaFileUtil.isExcel(file.getName())) {
                        Log.i("bear_", file.getName() +"  -------  "+file.lastModified());
                        folderInfo = new FolderInfo();
                        folderInfo.setFolderIcon(R.mipmap.icon_files);//add files Icon
                        folderInfo.setFolderName(file.getName());
                        folderInfo.setFolderPath(file.getPath());
                        folderInfo.setFolderTime(longDateToString(file.lastModified()));
                        // The subtitle of a file row is its length in bytes, formatted by
                        // FileSizeUtil, after a fixed label.
                        folderInfo.setFolderToTal("大小:" + FileSizeUtil.FormatFileSize(file.length()));
                        folderlist.add(folderInfo);
                    }

                }
            }
        }
        return folderlist;
    }

    //回到上一级目录
    private void goToParent() {
        // At the storage root the list is only reloaded and a toast is shown. Otherwise the view
        // moves up one level. After a file was tapped, path holds that file, so its folder is the
        // one to go up from.
        if (new File(path).isFile()) {
            path = new File(path).getParent();
        }
        if (!rootDirectory.equals(path)) {
            File file = new File(path);
            File parentFile = file.getParentFile();
            if (parentFile.equals(rootDirectory)) {
                Toast.makeText(getActivity(), R.string.if_is_root, Toast.LENGTH_SHORT).show();
                refreshListItems(path);
            } else {
                path = parentFile.getAbsolutePath();
                refreshListItems(path);
            }

        } else {
            Toast.makeText(getActivity(), R.string.if_is_root, Toast.LENGTH_SHORT).show();
            refreshListItems(path);
        }
    }

    //统计子文件夹数
    private String getSubfolder(String aPath) {
        // Counts non-hidden subdirectories plus files that pass isExcel. An unreadable folder
        // counts 0.
        File dir = new File(aPath);
        File[] files = dir.listFiles();
        int total = 0;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.getName().indexOf(".") != 0) {// add directory
                    total++;
                } else {
                    if (MediaFileUtil.isExcel(file.getName())) {
                        total++;
                    }
                }
            }
        }
        // The count fills the if_pages string shown as the folder row's subtitle.
        return getString(R.string.if_pages, total);
    }

    private String longDateToString(long date) {
        try {
            // Formats in the device's default time zone; any exception gives an empty label
            // instead.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            return simpleDateFormat.format(new Date(date));
        } catch (Exception ex) {
            return "";
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        select = -1;
        // position indexes folderlist directly, which matches the adapter rows because
        // refreshListItems built the adapter from this same list.
        if (folderlist.get(position).getFolderPath().isEmpty()) {// parent directory
            goToParent();

        } else {// current directory add sons files
            path = folderlist.get(position).getFolderPath();
            name = folderlist.get(position).getFolderName();
            File file = new File(path);
            // path and name are replaced before this check, so even a tapped file of another type
            // changes them while select stays -1, and confirm still refuses.
            if (file.isDirectory()) {// son path is a directory,show sons
                refreshListItems(path);
            } else {
                if (MediaFileUtil.isTTfType(name) || MediaFileUtil.isExcel(name)) {
                    List<FolderInfo> list = folderAdapter.getFolderList();
                    // Clearing every row first keeps at most one row checked.
                    for (FolderInfo info : list) {
                        info.setIsChecked(false);
                    }
                    list.get(position).setIsChecked(true);
                    this.position = position;
                    select = 1;
                    folderAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
