/*
 * Hands every row, in the closed spinner and in the drop-down, to one ISpView. It passes the item
 * at the position and the recycled view, and uses positions as item ids.
 */
package com.galnevia.intelligent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Spinner adapter over a list kept by reference. The closed spinner and its drop-down rows are
 * both built by the ISpView.
 */
public class SpAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> list;
    private ISpView<T> spView;

    public SpAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Must be called before the spinner draws, because both view methods use spView without a null
     * check.
     */
    public void setSpView(ISpView<T> spView) {
        this.spView = spView;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return spView.getView(context, list.get(position), convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return spView.getView(context, list.get(position), convertView);
    }
}
