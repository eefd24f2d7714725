package com.galnevia.intelligent.adapter;

import android.content.Context;
import android.view.View;

/**
 * Builds the row of a SpAdapter for one item, reusing convertView when it is not null.
 */
public interface ISpView<T> {

    View getView(Context context, T data, View convertView);
}
