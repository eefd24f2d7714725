package com.galnevia.intelligent.activity.InfoGroup.itemhelper;

import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.galnevia.intelligent.comm.Constant;

/**
 * A simple callback that informs the adapter of any changes in item position.
 * It gives the ability to drag items up and down.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;

    /**
     * Receives a message with what = Constant.MSG_UPDATE_INFO each time an item's drag or swipe interaction ends.
     */
    private Handler mHandler;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter,Handler handler) {
        mAdapter = adapter;
        mHandler = handler;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * @param recyclerView
     * @param viewHolder
     * @return 设置拖拽和删除的方向
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Items are dragged only vertically. With no swipe direction set, swiping never starts,
        // even though isItemViewSwipeEnabled returns true.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0b0000;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * 当拖拽进行中回调的方法
     *
     * @param recyclerView
     * @param viewHolder
     * @param target
     * @return 是否可以拖拽
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

        // Holders of different view types are never swapped, so each kind of row keeps its own
        // position range.
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Runs on every step of a drag rather than once on drop, with both positions given in
        // adapter terms.
        mAdapter.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * 拖拽或者删除状态改变时回调的方法
     *
     * @param viewHolder
     * @param actionState 拖拽状态[ItemTouchHelper.ACTION_STATE_IDLE空闲][ItemTouchHelper.ACTION_STATE_SWIPE删除状态][ItemTouchHelper.ACTION_STATE_DRAG拖拽状态]
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

        //不设置成空闲状态
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //如果拖拽或删除状态发生变化，自动调用以ViewHolder为参数的方法
            ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
            // For the idle state the library passes a null holder, which is why the cast stays
            // inside the check. Every holder must implement ItemTouchHelperViewHolder.
            itemViewHolder.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        ItemTouchHelperViewHolder itemViewHolder = (ItemTouchHelperViewHolder) viewHolder;
        itemViewHolder.onItemClear();
        Message message = new Message();
        message.what = Constant.MSG_UPDATE_INFO;
        // Sent after every interaction, including a drag that ends where it started.
        mHandler.sendMessage(message);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                               RecyclerView.ViewHolder target) {
        return true;
    }
}
