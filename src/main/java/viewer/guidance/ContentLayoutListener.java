/*
 * Recomputes the dialog's offset on layout passes of the content view, acting only when its height
 * changes.
 */
package viewer.guidance;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Follows the height of the viewer's content view under the after-reading dialog. When the content
 * becomes shorter than its first height (a keyboard or a bar takes room), the dialog is moved up
 * by the difference; back at full height it is centred again.
 */
public final class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AfterReadingDialog owner;
    public final View contentView;
    public int fullHeight;
    public int lastHeight;

    public ContentLayoutListener(AfterReadingDialog owner, View contentView) {
        this.owner = owner;
        this.contentView = contentView;
    }

    @Override
    public final void onGlobalLayout() {
        int height = contentView.getHeight();
        // Unchanged heights are skipped, and since lastHeight starts at 0, a first height of 0 is
        // skipped too.
        if (height == lastHeight) {
            return;
        }
        lastHeight = height;
        // The largest height seen is the reference: 1800 gives offset 0, then 1200 gives 600 and
        // true, and 1800 again gives 0 and false.
        fullHeight = Math.max(fullHeight, height);
        int offset = fullHeight - height;
        owner.updateLayout(offset, offset > 0);
    }
}
