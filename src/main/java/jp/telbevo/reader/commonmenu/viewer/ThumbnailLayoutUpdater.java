/*
 * Moves a list item's progress bar and status icon so that they fit the bounds reported for its
 * image.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.View;
import android.widget.RelativeLayout;

import app.display.Logger2;
import app.viewer.indicator.ThumbnailCallback;
import jp.telbevo.reader.shelf.thumbnail.OnNotifyImageUpdateListener;

public final class ThumbnailLayoutUpdater implements
        ViewerMarker,
        OnNotifyImageUpdateListener,
        ThumbnailCallback
{
    public final Object target;

    public ThumbnailLayoutUpdater(Object target) {
        this.target = target;
    }

    @Override
    public void notifyImageUpdate(View view, int left, int top, int right, int bottom) {
        Logger2.logTrace();
        // target must be an ItemViewHolder; any other object makes this cast throw
        // ClassCastException.
        final ItemViewHolder holder = (ItemViewHolder) this.target;
        final RelativeLayout.LayoutParams progress =
            (RelativeLayout.LayoutParams) holder.progressBar.getLayoutParams();
        // The bar is centred vertically on the image and spans its width: with top 100, bottom 300
        // and bar height 20, the middle is 200 and the top margin 200 - 10 = 190.
        final int halfheight = top + (bottom - top) / 2;
        final int progressHeight = progress.height / 2;
        progress.topMargin = halfheight - progressHeight;
        progress.leftMargin = left;
        progress.width = right - left;
        holder.progressBar.setLayoutParams(progress);

        final RelativeLayout.LayoutParams icon =
            (RelativeLayout.LayoutParams) holder.statusIcon.getLayoutParams();
        // The icon sits 4 px in from the image's bottom-right corner: with right 400 and icon
        // width 40, leftMargin is 400 - 40 - 4 = 356.
        icon.topMargin = bottom - icon.height - 4;
        icon.leftMargin = right - icon.width - 4;
        holder.statusIcon.setLayoutParams(icon);
    }
}
