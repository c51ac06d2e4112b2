package com.torberex.gma.core.android;

import android.support.v7.widget.RecyclerView;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from ItemTouchHelper.Callback.
 */
public interface ItemTouchHelperAdapterInterface {

    /**
     * Called when an item has been dragged far enough to trigger.
     *
     * @param recyclerView The RecyclerView holding the items.
     * @param fromHolder The view holder of the moved item.
     * @param toHolder The view holder of the target item.
     */
    void onItemMove(RecyclerView recyclerView, RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder);

    /**
     * Called when an item has been dismissed
     *
     * @param viewHolder The view of the item.
     * @param direction The swipe direction.
     */
    void onItemDismiss(RecyclerView.ViewHolder viewHolder, int direction);
}
