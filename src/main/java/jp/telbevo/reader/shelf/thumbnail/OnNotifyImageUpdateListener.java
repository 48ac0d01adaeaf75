/*
 * Declares a callback that hands over a view together with its left and top position, visibility
 * and alpha.
 */
package jp.telbevo.reader.shelf.thumbnail;

import android.view.View;

public interface OnNotifyImageUpdateListener {
    public void notifyImageUpdate(View view, int left, int top, int visibility, int alpha);
}
