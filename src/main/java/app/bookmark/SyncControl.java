/*
 * Process-wide singleton. setBook records the open book, and the first startSync or
 * requestReadingBook lazily builds both controllers, which persist until a different book is set.
 * Screens attach callbacks only once the controllers exist, then poll getStatus and getSavedData
 * to decide which dialog to show. They bracket the dialog with waitSync and recordResult, and
 * finally call clearSavedData. Callers must pass flag arrays of length three to startSync and
 * registerListener, since index 2 is always read.
 */
package app.bookmark;

import app.afterreading.ViewerBook;
import app.display.Logger2;

import android.content.Context;
import android.os.RemoteException;

import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.service.synchronization.IStoreService;

/**
 * The bookmark/marker sync hub of the open book: its BookmarkSyncController and
 * MarkerSyncController, the listeners the viewer and the bookmark screen attach to them, and the
 * status both screens read. Flag arrays are {bookmark, marker, automatic bookmark}.
 */
public final class SyncControl {
    /**
     * Created lazily by getInstance; only that method is synchronized, and the other members are
     * not guarded.
     */
    private static SyncControl instance;

    /**
     * Stays null until the first startSync or requestReadingBook after setBook; every reader
     * checks for null.
     */
    public BookmarkSyncController bookmarkSync;
    /**
     * Built only by startSync, so requestReadingBook alone leaves it null.
     */
    public MarkerSyncController markerSync;
    /** Set while the marker edit menu is open. */
    public boolean editBookmarkShown = false;
    /** Set while a sync dialog waits for the user's answer. */
    public boolean syncing = false;
    private Context context;
    /**
     * Compared by reference in setBook, so an equal but different object still counts as a new
     * book.
     */
    private ViewerBook book;

    public static synchronized SyncControl getInstance() {
        if (instance == null) {
            instance = new SyncControl();
        }
        return instance;
    }

    /** The viewer opened this book: its controllers are made on the next startSync. */
    public void setBook(Context context, ViewerBook book) {
        // A new book drops both controllers with their states and server data; reopening the same
        // object keeps a pending sync dialog's data.
        if (this.book != book) {
            this.bookmarkSync = null;
            this.markerSync = null;
            this.syncing = false;
        }
        this.context = context;
        this.book = book;
    }

    /** Asks the server for the selected syncs; targets[2] uploads the reading position. */
    public void startSync(boolean[] targets, ReadingBookModel position) {
        // Without a prior setBook nothing happens: no controllers are built and no request is
        // sent.
        if (book == null) {
            return;
        }
        if (bookmarkSync == null) {
            bookmarkSync = new BookmarkSyncController(context, book, true);
        }
        if (markerSync == null) {
            markerSync = new MarkerSyncController(book, true);
        }
        // Both inquiries go through the bookmark controller's service; if it is null, the
        // controllers exist, but nothing is sent and the reading position is not uploaded.
        IStoreService service = bookmarkSync.syncService.storeService;
        if (service == null) {
            return;
        }
        try {
            if (targets[0]) {
                bookmarkSync.registerListener();
                // Integer.parseInt throws NumberFormatException for a non-numeric id, and the
                // catch below handles only RemoteException.
                service.requestBookMarkInquiry(Integer.parseInt(bookmarkSync.titleId), Integer.parseInt(bookmarkSync.volumeNo),
                        bookmarkSync.formatType.getFormatType(), bookmarkSync.lastModified);
                // The state is set only after the request call returns, so a RemoteException
                // leaves it, and the marker request, untouched.
                bookmarkSync.changeState(0);
            }
            if (targets[1]) {
                service.requestMarkerInquiry(markerSync.titleId, markerSync.volumeNo, markerSync.formatType.getFormatType(), markerSync.lastModified);
                markerSync.changeState(0);
            }
        } catch (RemoteException e) {
            Logger2.error(e);
        }
        // Outside the try, so the position upload still runs after a failed inquiry.
        if (targets[2] && position != null) {
            bookmarkSync.setReadingBook(position);
        }
    }

    /** Asks the server for the book's reading position; listener gets the answer. */
    public void requestReadingBook(AutoBookmarkCallback listener) {
        if (book == null) {
            return;
        }
        if (bookmarkSync == null) {
            bookmarkSync = new BookmarkSyncController(context, book, true);
        }
        // The callback is set before the request, so an answer can't arrive without a listener;
        // this overwrites any callback registerListener attached.
        bookmarkSync.autoBookmarkCallback = listener;
        bookmarkSync.requestReadingBook();
    }

