/*
 * Titles are handled in list order, each inside its own try, so an exception for one title is
 * logged and the loop moves on to the next.
 */
package app.storage;

import java.util.ArrayList;

import app.display.Logger2;

/**
 * Runs on BookDatabase's executor after removeShelfItemsAsync: removes each title's volume
 * record, and with delContents its files first.
 */
public final class ShelfRemoveTask implements Runnable {
    public final int mode;
    public final BookDatabase host;
    public final ArrayList titles;
    public final boolean delContents;

    public ShelfRemoveTask(int mode, BookDatabase host, ArrayList titles, boolean delContents) {
        this.mode = mode;
        this.host = host;
        this.titles = titles;
        this.delContents = delContents;
    }

    @Override
    public final void run() {
        for (Object object : titles) {
            // Every element must be a ShelfBookTitle or null: this cast sits outside the try, so
            // any other type ends the whole run.
            ShelfBookTitle title = (ShelfBookTitle) object;
            if (title == null) {
                continue;
            }
            try {
                if (delContents) {
                    // If deleteBook throws, the record removal for that title is skipped too.
                    host.deleteBook(title.getContentsID(), null);
                }
                host.removeContentsVolume(title.getContentsID(), null);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }
}
