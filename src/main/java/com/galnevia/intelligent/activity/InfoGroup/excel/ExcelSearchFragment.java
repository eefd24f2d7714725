/*
 * Lists spreadsheet files found on external storage and lets the user pick one to import. update
 * asks the media scanner to rescan the storage root, clears the adapter, then has LocalFileTool
 * read files of excelType. The results come back through callBack and are appended row by row.
 * Tapping a row opens a confirm dialog, and confirming returns the path and file name to the
 * calling activity and closes it. The host ExcelManagerActivity gets this fragment as its update
 * listener at attach time and calls onUpdate to run the scan again.
 */
package com.galnevia.intelligent.activity.InfoGroup.excel;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.InfoGroup.BatchAddFragment;
import com.galnevia.intelligent.utils.LocalFileTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must be an ExcelManagerActivity, because attaching casts the context to it to
 * register this fragment as its update listener.
 */
public class ExcelSearchFragment extends Fragment implements LocalFileTool.IReadCallBack, ExcelAdapter.OnItemClick, ExcelManagerActivity.OnUpdateClick {


    RecyclerView recyclerView;

    List<String> excels;

    ExcelAdapter mExcelAdapter;

    /**
     * Root of external storage, read once when the fragment is built; it is the only path handed
     * to the scanner.
     */
    String scanPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    MediaScannerConnection mediaScannerConnection;

    /**
     * Both callbacks are empty; the connection built on this client is only connected in update
     * and disconnected after a scan or on destroy.
     */
    MediaScannerConnection.MediaScannerConnectionClient mediaScannerConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }
    };


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_excle_search, container, false);
        // init must run before update, which uses the adapter and scanner connection that init
        // creates.
        init(view);
        update();
        return view;
    }

    private void init(View view) {
        mediaScannerConnection = new MediaScannerConnection(getActivity(), mediaScannerConnectionClient);
        excels = new ArrayList<>();
        recyclerView = view.findViewById(R.id.excel_recy);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(manager);
        // The adapter receives excels; rows are later changed through addExcel and cleanExcel
        // rather than through this field.
        mExcelAdapter = new ExcelAdapter(getActivity(), excels);
        mExcelAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mExcelAdapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because update may never have connected, or the scan completion may already have
        // disconnected.
        if (mediaScannerConnection.isConnected()) {
            mediaScannerConnection.disconnect();
        }
    }


    @Override
    public void callBack(List<String> list) {
        // Paths are appended in the order LocalFileTool gives them; update calls cleanExcel before
        // reading, so a rescan starts from an empty list.
        for (String s : list) {
            Log.i("bear_", "path = " + s);
            mExcelAdapter.addExcel(s);
        }

    }

    @Override
    public void onClick(int position, final String path) {
        showExcelInfo(path);
    }

    private void showExcelInfo(final String path) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.confirm_import);
        builder.setMessage(path);
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //传递的应该是excel文件的路径
                Intent intent = new Intent();
                intent.putExtra("file_path", path);
                // The file name is the text after the last slash: for /sdcard/docs/a.xls it is
                // a.xls, and a path without a slash gives lastIndexOf -1, so the whole path is
                // kept.
                intent.putExtra("file_name", path.substring(path.lastIndexOf("/") + 1));
                // Both extras go back to the activity that started this one, under result code
                // FOLDER_RESULT_CODE.
                getActivity().setResult(BatchAddFragment.FOLDER_RESULT_CODE, intent);
                getActivity().finish();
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


    private void update() {
        // When LocalFileTool.idle is false, the list is left exactly as it is.
        if (LocalFileTool.idle) {
            //当重新更新时应该先检测是否连接上
            if (!mediaScannerConnection.isConnected()) {
                mediaScannerConnection.connect();
            }

            //先扫描文件，更新媒体文件库
            MediaScannerConnection.scanFile(getActivity(), new String[]{scanPath}, LocalFileTool.excelType, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    //扫描完成后就需要断开链接了
                    mediaScannerConnection.disconnect();
                }
            });
            // scanFile returns at once, so the adapter is cleared and the read is started without
            // waiting for the scan to finish.
            mExcelAdapter.cleanExcel();

            // Results arrive later through callBack on this fragment.
            LocalFileTool.readFile(LocalFileTool.excelType, getActivity(), this);
        }
    }


    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Registers only below M; on M and above, onAttach(Context) does the registering.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    protected void onAttachToContext(Context context) {
        ((ExcelManagerActivity) context).setOnUpdateClickListener(this);
    }


    @Override
    public void onUpdate() {
        update();
    }


    private List searchKeyWord(Context context, String name) {
        List resList = new ArrayList();
        ContentResolver resolver = context.getContentResolver();
        // Selects the path and size of each external media-store entry whose title contains name;
        // the pattern %name% matches anywhere, and any % or _ inside name also acts as a wildcard.
        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE
                },
                "title LIKE ?",
                new String[]{"%" + name + "%"},
                null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileBean fileBean = new FileBean();
                // getColumnIndexOrThrow throws if the column is absent from the projection.
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                // Only the part after the last slash is kept, so each FileBean carries a file name
                // and size, not the full path.
                fileBean.setName(path.substring(path.lastIndexOf("/") + 1));
                fileBean.setSize(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)));
                resList.add(fileBean);
            }
            cursor.close();
        }
        return resList;
    }


}
