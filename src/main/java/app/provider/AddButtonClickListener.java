/*
 * The click inserts the bookmark model of the controller's activity. bookmarkEnabled turns true
 * only when that insert succeeds, and a BookmarkException is logged and swallowed.
 */
package app.provider;

import android.view.View;

import app.bookmark2.BookmarkMarkerController;
import app.bookmark2.PageLoader;
import app.display.Logger2;
import app.error.BookmarkException;
import app.storage.ReaderDatabase;

/**
 * The bookmark tab's add button: stores a bookmark at the page the viewer handed the bookmark
 * screen ("config_bookmark") and shows the list again.
 */
public final class AddButtonClickListener implements View.OnClickListener {
    public final BookmarkMarkerController controller;

    public AddButtonClickListener(BookmarkMarkerController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        try {
            // The controller's activity must be a PageLoader, or the cast throws a
            // ClassCastException, which is not caught here.
            ReaderDatabase.insertBookmark(((PageLoader) controller.activity).bookmarkModel);
            BookmarkMarkerController.bookmarkEnabled = true;
        } catch (BookmarkException e) {
            Logger2.error(e);
        }
        // The reload sits outside the try, so the list refreshes whether or not the insert worked.
        controller.reloadData(1);
    }
}
