/*
 * Runs in the background after a native-mode download dialog closes, updating stored book data for
 * the dialog's title and volume and then signalling the handler. The owner's titleId and volNo
 * must already be set, which onCreateDialog does.
 */
package app.dialog;

import android.os.Message;

import app.display.AppPaths;
import app.display.Logger2;

import app.error.DatabaseException;
import app.error.ServerException;

import app.storage.ActionMessageHandler;
import app.storage.BookDatabase;

import jp.telbevo.reader.model.BookTitleModel;

/**
 * 購入状態に応じて本棚データを更新するスレッドクラス
 */
public final class DownloadThread extends Thread {

    public final DownloadDialogFragment owner;
    public final ActionMessageHandler handler;

    public DownloadThread(DownloadDialogFragment owner, ActionMessageHandler handler) {
        super();
        this.owner = owner;
        this.handler = handler;
    }

    /**
     * スレッド実行時の処理
     */
    @Override
    public final void run() {
        DownloadDialogFragment owner = this.owner;
        // The message is obtained empty from the pool, so the handler learns only that the work
        // ended, not whether it succeeded.
        Message msg = Message.obtain();
        BookDatabase db = BookDatabase.getInstance();
        try {
            BookTitleModel model = db.queryBookTitle(owner.titleId, owner.volNo, 6, false);
            // Only a record with normal status is touched. Without a purchase date, the book files
            // are deleted and the shelf entry is updated; the free-reading entry is removed
            // whenever the status is normal.
            if (model.getStatus().equals(BookTitleModel.STATUS.STATUS_NORMAL)) {
                if (null == model.getPurchaseDate()) {
                    AppPaths.deleteBookFiles(model, owner.getContext());
                    db.updateShelfData(model.getContentsID());
                }
                db.deleteFreeReading(owner.titleId, owner.volNo);
            }
        } catch (DatabaseException | ServerException e) {
            // Database and server errors are logged, not rethrown, so the message below is still
            // sent even when the update failed.
            Logger2.error(e);
        }

        this.handler.sendMessage(msg);
    }
}
