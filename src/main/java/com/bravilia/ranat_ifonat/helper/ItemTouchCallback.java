package com.bravilia.ranat_ifonat.helper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag to reorder is handled here; each move is passed on to an ItemTouchListener.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener) {
        this.listener = listener;
    }

    // to handle swipe => even list item => method onItemDismiss()
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemDismiss(direction, viewHolder.getAdapterPosition());
    }

    // allow item swipe, true by default
    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is off even though getMovementFlags lists directions for it, so onSwiped does
        // not run.
        return false;
    }

    // to handle drag => swap items in adapter to rearrange them => use it in the method onItemMove()
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move has already been applied, so the listener
        // must change its data before this returns.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    // choose in which directions drag and swipe are possible
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    // receive long presses of the list item at the specified position and start the drag
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Implemented by the adapter that owns the list being reordered.
     */
    public interface ItemTouchListener {
        void onItemDismiss(int direction, int position);

        void onItemMove(int viewHolderPos, int targetViewHolderPos);
    }
}
