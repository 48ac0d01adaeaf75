/*
 * A single-method callback; from and to are adapter positions.
 */
package jp.telbevo.reader.shelf.draghelper;

/**
 * Told once a drag has ended, with the row's first and last position, so the new order can be
 * saved.
 */
public interface IDropListener {
    void onDrop(int from, int to);
}
