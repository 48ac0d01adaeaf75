/*
 * Receives the downloader service's per-book events through the Binder callback stub and forwards
 * them to the DownloadListener stored under that bookKey in DownloadManager.listeners, taking the
 * shelf target from the matching DownloadItem in DownloadManager.entries. All state lives in
 * DownloadManager's static maps, queue and shelfCount, so these handlers change the same
 * bookkeeping as DownloadManager's own methods. When a shelf download completes or fails, its
 * entry is dropped and the one shelf slot passes to the head of the queue, which is started
 * through the service when it is connected. stopServiceIfIdle then stops the foreground service
 * once nothing runs or waits.
 */
package app.storage;

import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

import app.display.AppLogger;
import app.display.Logger2;
import app.error.DatabaseException;
import app.error.DownloadException;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.service.common.FailureReason;
import jp.telbevo.reader.service.download.IContentsDownloaderCallback;
import jp.telbevo.reader.service.download.IContentsDownloaderService;
import jp.telbevo.reader.shelf.ShelfUtil;

public final class DownloadCallback extends IContentsDownloaderCallback.Stub {
    /**
     * Stops the foreground service only when both the running entries and the waiting queue are
     * empty; on API levels below 35, or with no connected service, it does nothing. Example: no
     * entries but one queued item gives queueEmpty false, so the service keeps running.
     */
    public static void stopServiceIfIdle() throws RemoteException {
        if (Build.VERSION.SDK_INT < 35 || DownloadManager.service == null) return;
        boolean queueEmpty = DownloadManager.queue == null || DownloadManager.queue.isEmpty();
        boolean entriesEmpty = DownloadManager.entries == null || DownloadManager.entries.isEmpty();
        if (queueEmpty && entriesEmpty) {
            AppLogger.debug("stop Foreground");
            DownloadManager.service.stopDownloadService();
        }
    }

    /**
     * Restarts a shelf download the service asks to resume, returning 0 once the request is passed
     * back to the service and 1 otherwise: no listener for the key, no entry, a non-shelf source,
     * or no connected service. The progress argument is not used; the item's own progress field,
     * which holds the shelf id given to DownloadManager.startDownload, is sent instead.
     */
    @Override
    public final int restarted(String bookKey, int progress) throws RemoteException {
        HashMap map = DownloadManager.listeners;
        DownloadItem currentItem;
        if (map != null && (DownloadListener) map.get(bookKey) != null && (currentItem = (DownloadItem) DownloadManager.entries.get(bookKey)) != null && currentItem.source == DownloadSource.SHELF) {
            // This clear call runs before the service check, so it happens even when the method
            // then returns 1.
            BookFileHelper.getInstance(DownloadManager.instance.context).clearEnvironmentUdtByBookshelf(bookKey);
            {
                BookTitleModel model = BookDatabase.getInstance().getBookTitle(currentItem.bookKey);
                if (DownloadManager.service != null) {
                    // The partial file is looked up by URL prefix: a URL under the external
                    // downloads directory resumes from the external temp file, any other URL from
                    // the internal one.
                    boolean externalPath = currentItem.url.startsWith(BookFileHelper.getExternalDownloadsDir(true).getPath());
                    long resumeOffset;
                    boolean hasSpace;
                    // The temp file's current size is both the resume offset sent to the service
                    // and, together with the book's full size, the input to the storage check
                    // whose result is sent as hasSpace.
                    if (externalPath) {
                        resumeOffset = BookFileHelper.getInstance(DownloadManager.instance.context).getExternalTmpFileSize(model);
                        hasSpace = ShelfUtil.enableToSaveToExternalPath(model.getSize(), resumeOffset);
                    } else {
                        resumeOffset = BookFileHelper.getInstance(DownloadManager.instance.context).getInternalTmpFileSize(model);
                        hasSpace = ShelfUtil.enableToSaveToInternalPath(model.getSize(), resumeOffset);
                    }
                    DownloadManager.service.startDownload(currentItem.bookKey, currentItem.fileName, currentItem.url, currentItem.progress, hasSpace, resumeOffset);
                    return 0;
                }
            }
        }
        return 1;
    }