    /** Attaches listener (a BookmarkCallback, MarkerCallback or AutoBookmarkCallback) to the flagged controllers. */
    public void registerListener(Object listener, boolean[] targets) {
        // Each flag needs its controller to exist, so a listener registered before the first
        // startSync is silently dropped. An object implementing several callback types is attached
        // once per flag.
        if (targets[0] && bookmarkSync != null && listener instanceof BookmarkCallback) {
            bookmarkSync.callback = (BookmarkCallback) listener;
        }
        if (targets[1] && markerSync != null && listener instanceof MarkerCallback) {
            markerSync.callback = (MarkerCallback) listener;
        }
        if (targets[2] && bookmarkSync != null && listener instanceof AutoBookmarkCallback) {
            bookmarkSync.autoBookmarkCallback = (AutoBookmarkCallback) listener;
        }
    }

    /**
     * Index 1 is always read, while 0 and 2 are read only once a bookmark controller exists.
     */
    public void unregisterListeners(boolean[] targets) {
        if (bookmarkSync != null) {
            if (targets[0]) {
                bookmarkSync.callback = null;
            }
            if (targets[2]) {
                bookmarkSync.autoBookmarkCallback = null;
            }
        }
        if (targets[1] && markerSync != null) {
            markerSync.callback = null;
        }
    }

    /** The controllers' states {bookmark, marker}: 0 idle, 1 inquiring, 2 server data to answer, 3 syncing. */
    public int[] getRequestCodes() {
        // A missing controller reads as 0, the idle state.
        return new int[]{bookmarkSync != null ? bookmarkSync.state : 0, markerSync != null ? markerSync.state : 0};
    }

    /** The flagged results {bookmark, marker} kept while no listener was attached have been shown. */
    public void markHandled(boolean[] results) {
        // Only indexes 0 and 1 are read; each reset needs its controller, and the two controllers
        // use different reset values.
        if (results[0] && bookmarkSync != null) {
            bookmarkSync.pendingResult = 0;
        }
        if (results[1] && markerSync != null) {
            markerSync.pendingResult = 4;
        }
    }

    /**
     * 3 while an inquiry is out; else which server data waits for an answer: 0 both (dialog 22),
     * 1 markers (dialog 21), 2 the bookmark (dialog 11), -1 none.
     */
    public int getStatus() {
        int bookmarkState = bookmarkSync != null ? bookmarkSync.state : 0;
        int markerState = markerSync != null ? markerSync.state : 0;
        // Order matters: an inquiry in progress wins. For example, bookmark 2 with marker 1 gives
        // 3; bookmark 2 with marker 3 gives 2; marker 2 with bookmark 0 gives 1.
        if (bookmarkState == 1 || markerState == 1) {
            return 3;
        }
        if (bookmarkState == 2 && markerState == 2) {
            return 0;
        }
        if (markerState == 2) {
            return 1;
        }
        if (bookmarkState == 2) {
            return 2;
        }
        return -1;
    }

    /** The server data shown in the sync dialog: the bookmark's, else the markers'. */
    public String getSavedData() {
        // The markers' data is returned only while the bookmark's is null; neither present gives
        // null.
        if (bookmarkSync != null && bookmarkSync.syncedBookmarkData != null) {
            return bookmarkSync.syncedBookmarkData;
        }
        return markerSync != null ? markerSync.syncedMarkerData : null;
    }

    public void waitSync() {
        syncing = true;
    }

    /**
     * The user's answer to a sync dialog: 6/7/8 save, delete or keep the bookmark, 17/18/19 the
     * markers, 23/24/25 both.
     */
    public void recordResult(int result) {
        // The flag set by waitSync is cleared first, even for a code that matches no branch.
        syncing = false;
        if (bookmarkSync != null) {
            // Codes 23, 24 and 25 fall into both the bookmark and the marker chains. For example,
            // 24 removes the bookmark and deletes the markers.
            if (result == 6 || result == 23) {
                bookmarkSync.saveBookmark();
            } else if (result == 7 || result == 24) {
                bookmarkSync.removeBookmark();
            } else if (result == 8 || result == 25) {
                bookmarkSync.finishSync();
            }
        }
        if (markerSync != null) {
            if (result == 17 || result == 23) {
                markerSync.saveMarker();
            } else if (result == 18 || result == 24) {
                markerSync.deleteMarker();
            } else if ((result == 19 || result == 25) && markerSync.getNextState(8) != -1) {
                markerSync.changeState(8);
                markerSync.syncedMarkerData = null;
            }
        }
    }

    /** Drops the server data both controllers keep, once a sync dialog has taken it (getSavedData). */
    public void clearSavedData() {
        // Afterwards getSavedData returns null until a controller receives new server data.
        if (bookmarkSync != null) {
            bookmarkSync.syncedBookmarkData = null;
        }
        if (markerSync != null) {
            markerSync.syncedMarkerData = null;
        }
    }
}
