/*
 * Lets the user pick an Excel file for batch adding. Tapping the add area opens
 * ExcelManagerActivity for a result, and the returned path is checked by isExcel. setPushBtn then
 * shows that path and enables the add button only when it names an existing Excel file. The chosen
 * path and name live in fields shared by onActivityResult and setPushBtn. A progress dialog, kept
 * in one field, is shown, updated and cancelled by helper methods, and a Handler closes it when
 * one of its messages arrives.
 */
package com.galnevia.intelligent.activity.InfoGroup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.InfoGroup.excel.ExcelManagerActivity;
import com.galnevia.intelligent.comm.DefConfig;
import com.galnevia.intelligent.utils.MediaFileUtil;
import com.galnevia.intelligent.view.Config;

import java.io.File;

public class BatchAddFragment extends Fragment implements View.OnClickListener{
    private static final boolean DBG = DefConfig.TEST;
    private static final String TAG = BatchAddFragment.class.getSimpleName();

    ImageView addExcelIcon;
    LinearLayout layoutAddExcel;
    TextView textExcelInfo;
    Button btnAdd;

    /**
     * Empty until a file is returned, so the first setPushBtn call from init shows the tip text
     * and leaves the add button disabled.
     */
    String excelPath = "";
    String excelName = "";
    private ProgressDialog pd_dialog;
    /**
     * Sent both as the request code and as the "folder_status" extra, and compared against the
     * result code in onActivityResult.
     */
    public final static int FOLDER_RESULT_CODE = 2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_batch_add, container, false);
        init(view);

        return view;
    }

    private void init(View v){
        addExcelIcon = v.findViewById(R.id.add_excel_icon);
        layoutAddExcel = v.findViewById(R.id.layout_add_excel);
        layoutAddExcel.setOnClickListener(this);

        textExcelInfo = v.findViewById(R.id.text_excel_info);
        btnAdd = v.findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(this);

        // Runs after btnAdd has been found, so the button's enabled state matches the current path
        // from the start.
        setPushBtn(excelPath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_add_excel: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExcelManagerActivity.class);
                intent.putExtra("folder_status", FOLDER_RESULT_CODE);
                startActivityForResult(intent, FOLDER_RESULT_CODE);
            }
            break;
            case R.id.btn_add: {
                Config.getInstance();
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, so only a picker that finishes with the value 2 updates the
        // selection; any other result, including a cancel, keeps the previous file.
        switch (resultCode) {
            case FOLDER_RESULT_CODE: {
                // A null Intent leaves the fields and the views as they were.
                if (data != null) {
                    excelPath = data.getStringExtra("file_path");
                    excelName = data.getStringExtra("file_name");
                    setPushBtn(excelPath);
                }
            }
        }
    }

    /**
     * True only when MediaFileUtil accepts the path as Excel and the path also points to an
     * existing regular file; a directory with an Excel-like name fails the second test.
     */
    private boolean isExcel(String excelPath){
        if (MediaFileUtil.isExcel(excelPath)){
            File file = new File(excelPath);
            if (file.exists() && file.isFile()){
                return true;
            }
        }
        return false;
    }

    private void setPushBtn(String excelPath){
        boolean isExcel = isExcel(excelPath);
        if (isExcel){
            textExcelInfo.setText(excelPath);
            addExcelIcon.setImageResource(R.mipmap.icon_excel);
        }else{
            textExcelInfo.setText(R.string.if_tip0);
            addExcelIcon.setImageResource(R.mipmap.icon_add_group);
        }
        // Enabling follows the same isExcel result as the text and icon, so the add button is
        // usable exactly when the text shows a file path.
        if (btnAdd != null)
            btnAdd.setEnabled(isExcel);
    }


    private void updatePdDialog(String msg) {
        if (pd_dialog != null) {
            pd_dialog.setMessage(msg);
        }
    }

    private void showProgress(int msg_id) {
        showProgress(getString(msg_id));
    }

    /**
     * Cancels any dialog already open before making a new one, so the field refers to one dialog
     * at a time; the new one ignores back presses and outside touches, so it stays until
     * cancelProgress runs.
     */
    private void showProgress(String msg) {
        if (pd_dialog != null) {
            pd_dialog.cancel();
            pd_dialog = null;
        }
        pd_dialog = new ProgressDialog(getActivity());
        pd_dialog.setMessage(msg);
        pd_dialog.setCancelable(false);
        pd_dialog.setCanceledOnTouchOutside(false);
        pd_dialog.show();
    }

    /**
     * Clears the field even when no dialog exists, so later updatePdDialog calls do nothing until
     * showProgress runs again.
     */
    private void cancelProgress() {
        if (pd_dialog != null) {
            pd_dialog.cancel();
        }
        pd_dialog = null;
    }

    /**
     * Both handled cases close the progress dialog first; -1 then shows a long read-error toast
     * and 101 finishes the host activity, while any other code is ignored.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -1: {
                    cancelProgress();
                    Toast.makeText(getActivity(), R.string.read_file_err, Toast.LENGTH_LONG).show();
                }
                break;
                case 101: {
                    cancelProgress();
                    getActivity().finish();
                }
                break;
            }
        }
    };
}
