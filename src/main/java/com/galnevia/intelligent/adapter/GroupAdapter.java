/*
 * Binds RoomObj entries to RecyclerView rows and reports taps through the onClick callback with a
 * position and a flag. Each bind sets the name, the count and the delete button's visibility, and
 * installs fresh listeners. The flag tells the caller whether the row or its delete button was
 * tapped.
 */
package com.galnevia.intelligent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.obj.RoomObj;

import java.util.List;

/**
 * Shows each group's name and record count. A row tap reports flag 0, the delete button (shown
 * only after delEn(true)) flag 1. The list is kept by reference.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    private Context context;
    private List<RoomObj> list;
    /**
     * Optional; taps are ignored while it is null.
     */
    private onClick myOnClick;
    private boolean delEn = false;

    public GroupAdapter(Context context, List<RoomObj> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * This only stores the flag; rows pick it up when they are rebound, so the caller must notify
     * the adapter to show or hide the buttons.
     */
    public void delEn(boolean delEn) {
        this.delEn = delEn;
    }

    public void setOnClick(onClick myOnClick) {
        this.myOnClick = myOnClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        RoomObj room = list.get(position);
        holder.tv_name.setText(room.getRoom_name());
        // Appending "" makes a string, because setText with a bare int would treat it as a
        // resource id.
        holder.tv_count.setText(room.getCount() + "");
        holder.btn_del.setVisibility(delEn ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClick != null) {
                    // getAdapterPosition is read at tap time, so the position stays right after
                    // rows move or are removed; it can be RecyclerView.NO_POSITION while a row is
                    // being removed.
                    myOnClick.btnClick(holder.getAdapterPosition(), 0);
                }
            }
        });
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClick != null) {
                    myOnClick.btnClick(holder.getAdapterPosition(), 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private TextView tv_count;
        private Button btn_del;

        public ViewHolder(@NonNull View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_group_name);
            tv_count = view.findViewById(R.id.tv_group_count);
            btn_del = view.findViewById(R.id.btn_group_del);
        }
    }

    /**
     * flag 1: delete the group; 0: the row was tapped.
     */
    public interface onClick {
        void btnClick(int pos, int flag);
    }
}