    /**
     * Tells the listener a download began, passing the entry's shelf target; nothing happens
     * unless both a listener and an entry exist for the key.
     */
    @Override
    public final void started(String bookKey, int progress) {
        DownloadListener listener;
        HashMap map = DownloadManager.listeners;
        if (map != null && (listener = (DownloadListener) map.get(bookKey)) != null) {
            DownloadItem currentItem = (DownloadItem) DownloadManager.entries.get(bookKey);
            if (currentItem != null) {
                listener.beginDownload(bookKey, currentItem.target, progress);
            }
        }
    }

    /**
     * Reports a failure to the listener, then drops the book's entry through removeDownload, which
     * for a shelf item releases the slot and starts the next queued book. Nothing happens at all
     * when no listener is registered for the key.
     */
    @Override
    public final void failed(String bookKey, FailureReason reason) throws RemoteException {
        Logger2.warn();
        DownloadListener listener = (DownloadListener) DownloadManager.listeners.get(bookKey);
        if (listener != null) {
            DownloadItem currentItem = (DownloadItem) DownloadManager.entries.get(bookKey);
            if (currentItem != null) {
                listener.failedDownload(bookKey, reason);
            }
            // For reason code 4 the whole waiting queue is abandoned: each queued item is removed
            // and the status it had when queued is written back to the database, so removeDownload
            // below finds nothing to start. Walking from the last index down keeps each removal
            // from shifting the indices still to visit.
            if (reason.getReason() == 4) {
                for (int i = DownloadManager.queue.size() - 1; i >= 0; i--) {
                    currentItem = (DownloadItem) DownloadManager.queue.get(i);
                    String key = currentItem.bookKey;
                    BookTitleModel.STATUS status = currentItem.status;
                    DownloadManager.queue.remove(i);
                    try {
                        BookDatabase.getInstance().updateDownloadStatus(key, status);
                    } catch (DatabaseException e) {
                        Logger2.logException(e);
                    }
                }
                stopServiceIfIdle();
                if (DownloadManager.instance != null) {
                    // Publishes the emptied queue to the repository of downloading ids; skipped
                    // while no DownloadManager instance exists.
                    DownloadManager.updateDownloadingIds();
                }
                // The listener is asked to redraw the shelf after the bulk removal.
                listener.postRefreshShelf();
            }
            // As in completed(), the entry is dropped and a shelf slot handed on; the part file
            // stays, so the book's resumable row downloads again.
            try {
                DownloadManager.instance.removeDownload(bookKey, (DownloadItem) DownloadManager.entries.get(bookKey));
            } catch (DownloadException e) {
                Logger2.logException(e);
            }
        }
    }

    /**
     * Forwards each progress report with the entry's shelf target added; reports for keys lacking
     * either a listener or an entry are dropped.
     */
    @Override
    public final void inProgress(String bookKey, long current, int total) {
        DownloadListener listener;
        HashMap map = DownloadManager.listeners;
        if (map != null && (listener = (DownloadListener) map.get(bookKey)) != null) {
            Logger2.verbose();
            DownloadItem currentItem = (DownloadItem) DownloadManager.entries.get(bookKey);
            if (currentItem != null) {
                listener.progressDownload(bookKey, current, currentItem.target, total);
            }
        }
    }

