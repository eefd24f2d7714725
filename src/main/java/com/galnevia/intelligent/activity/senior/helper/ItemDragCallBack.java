/*
 * Drives up/down long-press dragging of SyncGroupInfoAdapter rows for an ItemTouchHelper, with
 * swiping turned off. When a drag starts, onSelectedChanged stores the dragged holder and hides
 * its header, number, MAC and signal views. Each onMove step asks the adapter to reorder its shown
 * list. clearView then makes those views visible again on the stored holder and rebinds every row.
 * The holder field is shared between the start and the end of a drag, so clearView depends on
 * onSelectedChanged having stored a holder first; setIsDrag turns long-press dragging on or off.
 */
package com.galnevia.intelligent.activity.senior.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

public class ItemDragCallBack extends ItemTouchHelper.Callback{

    private SyncGroupInfoAdapter adapter;
    private boolean isDrag = true;
    /**
     * Set when a drag starts and read by clearView when it ends; it keeps the last dragged holder
     * after the drag finishes.
     */
    SyncGroupInfoAdapter.MyViewHolder holder = null;

    public ItemDragCallBack(SyncGroupInfoAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //拖拽方向为上下，0表示不支持滑动
        int dragFlag =  ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlag = 0;
        return makeMovementFlags(dragFlag,swipeFlag);
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
    }

    @Override
    public RecyclerView.ViewHolder chooseDropTarget(@NonNull RecyclerView.ViewHolder selected, @NonNull List<RecyclerView.ViewHolder> dropTargets, int curX, int curY) {
        return super.chooseDropTarget(selected, dropTargets, curX, curY);
    }

    //拖拽的时候调用
    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (viewHolder != null){
            // The cast assumes this callback is attached only to a RecyclerView whose holders come
            // from SyncGroupInfoAdapter.
            holder = (SyncGroupInfoAdapter.MyViewHolder) viewHolder;
            holder.deviceHeader.setVisibility(View.GONE);
            holder.deviceNo.setVisibility(View.GONE);
            holder.deviceMac.setVisibility(View.GONE);
            holder.textSignal.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder target) {
        //当前被拖拽的item位置
        int fromPos = fromViewHolder.getAdapterPosition();
        //目标Item的位置
        int toPos = target.getAdapterPosition();
        //进行两个item的数据交换
        adapter.itemMove(fromPos,toPos);
        // Returning true tells ItemTouchHelper that the move was applied, so it keeps tracking the
        // item at its new position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public boolean isLongPressDragEnabled() {
        // Long-press drag follows isDrag, which starts as true and is changed through setIsDrag.
        return isDrag;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        holder.deviceHeader.setVisibility(View.VISIBLE);
        holder.deviceNo.setVisibility(View.VISIBLE);
        holder.deviceMac.setVisibility(View.VISIBLE);
        holder.textSignal.setVisibility(View.VISIBLE);
        // itemMove only calls notifyItemMoved, which does not rebind rows, so the position+1 row
        // numbers would stay stale after a drag without this full rebind.
        adapter.notifyDataSetChanged();
    }

    /**
     * 多拖拽
     * @param current current
     * @param target target
     * @return bool
     */
    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,RecyclerView.ViewHolder target) {
        // Any row can be dropped over, so a drag may pass over every position in the list.
        return true;
    }

    /**
     * Takes effect through isLongPressDragEnabled, which ItemTouchHelper checks when a long press
     * starts a drag.
     */
    public void setIsDrag(boolean isDrag){
        this.isDrag = isDrag;
    }

}
