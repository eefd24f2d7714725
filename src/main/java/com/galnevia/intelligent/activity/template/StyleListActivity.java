/*
 * Lists every saved display style (template) for the current table type as a scrollable column of
 * rendered previews, and lets the user create, edit, delete or pick one. The "select_style" extra
 * sets the mode in styleflg. Mode 0 edits and allows deletion. Other modes return the tapped
 * style's id to the caller and finish. updatePicList rebuilds the shared list_pic from the
 * template table and notifies the adapter. It runs at start, on every resume, after a create
 * result and after a confirmed delete.
 */
package com.galnevia.intelligent.activity.template;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.TempV2.TempObj;
import com.galnevia.intelligent.TempV2.TempUtil;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.adapter.StyleListAdapter;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.db.DBApp;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.db.DBTemp;
import com.galnevia.intelligent.obj.FontObj;
import com.galnevia.intelligent.obj.StylePicObj;
import com.galnevia.intelligent.utils.FinalUtils;
import com.galnevia.intelligent.view.Config;

import java.util.ArrayList;
import java.util.List;

public class StyleListActivity extends BaseActivity {

    /**
     * Set by onBtnCmd to the row chosen for deletion and read later by the confirm button of
     * DelDialog, so it carries the choice across the dialog's callback.
     */
    private StylePicObj picObj = null;
    private RecyclerView rcv_stylelist;
    /**
     * The adapter holds this same list object, so refreshes clear and refill it in place instead
     * of assigning a new list.
     */
    private List<StylePicObj> list_pic;
    private StyleListAdapter adapter;
    /**
     * Mode taken from the "select_style" extra. 0 means edit. 1, 2 and 3 return an id. 61 and 62
     * also store the choice. Any other value makes row taps do nothing.
     */
    private int styleflg;

    private List<FontObj> list_font;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void init(Bundle savedInstanceState) {
        showStatusView(true);
        setTitle(R.string.set_style_list);
        showAddBtn(true);
        styleflg = getIntent().getIntExtra("select_style", 0);
        // Values 11 through 59 collapse to mode 3. For example, 25 becomes 3 and the tapped id
        // comes back under "style_id". Values 60, 61 and 62 are outside this range and stay as
        // given.
        if(styleflg>=11 && styleflg<60)styleflg=3;

        if (styleflg == 0) //edit
            setTitle(R.string.set_style_list);
        else//select style
            setTitle(R.string.choose_style);

        // Fonts are loaded once here, because each TempObj built in updatePicList needs them
        // before it can render its preview.
        list_font = Utils.getList_font(context);

        // The order matters. init_ids finds the RecyclerView, and init_data creates list_pic and
        // the adapter, and both of these must exist before updatePicList can clear the list and
        // notify the adapter.
        init_ids();
        init_data();
        updatePicList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume. This also covers the return from StyleEditActivity, which is
        // started without asking for a result.
        updatePicList();
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.top_return:
                onBackPressed();
                break;
            case R.id.top_icon://add
                intent = new Intent();
                intent.setClass(context, StyleCreateActivityNew.class);
                // Request code 1. onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only a result code of 1 reloads here. onResume refreshes the list again in any case.
        if (resultCode == 1)
            updatePicList();
    }

    public void onStart() {
        super.onStart();
        if (DBG)

            Log.w(TAG, "onStart()...");
    }

    /**
     * 更新图片列表
     */
    private void updatePicList() {

        // Rebuilds the whole list from the database each time. Every stored template JSON becomes
        // one StylePicObj holding a rendered bitmap, its name and its id.
        list_pic.clear();
        List<String> list = new ArrayList<String>();
        DBTemp.AllData(db, list, tabletype);
        Log.w(TAG, "temp size " + list.size());
        for (String temp_json : list) {
            TempObj tObj = new TempObj(temp_json);
            tObj.setFont(list_font);

            // The background bitmap is looked up by the template's background id in the same table
            // type as the template itself.
            tObj.setBG(DBPic.getBmpByPicID(db, tObj.getBgID(), tabletype));
            tObj.showDefName();

            // Renders the template, with its fonts and background already set, into the preview
            // bitmap shown in the row.
            Bitmap mBitmap = TempUtil.getBmp(null, tObj, -1);
            StylePicObj mPicObj = new StylePicObj();
            mPicObj.setBmp(mBitmap);
            mPicObj.setName(tObj.getName());
            mPicObj.setStyle_id(tObj.getID());
            list_pic.add(mPicObj);

        }
        // One full notify, because rows may have been added, removed or reordered since the last
        // load.
        adapter.notifyDataSetChanged();
    }