    /**
     * Ends a download: the listener gets the end event with the entry's target and stored error
     * message, the entry is removed, and for a shelf download the slot is handed on. Example: with
     * one shelf download running and two queued, the head item is polled and started while
     * shelfCount stays 1; with an empty queue shelfCount falls from 1 to 0. The idle check runs
     * whenever a listener is found, even if no entry matched.
     */
    @Override
    public final void completed(String bookKey, int method) throws RemoteException {
        HashMap map = DownloadManager.listeners;
        if (map != null) {
            DownloadListener listeners = (DownloadListener) map.get(bookKey);
            if (listeners != null) {
                DownloadItem endItem = (DownloadItem) DownloadManager.entries.get(bookKey);
                if (endItem != null) {
                    listeners.endDownload(bookKey, endItem.target, method, endItem.errorMessage);
                    // Removing the entry before the queue is handled takes the finished book out
                    // of the saved id list and the published id set.
                    DownloadManager.removeEntry(bookKey);
                    if (endItem.source == DownloadSource.SHELF) {
                        ResourceBundle resources = DownloadManager.resources;
                        LinkedList queue = DownloadManager.queue;
                        if (queue.size() > 0) {
                            // start the next queued shelf download
                            DownloadItem nextItem = (DownloadItem) queue.poll();
                            if (DownloadManager.instance != null) {
                                // Until putEntry below runs, the polled book is in neither entries
                                // nor the queue, so this published id set briefly leaves it out.
                                DownloadManager.updateDownloadingIds();
                            }

                            try {
                                Intent downloadIntent = new Intent(IContentsDownloaderService.class.getName());
                                downloadIntent.setPackage(DownloadManager.instance.context.getPackageName());
                                // The next item starts only if the service is already connected.
                                // Otherwise it goes back to the head of the queue and the shelf
                                // slot is released.
                                if (DownloadManager.service != null && DownloadManager.instance.context.bindService(downloadIntent, DownloadManager.serviceConnection, 1)) {
                                    String pBookKey = nextItem.bookKey;
                                    // shelfCount is not changed here: the new item simply becomes
                                    // the running shelf entry, and putEntry saves its key before
                                    // the service is called.
                                    DownloadManager.putEntry(pBookKey, nextItem);
                                    BookFileHelper.getInstance(DownloadManager.instance.context).clearEnvironmentUdtByBookshelf(pBookKey);
                                    BookTitleModel book = BookDatabase.getInstance().getBookTitle(pBookKey);
                                    long pBookSize = 0L;
                                    boolean enableToSaveToPath = false;
                                    // Same directory choice and resume offset rule as in
                                    // restarted().
                                    if (nextItem.url.startsWith(BookFileHelper.getExternalDownloadsDir(true).getPath())) {
                                        pBookSize = BookFileHelper.getInstance(DownloadManager.instance.context).getExternalTmpFileSize(book);
                                        enableToSaveToPath = ShelfUtil.enableToSaveToExternalPath(book.getSize(), pBookSize);
                                    } else {
                                        pBookSize = BookFileHelper.getInstance(DownloadManager.instance.context).getInternalTmpFileSize(book);
                                        enableToSaveToPath = ShelfUtil.enableToSaveToInternalPath(book.getSize(), pBookSize);
                                    }

                                    DownloadManager.service.startDownload(nextItem.bookKey, nextItem.fileName, nextItem.url, nextItem.progress, enableToSaveToPath, pBookSize);
                                    queue.size();
                                    Logger2.debug();
                                } else {
                                    queue.addFirst(nextItem);
                                    // With shelfCount back to 0, the next shelf request through
                                    // DownloadManager.startDownload runs directly instead of
                                    // waiting behind this item.
                                    if (DownloadManager.shelfCount > 0) {
                                        DownloadManager.shelfCount--;
                                    }
                                    DownloadManager.updateDownloadingIds();
                                }
                            } catch (RemoteException e) {
                                // On a remote error the polled item is not put back, so it leaves
                                // the queue; the slot is released and any entry putEntry already
                                // made for it is removed.
                                String mediaKey = nextItem.bookKey;
                                Logger2.warn();
                                if (DownloadManager.shelfCount > 0) {
                                    DownloadManager.shelfCount--;
                                }

                                DownloadManager.removeEntry(nextItem.bookKey);
                            }
                        } else {
                            // No queued item follows, so the finished download's slot is released;
                            // the guard keeps shelfCount from dropping below 0.
                            if (DownloadManager.shelfCount > 0) {
                                DownloadManager.shelfCount--;
                            }
                        }
                        Logger2.debug();
                    }
                }

                stopServiceIfIdle();
            }
        }
    }
}
