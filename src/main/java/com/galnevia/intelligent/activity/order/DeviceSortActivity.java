/*
 * Lets the user reorder the tags of the current table type and saves that order. init fills the
 * list through load before it sets up the RecyclerView and its adapter, so the first layout
 * already shows the sorted rows. Drags then reorder list_esl in place through SortAdapter, and the
 * handler redraws the row numbers. On save, each tag's number becomes its list index, and the
 * stored order for the table type is written from the list.
 */
package com.galnevia.intelligent.activity.order;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.InfoGroup.itemhelper.ItemTouchHelperAdapter;
import com.galnevia.intelligent.activity.InfoGroup.itemhelper.ItemTouchHelperViewHolder;
import com.galnevia.intelligent.activity.InfoGroup.itemhelper.SimpleItemTouchHelperCallback;
import com.galnevia.intelligent.activity.base.BaseActivity;
import com.galnevia.intelligent.db.DBEsl;
import com.galnevia.intelligent.db.DBEslRoom;
import com.galnevia.intelligent.db.DBEslSerial;
import com.galnevia.intelligent.obj.EslGroupObj;
import com.galnevia.intelligent.obj.EslObj;
import com.galnevia.intelligent.utils.BleUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the tags of the current table type: long-press a row and drag it. Save writes the order
 * to DBEslSerial (number = position), which the Bluetooth send lists follow.
 */
public class DeviceSortActivity extends BaseActivity {

    private RecyclerView rcv_sort;
    /**
     * Shared by load, the adapter and the save button; the adapter reorders this same list, so the
     * order on screen is the order that gets saved.
     */
    private List<EslObj> list_esl;
    private SortAdapter adapter;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected int setContentLayoutId() {
        return R.layout.activity_device_sort;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle(getString(R.string.title_device_sort));
        // Must exist before load, which fills it rather than creating it.
        list_esl = new ArrayList<>();
        load();
        rcv_sort = findViewById(R.id.rcv_sort);
        rcv_sort.setLayoutManager(new LinearLayoutManager(context));
        adapter = new SortAdapter();
        rcv_sort.setAdapter(adapter);
        // The callback gets the adapter, for moves and dismissals, and mhandler, whose
        // MSG_UPDATE_INFO makes the row numbers redraw.
        new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter, mhandler)).attachToRecyclerView(rcv_sort);
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_return:
                finish();
                break;
            case R.id.btn_sure:
                // Numbers go into the objects before they are written, so a tag's stored number
                // equals its row index: for rows A, B, C after a drag, A gets 0, B 1 and C 2.
                for (int i = 0; i < list_esl.size(); i++) {
                    list_esl.get(i).setNumber(i);
                }
                DBEslSerial.deleteAll(db, tabletype);
                DBEslSerial.addAll(db, list_esl, tabletype);
                toast(getString(R.string.sort_saved));
                finish();
                break;
        }
    }

    /**
     * The tags of the device groups of this table type, then the ungrouped tags whose screen fits
     * it, sorted by the saved order; tags not yet ordered keep their place after the ordered ones.
     */
    private void load() {
        List<EslGroupObj> groups = new ArrayList<>();
        // The groups of this table type are looked up first, and their tags are then gathered into
        // list_esl one group at a time, so group tags come before the ungrouped ones.
        DBEslRoom.AllData(db, groups, tabletype);
        for (EslGroupObj group : groups) {
            DBEsl.findByRoom(db, list_esl, group.getID());
        }
        List<EslObj> list_free = new ArrayList<>();
        DBEsl.findByRoom(db, list_free, "");
        for (EslObj esl : list_free) {
            if (fitsTable(esl)) {
                list_esl.add(esl);
            }
        }
        final List<String> list_sort = new ArrayList<>();
        List<EslObj> saved = new ArrayList<>();
        // Only the MAC order of the saved rows is used; a tag's rank is the index of its MAC in
        // list_sort.
        DBEslSerial.AllData(db, saved, tabletype);
        for (EslObj esl : saved) {
            list_sort.add(esl.getMac());
        }
        // Collections.sort is stable, so tags with equal rank, such as all tags missing from the
        // saved order, stay in the order load gathered them.
        Collections.sort(list_esl, new Comparator<EslObj>() {
            @Override
            public int compare(EslObj o1, EslObj o2) {
                return sortNumber(list_sort, o1.getMac()) - sortNumber(list_sort, o2.getMac());
            }
        });
    }

    /**
     * Example: with saved MACs [m2, m1], m2 ranks 0, m1 ranks 1, and a MAC not in the list ranks
     * Default_Serial.
     */
    private int sortNumber(List<String> list_sort, String mac) {
        int i = list_sort.indexOf(mac);
        return i == -1 ? Default_Serial : i;
    }

    /**
     * The screen rule of the scan (BleUtil.isNotCurrTable) applied to the stored screen size; auth
     * and esl_def were checked when the tag was scanned.
     */
    private boolean fitsTable(EslObj esl) {
        // A JSON object shaped like a scan record is built so the scan's own rule can be reused
        // here; a JSONException leaves the tag out of the list.
        JSONObject o = new JSONObject();
        try {
            o.put("isauth", true);
            o.put("esl_def", 0);
            o.put("screensize", esl.getScreenType().getValue());
        } catch (JSONException e) {
            return false;
        }
        return !BleUtil.isNotCurrTable(o, tabletype);
    }

    // MSG_UPDATE_INFO: a drag ended; renumber the rows.
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_INFO) {
                // A full rebind is used rather than a move notice, because every row between the
                // two positions now has a new number.
                adapter.notifyDataSetChanged();
            }
        }
    };

    private class SortAdapter extends RecyclerView.Adapter<SortHolder> implements ItemTouchHelperAdapter {

        @NonNull
        @Override
        public SortHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_device_sort, parent, false);
            return new SortHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SortHolder holder, int position) {
            EslObj esl = list_esl.get(position);
            // Numbers on screen start at 1, while the saved numbers start at 0.
            holder.tv_no.setText((position + 1) + "");
            holder.tv_mac.setText(TextUtils.isEmpty(esl.getName()) ? esl.getMac() : (esl.getMac() + " (" + esl.getName() + ")"));
        }

        @Override
        public int getItemCount() {
            return list_esl.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(list_esl, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(list_esl, i, i - 1);
                }
            }
            // This only animates the move; the number labels stay stale until the handler rebinds
            // the rows.
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
            list_esl.remove(position);
            notifyItemRemoved(position);
        }
    }

    private class SortHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView tv_no;
        TextView tv_mac;

        SortHolder(View view) {
            super(view);
            tv_no = view.findViewById(R.id.tv_sort_no);
            tv_mac = view.findViewById(R.id.tv_sort_mac);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