    private void init_ids() {
        rcv_stylelist = this.findViewById(R.id.rcv_stylelist);
    }

    private void init_data() {
        if (list_pic == null)
            list_pic = new ArrayList<StylePicObj>();
        list_pic.clear();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        rcv_stylelist.setLayoutManager(mLayoutManager);
        adapter = new StyleListAdapter(context, list_pic);
        // The delete control is enabled only in edit mode (0). In every picking mode it is
        // disabled.
        if (styleflg == 0)
            adapter.setDel_En(true);
        else
            adapter.setDel_En(false);

        adapter.setOnClick(new StyleListAdapter.OnClick() {
            @Override
            public void onItemClick(StyleListAdapter.ViewHolder holder, int position) {
                // Modes 1 and 2 behave the same way. Both return the id under "TEMP_ID" with
                // RESULT_OK. Mode 3 uses the "style_id" key instead.
                if (styleflg == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("TEMP_ID", list_pic.get(position).getStyle_id());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (styleflg == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("TEMP_ID", list_pic.get(position).getStyle_id());
                    setResult(RESULT_OK, intent);
                    finish();
                }else if (styleflg == 3) {
                    Intent intent = new Intent();
                    intent.putExtra("style_id",list_pic.get(position).getStyle_id());
                    setResult(RESULT_OK, intent);
                    finish();
                }else if (styleflg == 61) {//多屏号
                    DBApp.updateStr(db, tabletype, Config.is_EN, "curr_tempa",
                            list_pic.get(position).getStyle_id());

                    Intent intent = new Intent();
                    intent.putExtra("style_id", list_pic.get(position).getStyle_id());
                    setResult(60, intent);
                    finish();
                } else if (styleflg == 62) {
                    DBApp.updateStr(db, tabletype, Config.is_EN, "curr_tempb",
                            list_pic.get(position).getStyle_id());

                    Intent intent = new Intent();
                    intent.putExtra("style_id", list_pic.get(position).getStyle_id());
                    setResult(60, intent);
                    finish();
                }
            }

            @Override
            public void onBtnSetClick(StyleListAdapter.ViewHolder holder, int position) {
                // Opens the editor for this row's style in any mode. The list refreshes through
                // onResume when the user comes back.
                String id = list_pic.get(position).getStyle_id();
                Intent intent = new Intent();
                intent.putExtra("TEMP_ID", id);
                intent.setClass(context, StyleEditActivity.class);
                startActivity(intent);
            }

            @Override
            public void onBtnCmd(int position) {
                String id = list_pic.get(position).getStyle_id();
                // Deletion goes ahead only when FinalUtils.DelDefPicStyle accepts the id.
                // Otherwise an alert explains that the style cannot be deleted.
                if (FinalUtils.DelDefPicStyle(id)) {
                    picObj = findTempPic(id);
                    DelDialog();
                } else {
                    showAlertDial(R.string.style_no_del);
                }
            }
        });
        rcv_stylelist.setAdapter(adapter);
    }

    private void DelDialog() {
        AlertDialog.Builder del_dialog = new AlertDialog.Builder(context);
        del_dialog.setTitle(R.string.title_delstyle);
        del_dialog.setMessage(picObj.getName());
        // 设置确认删除按钮
        del_dialog.setPositiveButton(R.string.btn_sure,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Deletes the template by the id kept in picObj, then reloads, so the
                        // removed row disappears from the list.
                        DBTemp.delete(db, picObj.getStyle_id());
                        arg0.dismiss();
                        updatePicList();
                    }
                }
        );
        // 设置取消删除按钮.
        del_dialog.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                }
        );
        del_dialog.create().show();
    }

    /**
     * 按样式ID查找列表中的图片对象
     */
    private StylePicObj findTempPic(String id) {
        // Linear scan that returns the first row whose style id equals id, or null when none
        // matches. Each row's id must be non-null for equals to be called on it.
        StylePicObj delObj = null;
        for (StylePicObj obj : list_pic) {
            if (obj.getStyle_id().equals(id)) {
                delObj = obj;
                break;
            }
        }
        return delObj;
    }

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

        }
    };

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_style_list;
    }
}
