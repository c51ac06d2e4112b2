/*
 * Connects ItemTouchHelper to an adapter that implements ItemTouchHelperAdapterInterface. A long
 * press starts a vertical drag, a horizontal swipe dismisses the item, and each move or swipe is
 * forwarded to the adapter. The class keeps no state beyond the adapter.
 */
package com.torberex.gma.core.android;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * An implementation of ItemTouchHelper.Callback that enables basic drag & drop and swipe-to-dismiss. Drag events
 * are automatically started by an item long-press.
 * <br/><br/>
 * Expects the <code>RecyclerView.Adapter</code> to react to {@link ItemTouchHelperAdapterInterface} callbacks.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapterInterface mAdapter;


    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapterInterface adapter) {
        Log.v("public SimpleItemTouchHelperCallback(adapter='", adapter, "')");
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Dragging is limited to up and down. START and END allow a swipe in either horizontal
        // direction and follow the layout direction.
        final int dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
        return makeMovementFlags(dragFlags, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mAdapter.onItemMove(recyclerView, source, target);
        // Returning true tells ItemTouchHelper the move was accepted, so onItemMove is expected to
        // have reordered the adapter's data.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Log.v("public void onSwiped(viewHolder='", viewHolder, "', direction='", direction, "')");

        mAdapter.onItemDismiss(viewHolder, direction);
    }
}
