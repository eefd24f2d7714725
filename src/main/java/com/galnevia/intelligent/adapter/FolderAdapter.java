/*
 * Binds a list of FolderInfo entries to ListView rows. getView inflates a row only when there is
 * none to recycle and keeps its five child views in a ViewHolder stored as the view's tag. It then
 * fills every field from the entry at that position.
 */
package com.galnevia.intelligent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnevia.intelligent.R;
import com.galnevia.intelligent.utils.FolderInfo;

import java.util.List;

/**
 * ListView rows of the folder browser: icon, name, count or size, time and the checked state. The
 * list is kept by reference and handed back by getFolderList.
 */
public class FolderAdapter extends BaseAdapter {

    private List<FolderInfo> list;
    private Context context;

    public FolderAdapter(List<FolderInfo> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public List<FolderInfo> getFolderList() {
        return list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are not reached for it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an entry's id changes when entries before it are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The findViewById lookups run once per inflated row; recycled rows reuse the holder kept
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
            holder = new ViewHolder();
            holder.img_icon = convertView.findViewById(R.id.img_folder_icon);
            holder.tv_name = convertView.findViewById(R.id.tv_folder_name);
            holder.tv_total = convertView.findViewById(R.id.tv_folder_total);
            holder.tv_time = convertView.findViewById(R.id.tv_folder_time);
            holder.chb = convertView.findViewById(R.id.chb_folder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FolderInfo info = list.get(position);
        // Every field, the check box included, is set on each bind, because a recycled row still
        // shows the previous entry's values.
        holder.img_icon.setImageResource(info.getFolderIcon());
        holder.tv_name.setText(info.getFolderName());
        holder.tv_total.setText(info.getFolderToTal());
        holder.tv_time.setText(info.getFolderTime());
        holder.chb.setChecked(info.getIsChecked());
        return convertView;
    }

    class ViewHolder {
        ImageView img_icon;
        TextView tv_name;
        TextView tv_total;
        TextView tv_time;
        CheckBox chb;
    }
}
