/*
 * Binds background pictures to RecyclerView rows and sends taps to a MyOnClick listener by
 * position. Each bind sets the bitmap, the name and the delete button's visibility, and installs
 * new listeners. A tap on the picture reports OnClickBG, and a tap on the delete button reports
 * Del_btn.
 */
package com.galnevia.intelligent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.obj.PicBgObj;

import java.util.List;

/**
 * Shows each PicBgObj's bitmap and name. The delete button shows only after setDelEn(true). The
 * list is kept by reference.
 */
public class StyleBgAdapter extends RecyclerView.Adapter<StyleBgAdapter.ViewHolder> {

    private Context context;
    private List<PicBgObj> list;
    /**
     * Optional; taps do nothing while it is null.
     */
    private MyOnClick myOnClick;
    private boolean delEn = false;

    public StyleBgAdapter(Context context, List<PicBgObj> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Takes effect only when rows are rebound, so the caller must notify the adapter after
     * changing it.
     */
    public void setDelEn(boolean delEn) {
        this.delEn = delEn;
    }

    public void setOnClick(MyOnClick myOnClick) {
        this.myOnClick = myOnClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_style_bg, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        PicBgObj obj = list.get(position);
        // The bitmap is set on every bind, because a recycled row still shows the previous
        // picture.
        holder.img_bg.setImageBitmap(obj.getBG());
        holder.tv_name.setText(obj.getName());
        holder.btn_del.setVisibility(delEn ? View.VISIBLE : View.GONE);
        // Only the image reports a selection, not the whole row.
        holder.img_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClick != null) {
                    // The position is read at tap time, so it follows moves and removals; it can
                    // be RecyclerView.NO_POSITION while a row is being removed.
                    myOnClick.OnClickBG(holder.getAdapterPosition());
                }
            }
        });
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myOnClick != null) {
                    myOnClick.Del_btn(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView img_bg;
        private TextView tv_name;
        private Button btn_del;

        public ViewHolder(@NonNull View view) {
            super(view);
            img_bg = view.findViewById(R.id.img_bg);
            tv_name = view.findViewById(R.id.tv_bg_name);
            btn_del = view.findViewById(R.id.btn_bg_del);
        }
    }

    public interface MyOnClick {
        void OnClickBG(int i);

        void Del_btn(int i);
    }
}
