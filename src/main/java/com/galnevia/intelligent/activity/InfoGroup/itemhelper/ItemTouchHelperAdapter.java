package com.galnevia.intelligent.activity.InfoGroup.itemhelper;

/**
 * An interface to notify an adapter that it should move or remove an item based on external events.
 * Notifying an adapter of these kinds of events is not the responsibility of the ItemTouchHelper.
 */

public interface ItemTouchHelperAdapter {
    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time
     * an item is shifted, and <em>not</em> at the end of a "drop" event.
     * <p>
     * Not responsible for notifying the adapter that the item has moved - Adapter should notify itself
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   Then end position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition);


    /**
     * Called from onSwiped with the swiped holder's adapter position. The adapter removes the item
     * and notifies itself.
     */
    void onItemDismiss(int position);
}
