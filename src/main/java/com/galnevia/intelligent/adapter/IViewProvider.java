package com.galnevia.intelligent.adapter;

import android.view.View;

/**
 * Supplies the row layout of a RecyclerAdapter and binds one item into an inflated row.
 */
public interface IViewProvider<T> {

    int resLayout();

    void onBindView(View view, T data);
}
