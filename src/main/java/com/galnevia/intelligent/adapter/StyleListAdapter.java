/*
 * Shows a list of StylePicObj entries as RecyclerView rows, each with a bitmap and a name, plus
 * two action icons that appear only while the delete flag is set. Each bind attaches fresh click
 * listeners to the two icons and to the row body. Each listener first returns early when
 * Utils.isFrequently() is true, and otherwise forwards the bound position to the OnClick callback
 * set through setOnClick.
 */
package com.galnevia.intelligent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.comm.Utils;
import com.galnevia.intelligent.obj.StylePicObj;

import java.util.List;

public class StyleListAdapter extends RecyclerView.Adapter<StyleListAdapter.ViewHolder> {
    private Context context;
    private List<StylePicObj> list;
    private OnClick myOnclick;
    /**
     * Read only in onBindViewHolder, so changing it through setDel_En affects rows already on
     * screen only once they are rebound, for example after the caller notifies the adapter.
     */
    private boolean Del_En = false;

    public StyleListAdapter(Context context, List<StylePicObj> list) {
        this.context = context;
        this.list = list;
    }

    public void setDel_En(boolean del_En) {
        Del_En = del_En;
    }

    public void setOnClick(OnClick myOnclick) {
        this.myOnclick = myOnclick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; passing parent
        // still lets the layout's own size parameters apply.
        View view = LayoutInflater.from(context).inflate(R.layout.rcv_stylelist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // position indexes straight into the list, so the list must be non-null and must hold at
        // least getItemCount() entries.
        StylePicObj tempObj = list.get(position);
        viewHolder.img_item1.setImageBitmap(tempObj.getBmp());
        viewHolder.tv_item0.setText(tempObj.getName());

        // The listeners are built on every bind, so a recycled holder loses the previous row's
        // listener. The position they capture is fixed at bind time and stays stale until the row
        // is rebound.
        viewHolder.img_item0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFrequently()) {
                    return;
                }
                // With no callback set, the click is simply dropped.
                if (myOnclick != null) {
                      myOnclick.onBtnCmd(position);
                }
            }
        });

        viewHolder.img_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFrequently()) {
                    return;
                }
                if (myOnclick != null) {
                    myOnclick.onBtnSetClick(viewHolder, position);
                }
            }
        });
        // Both branches set visibility because a holder may be reused from a row bound under the
        // other setting.
        if (Del_En) {
            viewHolder.img_item0.setVisibility(View.VISIBLE);
            viewHolder.img_item2.setVisibility(View.VISIBLE);
        } else {
            viewHolder.img_item0.setVisibility(View.GONE);
            viewHolder.img_item2.setVisibility(View.GONE);
        }
        viewHolder.layout_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isFrequently()) {
                    return;
                }
                if (myOnclick != null) {
                    myOnclick.onItemClick(viewHolder, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // No null check is made here, so a null list passed to the constructor fails once the
        // RecyclerView asks for the count.
        return list.size();
    }

    /**
     * Looks each child view up once per inflated row, so binds reuse the references instead of
     * searching the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_item0;
        private ImageView img_item0, img_item1, img_item2;
        private LinearLayout layout_item;

        public ViewHolder(@NonNull View view) {
            super(view);
            tv_item0 = view.findViewById(R.id.tv_item0);
            img_item0 = view.findViewById(R.id.img_item0);
            img_item1 = view.findViewById(R.id.img_item1);
            img_item2 = view.findViewById(R.id.img_item2);
            // The row body comes from the ll_list id, and its clicks go to onItemClick.
            layout_item = view.findViewById(R.id.ll_list);
        }
    }

    /**
     * The adapter calls onBtnCmd for img_item0, onBtnSetClick for img_item2 and onItemClick for
     * the row body, each with the position captured at bind time.
     */
    public interface OnClick {

        void onBtnCmd(int position);

        void onBtnSetClick(ViewHolder viewHolder, int position);

        void onItemClick(ViewHolder viewHolder, int position);
    }
}
