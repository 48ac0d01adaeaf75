/*
 * Polls a SyncControl status on a background thread. When the status is 1 or 2, it copies its
 * bookmark data and model into the BookmarkDialogHelper and sends its own return code through the
 * helper's handler.
 */
package app.bookmark;

import jp.telbevo.reader.model.ReadingBookModel;

public final class BookmarkPollingThread extends Thread {
    public final String data;
    public final ReadingBookModel bookmarkModel;
    public final SyncControl statusSource;
    public final int returnCode;
    public final BookmarkDialogHelper owner;

    public BookmarkPollingThread(BookmarkDialogHelper owner, SyncControl statusSource, String data, ReadingBookModel bookmarkModel, int returnCode) {
        this.owner = owner;
        this.statusSource = statusSource;
        this.data = data;
        this.bookmarkModel = bookmarkModel;
        this.returnCode = returnCode;
    }

    @Override
    public final void run() {
        // Checks up to 20 times, 200 ms apart, for about four seconds in total. An interrupted
        // sleep is only logged and polling goes on. Status -1 or 0 stops without sending. Status 3
        // or any other value keeps waiting. If all 20 checks pass without 1 or 2, nothing is sent.
        for (int count = 0; count < 20; count++) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int status = this.statusSource.getStatus();
            if (status == -1) {
                break;
            } else if (status != 3) {
                if (status == 1) {
                    this.owner.returnCode = 11;
                    this.owner.pageModel = this.bookmarkModel;
                    this.owner.data = this.data;
                    BookmarkDialogHelper.sendResult(this.owner, this.returnCode);
                    return;
                } else if (status == 2) {
                    this.owner.returnCode = 11;
                    this.owner.pageModel = this.bookmarkModel;
                    this.owner.data = this.data;
                    BookmarkDialogHelper.sendResult(this.owner, this.returnCode);
                    return;
                } else if (status == 0) {
                    return;
                }
            }
        }
    }
}
