/*
 * Builds each row's text from the room's field names, so the same records look different for rooms
 * with different names set. The drag handle, the text and the delete button each forward to a
 * listener with the row's current position. Moves and dismissals change the caller's list
 * directly.
 */
package com.galnevia.intelligent.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.activity.InfoGroup.itemhelper.ItemTouchHelperAdapter;
import com.galnevia.intelligent.activity.InfoGroup.itemhelper.ItemTouchHelperViewHolder;
import com.galnevia.intelligent.obj.InfoObj;
import com.galnevia.intelligent.obj.RoomObj;

import java.util.Collections;
import java.util.List;

/**
 * Shows a group's records, one "field: value" line per named field of the room. Touching the
 * handle starts a drag through the OnDragStartListener; moves reorder the list in place (kept by
 * reference), and the caller saves the order when the drag ends.
 */
public class GroupInfoAdapter extends RecyclerView.Adapter<GroupInfoAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    private Context context;
    private List<InfoObj> list;
    private OnDragStartListener mDragStartListener;
    /**
     * Must be set before the first bind, because onBindViewHolder reads the field names from it
     * with no null check.
     */
    private RoomObj roomObj;
    private onClick myOnClick;

    public GroupInfoAdapter(Context context, List<InfoObj> list, OnDragStartListener dragStartListener) {
        this.context = context;
        this.list = list;
        this.mDragStartListener = dragStartListener;
    }

    public void setRoomObj(RoomObj roomObj) {
        this.roomObj = roomObj;
    }

    public void setOnClick(onClick myOnClick) {
        this.myOnClick = myOnClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_info_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        InfoObj info = list.get(position);
        // Numbers start at 1 and are set only when a row binds, so after a move they stay stale
        // until the caller rebinds.
        holder.tv_no.setText((position + 1) + "");
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            // Only the fields the room names are shown, e.g. "Name：Tea".
            String mark = roomObj.getMarkName(i);
            if (TextUtils.isEmpty(mark)) {
                continue;
            }
            // A newline goes only between entries: with names only on fields 1 and 3, the text is
            // "Name：Tea", a line break, then "Price：3", with no line break at either end.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            sb.append(mark).append("：").append(info.getMsg(i));
        }
        holder.tv_info.setText(sb.toString());
        holder.tv_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClick != null) {
                    // Read at tap time so it matches the row's place after moves; it is
                    // RecyclerView.NO_POSITION while the row is being removed.
                    myOnClick.TvOnClick(holder.getAdapterPosition());
                }
            }
        });
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClick != null) {
                    myOnClick.btnOnClick(holder.getAdapterPosition());
                }
            }
        });
        holder.img_drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press starts a drag; returning false leaves the touch unconsumed, so
                // the view's other handling still receives it.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mDragStartListener != null) {
                    mDragStartListener.onDragStarted(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps move one record and shift the ones in between by one: from 3 to 1 in [A,
        // B, C, D], 3 swaps with 2 and then 2 with 1, giving [A, D, B, C].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the caller's own list, since the list is held by reference.
        list.remove(position);
        notifyItemRemoved(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        private TextView tv_no;
        private TextView tv_info;
        private Button btn_del;
        private ImageView img_drag;

        public ViewHolder(@NonNull View view) {
            super(view);
            tv_no = view.findViewById(R.id.tv_info_no);
            tv_info = view.findViewById(R.id.tv_info_msg);
            btn_del = view.findViewById(R.id.btn_info_del);
            img_drag = view.findViewById(R.id.img_info_drag);
        }

        @Override
        public void onItemSelected() {
            // Light gray marks the row being dragged; onItemClear sets it back to transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public interface OnDragStartListener {
        /**
         * Receives the holder whose handle was pressed, so the caller can start dragging that row.
         */
        void onDragStarted(RecyclerView.ViewHolder viewHolder);
    }

    public interface onClick {
        void btnOnClick(int position);

        void TvOnClick(int position);
    }
}
