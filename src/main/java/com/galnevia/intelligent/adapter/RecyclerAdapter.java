package com.galnevia.intelligent.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A RecyclerView adapter whose rows come from an IViewProvider. The list is kept by reference, so
 * callers refill it and call notifyDataSetChanged.
 */
public class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    private Context context;
    private List<T> list;
    private IViewProvider<T> mViewProvider;

    public RecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setmViewProvider(IViewProvider<T> mViewProvider) {
        this.mViewProvider = mViewProvider;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the RecyclerView as parent (not attached), so the row gets
        // RecyclerView.LayoutParams.
        View view = LayoutInflater.from(context).inflate(mViewProvider.resLayout(), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mViewProvider.onBindView(holder.itemView, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View view) {
            super(view);
        }
    }
}
