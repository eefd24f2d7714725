/*
 * Feeds a RecyclerView with file path strings, one row per path, or a single placeholder row when
 * the list is empty. The list passed to the constructor is the one addExcel and cleanExcel change
 * in place, and each change refreshes the whole view. Row taps go to an OnItemClick listener with
 * the row position and its path.
 */
package com.galnevia.intelligent.activity.InfoGroup.excel;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnevia.intelligent.R;

import java.util.List;

public class ExcelAdapter extends RecyclerView.Adapter {

    private static final int VIEW_TYPE_EMPTY = -1;
    private List<String> excels;
    private Context context;
    private OnItemClick onItemClick;

    public ExcelAdapter(Context context, List<String> excels) {
        this.excels = excels;
        this.context = context;
    }

    public void addExcel(String excel){
        // Paths are compared with equals, so adding the same string twice leaves one row, and a
        // duplicate triggers no refresh.
        if (excels.contains(excel))
            return;
        excels.add(excel);
        notifyDataSetChanged();
    }

    public void cleanExcel(){
        // A null list is tolerated here and in getItemCount, which then reports 0 rows. An empty
        // list reports 1 row, the empty placeholder.
        if (excels == null)
            return;
        excels.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        if (VIEW_TYPE_EMPTY == viewType) {
            view = layoutInflater.inflate(R.layout.rcv_groupinfo_empty, parent, false);
            return new MyEmptyHolder(view);
        }
        view = layoutInflater.inflate(R.layout.item_excel, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The placeholder row has static content and no path to bind.
        if (holder instanceof MyEmptyHolder) {
            return;
        }
        MyViewHolder myHolder = (MyViewHolder) holder;
        final String path = excels.get(position);
        myHolder.textPath.setText(path);
        // The click handler reads the onItemClick field when tapped, so rows bound while a
        // listener was set call whichever listener is current; rows bound while none was set get
        // no click handler until rebound.
        if (onItemClick != null) {
            myHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the row index captured when this row was bound.
                    onItemClick.onClick(position, path);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return excels == null ? 0 : Math.max(excels.size(), 1);
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list yields a single VIEW_TYPE_EMPTY row, which onCreateViewHolder inflates
        // from the empty layout; a non-empty list uses the default type for every row.
        if (excels.size() <= 0) {
            return VIEW_TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        public CheckBox mCheckbox;
        RelativeLayout mItem;
        TextView textPath;

        public MyViewHolder(View view) {
            super(view);
            textPath = view.findViewById(R.id.text_path);
            mCheckbox = view.findViewById(R.id.checkbox);
            mItem = view.findViewById(R.id.item_view);
        }
    }

    class MyEmptyHolder extends RecyclerView.ViewHolder {

        public MyEmptyHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnItemClickListener(OnItemClick onItemClick){
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick{
        void onClick(int position, String path);
    }
}
