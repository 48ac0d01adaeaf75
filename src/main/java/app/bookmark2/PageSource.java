/*
 * One listener instance can serve every tab button, because the tab comes from the clicked view's
 * tag.
 */
package app.bookmark2;

import android.view.View;

/**
 * Click listener of the bookmark screen's tab buttons: selects the tab the button is tagged with.
 */
public final class PageSource implements View.OnClickListener {
    public final BookmarkMarkerController controller;

    public PageSource(BookmarkMarkerController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // A tag that is not a Tab throws ClassCastException; a null tag reaches selectTab as null.
        controller.selectTab((BookmarkMarkerController.Tab) view.getTag());
    }
}
