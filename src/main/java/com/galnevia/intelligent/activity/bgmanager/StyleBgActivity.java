/*
 * Lists the stored background pictures for the current tabletype, in one of two modes chosen by
 * the select_bg extra. In selection mode, tapping a row returns that picture to the caller and
 * deletion is disabled. Otherwise row taps do nothing, and the delete button, gated by
 * FinalUtils.DelDefPicStyle, removes the picture from DBPic after confirmation. The top icon opens
 * AddBgActivity, and onResume reloads the list so pictures added there show up on return.
 */
package com.galnevia.intelligent.activity.bgmanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.adapter.StyleBgAdapter;
import com.galnevia.intelligent.db.DBPic;
import com.galnevia.intelligent.obj.PicBgObj;
import com.galnevia.intelligent.utils.FinalUtils;

import java.util.ArrayList;
import java.util.List;

public class StyleBgActivity extends BaseActivity {

    private RecyclerView rcv_bg;
    private StyleBgAdapter adapter;

    /**
     * The same list instance is shared with the adapter. update clears and refills it in place
     * rather than replacing it, so the adapter always sees the current rows.
     */
    private List<PicBgObj> list_pic;
    /**
     * Picture picked for deletion, held between Del_btn and the confirm button of DelDialog.
     */
    private PicBgObj picObj;

    private boolean selectbg = false;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void init(Bundle bd) {
        showAddBtn(true);
        setAddbtnsrc(R.mipmap.icon_add);

        selectbg = getIntent().getBooleanExtra("select_bg", false);
        if (selectbg) {
            setTitle(R.string.title_temp_bg);
        } else {
            setTitle(R.string.title_picbg);
        }

        // init_data must run before init_ids, because the adapter is built with list_pic and would
        // otherwise receive null.
        init_data();
        init_ids();
    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_style_bg;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.top_icon:
                skipActivity(AddBgActivity.class, 1);
                break;
        }
    }

    private void init_ids() {
        rcv_bg = findViewById(R.id.rcv_bg);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rcv_bg.setLayoutManager(linearLayoutManager);


        adapter = new StyleBgAdapter(context, list_pic);

        // Deleting is offered only outside selection mode.
        if (selectbg)
            adapter.setDelEn(false);
        else
            adapter.setDelEn(true);

        adapter.setOnClick(new StyleBgAdapter.MyOnClick() {
            @Override
            public void OnClickBG(int i) {
                // Outside selection mode, tapping a row has no effect.
                if (!selectbg) return;

                PicBgObj obj = list_pic.get(i);
                Intent data = new Intent();
                data.putExtra("pic_saveurl", obj.getSave_url());
                data.putExtra("pic_id", obj.getId());
                // The caller receives "pic_saveurl" and "pic_id".
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void Del_btn(int i) {
                picObj = list_pic.get(i);

                // DelDefPicStyle decides from the id whether this picture may be deleted. When it
                // returns false, only the bg_no_del alert is shown and nothing is removed.
                boolean isdel = FinalUtils.DelDefPicStyle(picObj.getId());
                if (isdel) {
                    DelDialog();
                } else {
                    showAlertDial(R.string.bg_no_del);
                }
            }
        });
        rcv_bg.setAdapter(adapter);
    }

    private void init_data() {
        if (list_pic == null)
            list_pic = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();

        update();
    }

    private void update() {
        list_pic.clear();
        // Rows come from DBPic filtered by tabletype. Each row's bitmap is then loaded with its
        // own DBPic.getBmpByPicID call, one query per picture.
        DBPic.AllData(db, list_pic, tabletype);
        Log.w(TAG, "list_pic " + list_pic.size());
        for (PicBgObj obj : list_pic) {
            obj.setBG(DBPic.getBmpByPicID(db, obj.getId(), tabletype));
        }
        adapter.notifyDataSetChanged();
    }

    private void DelDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_delpic);
        builder.setMessage(picObj.getName());
        builder.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes by the id held in picObj, then reloads from the database so the row
                // disappears.
                DBPic.delete(db, picObj.getId());
                update();
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
