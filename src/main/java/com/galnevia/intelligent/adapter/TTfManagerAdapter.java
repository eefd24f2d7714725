/*
 * Lists font entries by name. The first four rows can be built-in fonts: these get no checkbox and
 * no click handling. Every other row shows a checkbox mirroring its bean's checked state and
 * forwards row clicks to a TTfOnItemClickListener. The constructor picks the set of built-in file
 * names from Config.is_EN, and getTTfList hands the same list back so callers can read the checked
 * states.
 */
package com.galnevia.intelligent.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.utils.TtfManagerBean;
import com.galnevia.intelligent.view.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TTfManagerAdapter extends RecyclerView.Adapter<TTfManagerAdapter.MyViewHolder> {

    List<TtfManagerBean> list;
    /**
     * The constructor clears and refills this list, so only the branch taken there decides its
     * contents.
     */
    private final List<String> defaultTTF = new ArrayList<>(Arrays.asList("新楷体.TTF", "楷体.TTF", "隶书.TTF", "黑体.TTF"));

    public TTfManagerAdapter(List<TtfManagerBean> list) {
        this.list = list;
        defaultTTF.clear();
        // A value of exactly 1 selects the English file names. Any other value selects the Chinese
        // ones.
        if (Config.is_EN==1) {
            defaultTTF.add("NewRegular.TTF");
            defaultTTF.add("Regular.TTF");
            defaultTTF.add("Offical.TTF");
            defaultTTF.add("Black.TTF");
        }else {
            defaultTTF.add("新楷体.TTF");
            defaultTTF.add("楷体.TTF");
            defaultTTF.add("隶书.TTF");
            defaultTTF.add("黑体.TTF");
        }
    }


    /**
     * Returns the adapter's own list object, so changes made by the caller show in the adapter
     * once it rebinds.
     */
    public List<TtfManagerBean> getTTfList() {
        return list;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ttf_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder myViewHolder, final int position) {
        myViewHolder.ttfName.setText(list.get(position).getFontName());
         // A row counts as built-in only when both checks pass. For example, with is_EN 1, an
         // entry named "Black" at position 2 gives "Black.TTF", which is in the list, so the row
         // is built-in; the same name at position 5 fails position<4 and stays selectable.
         if (position<4&&defaultTTF.contains(list.get(position).getFontName() + ".TTF")) {    //自带的字体
            myViewHolder.checkBox.setVisibility(View.GONE);
            // A recycled holder may carry a selectable row's listener, so it is taken off.
            myViewHolder.ttfItemLayout.setOnClickListener(null);
             // Clearing the flag keeps built-in fonts from ever reading as selected in the list
             // that getTTfList returns.
             list.get(position).setChecked(false);
        } else {
            myViewHolder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox is set in both cases because a recycled holder may still show the
            // previous row's state.
            if (list.get(position).isChecked()) {
                myViewHolder.checkBox.setChecked(true);
            } else {
                myViewHolder.checkBox.setChecked(false);
            }
            // The position captured here is the one passed to TTfClick, so the row must be rebound
            // if entries move.
            myViewHolder.ttfItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnSelect(myViewHolder, position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return list == null ? 0 : list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView ttfName;
        public LinearLayout ttfItemLayout;
        CheckBox checkBox;

        public MyViewHolder(View view) {
            super(view);
            ttfName = view.findViewById(R.id.ttf_name);
            checkBox = view.findViewById(R.id.checkbox);
            ttfItemLayout=view.findViewById(R.id.ttfLayout);
        }
    }

    public interface TTfOnItemClickListener {
        void TTfClick(MyViewHolder myViewHolder, int position);
    }

    /**
     * Stays null until a non-null listener is set, and while it is null, OnSelect does nothing.
     */
    private TTfOnItemClickListener tTfOnItemClickListener = null;

    public void setTTfOnItemClickListener(TTfOnItemClickListener tTfOnItemClickListener) {
        // A null argument is ignored, so this setter can replace the listener but cannot remove
        // it.
        if (tTfOnItemClickListener != null) {
            this.tTfOnItemClickListener = tTfOnItemClickListener;
        }
    }

    /**
     * Called by the selectable rows' click listeners with the holder and position from bind time.
     */
    public void OnSelect(MyViewHolder myViewHolder, int position) {
        if (tTfOnItemClickListener != null) {
            tTfOnItemClickListener.TTfClick(myViewHolder, position);
        }
    }

}
