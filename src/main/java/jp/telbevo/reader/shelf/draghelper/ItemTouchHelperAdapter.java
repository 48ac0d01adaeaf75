/*
 * Called by ItemTouchHelperCallback: onItemMove for each step over another row, and onDrop once
 * per finished drag.
 */
package jp.telbevo.reader.shelf.draghelper;

/**
 * The list adapter as the drag callback drives it: a row moved one step while dragging, and the
 * drag finished.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onDrop(int fromPosition, int toPosition);
}
