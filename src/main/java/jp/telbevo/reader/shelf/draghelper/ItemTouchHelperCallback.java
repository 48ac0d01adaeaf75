/*
 * Drives long-press reordering of a RecyclerView through ItemTouchHelper and boils a drag down to
 * one drop event. onMove records the position the drag started from on its first step only, along
 * with the latest target. clearView, called when the row is released, reports that pair to the
 * adapter and resets both fields to NO_POSITION for the next drag. Rows that implement
 * ItemTouchHelperViewHolder are told when they are picked up and when they are released.
 */
package jp.telbevo.reader.shelf.draghelper;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag of list rows, up and down only, no swipe. Each step is handed to the adapter;
 * when the row is let go the adapter hears the drag's first and last position. Dragging can be
 * turned off (while the list is filtered).
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ItemTouchHelperAdapter mAdapter;
    private boolean mEnableDragView = true;
    /**
     * NO_POSITION means no drag is in progress; onMove sets these during a drag and clearView
     * resets them.
     */
    private int mFromPosition = RecyclerView.NO_POSITION;
    private int mToPosition = RecyclerView.NO_POSITION;

    public ItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    public void setEnableDragView(boolean enable) {
        mEnableDragView = enable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mEnableDragView;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Example: a row dragged from 2 past 3 to 4 gives onMove calls 2→3 and then 3→4, so
        // mFromPosition stays 2 and mToPosition ends at 4.
        if (mFromPosition == RecyclerView.NO_POSITION) {
            mFromPosition = source.getAdapterPosition();
        }
        mToPosition = target.getAdapterPosition();
        // The return value tells ItemTouchHelper whether the adapter accepted this step.
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release ItemTouchHelper reports the idle state with a null holder, so only a real
        // pick-up is passed on here; release is handled in clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        // No drop is sent for a drag that ended where it began or never moved. For example, 2→3
        // and back to 2 gives from 2 and to 2.
        if (mFromPosition != RecyclerView.NO_POSITION && mFromPosition != mToPosition) {
            mAdapter.onDrop(mFromPosition, mToPosition);
        }
        mFromPosition = RecyclerView.NO_POSITION;
        mToPosition = RecyclerView.NO_POSITION;
    }
}
