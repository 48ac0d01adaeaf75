/*
 * Keeps one book's bookmark synchronization with the store service. It sends requests through
 * BookApi and is updated by the BookmarkListener it registers. A state machine with states 0 to 3
 * tracks the sync exchange, and every move goes through changeState's table, so a request made in
 * the wrong state is still sent but its state change is refused and logged. Separately,
 * requestReadingBook records the local revision, the listener compares it with the server's, and
 * isCurrentPosition decides whether the viewer already shows the returned position.
 */
package app.bookmark;

import app.afterreading.ViewerBook;
import app.display.Logger2;
import app.error.BookmarkException;
import app.format.EbookFormat;
import app.storage.ReaderModel;
import app.storage.BookApi;
import app.storage.ReaderDatabase;

import android.content.Context;
import android.os.RemoteException;

import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.service.synchronization.IStoreService;

public final class BookmarkSyncController {
    public String titleId = "";
    public ViewerBook bookInfo;
    public String volumeNo = "";
    public final EbookFormat formatType;
    public BookApi syncService = null;
    public boolean active = false;
    public BookmarkCallback callback = null;
    public AutoBookmarkCallback autoBookmarkCallback = null;
    /**
     * Highest revision known: first read from the local database, then raised by newer server
     * replies in BookmarkListener.
     */
    public int revision = 0;
    public String bookmarkData = null;
    public ReadingBookModel bookmarkModel = null;
    public String syncedBookmarkData = null;
    public boolean requesting = false;
    public boolean pending = false;
    public boolean listenerRegistered = false;
    public int pendingResult = 0;
    public int state = 0;
    public long lastModified = 0;
    public final BookmarkListener storeListener;

    public BookmarkSyncController(Context context, ViewerBook activeBook, boolean active) {
        int revision = 0;
        this.storeListener = new BookmarkListener(this);
        this.titleId = activeBook.getTitleID();
        // An empty volume number is stored as "0" so the Integer.valueOf calls in the request
        // methods can parse it.
        if (activeBook.getVolNo().equals("")) {
            this.volumeNo = "0";
        } else {
            this.volumeNo = activeBook.getVolNo();
        }
        this.formatType = activeBook.getDownloadFileFormatType();
        if (activeBook.getDownloadFileLastModified() != null) {
            this.lastModified = activeBook.getDownloadFileLastModified().longValue();
        }
        this.bookInfo = activeBook;
        ReaderDatabase.getInstance().context = context;
        // A BookmarkException leaves the starting revision at 0, so any server revision above 0
        // counts as newer.
        try {
            revision = ReaderDatabase.getReadingBook(activeBook.getTitleID(), activeBook.getVolNo()).getRevision();
        } catch (BookmarkException e) {
            Logger2.warn();
        }
        new ReaderModel();
        this.revision = revision;
        this.syncService = BookApi.getInstance();
        registerListener();
        this.active = active;
    }

    public final void requestReadingBook() {
        // Does nothing while inactive. registerListener does nothing while the service is missing
        // or already registered, so calling it again here covers a service that was not yet
        // connected at construction.
        if (this.active) {
            registerListener();
            int revision = 0;
            try {
                revision = ReaderDatabase.getInstance().getReadingBook(this.titleId, this.volumeNo).getRevision();
            } catch (BookmarkException e) {
                Logger2.warn();
            }
            // The revision is re-read on each request, so the server is compared with what is
            // stored locally at that moment.
            this.revision = revision;
            int titleNo = Integer.valueOf(this.titleId).intValue();
            int volNo = Integer.valueOf(this.volumeNo).intValue();
            BookApi api = this.syncService;
            try {
                IStoreService service = api.storeService;
                if (service == null) {
                    // Without a service, or when the call throws, requesting stays false. It is
                    // set only after the request went out, and the listener's endGetReadingBook or
                    // failedGetReadingBook clears it.
                    return;
                }
                service.requestGetReadingBook(titleNo, volNo, this.formatType.getFormatType(), this.lastModified);
            } catch (RemoteException e2) {
                Logger2.error(e2);
                return;
            }
            this.requesting = true;
        }
    }

    public final boolean isCurrentPosition(ReadingBookModel otherPosition) {
        if (this.bookmarkModel == null || otherPosition == null) {
            return false;
        }
        // XMDF formats compare offset and flow id. EPUB_FIX with tapToTurn and brightness 2, and
        // EPUB_OMF_COMIC with brightness 2, also accept a local page one below the server page, as
        // long as the local page is not 0. Example: local page 10 matches server page 10 or 11 but
        // not 12; local page 0 must match exactly.
        switch (bookInfo.viewerOptions.bookFormat) {
            case XMDF_TEXT:
            case XMDF_COMIC:
                if (otherPosition.getOffset() != this.bookmarkModel.getOffset() || otherPosition.getFlowId() != this.bookmarkModel.getFlowId()) {
                    return false;
                }
                break;
            case EPUB_FIX:
                if (otherPosition.getNowpage() != 0 && bookInfo.viewerOptions.tapToTurn && bookInfo.viewerOptions.brightness == 2) {
                    if (otherPosition.getNowpage() != this.bookmarkModel.getNowpage() && otherPosition.getNowpage() + 1 != this.bookmarkModel.getNowpage()) {
                        return false;
                    }
                } else if (otherPosition.getNowpage() != this.bookmarkModel.getNowpage()) {
                    return false;
                }
                break;
            case EPUB_OMF_COMIC:
                if (otherPosition.getNowpage() != 0 && bookInfo.viewerOptions.brightness == 2) {
                    if (otherPosition.getNowpage() != this.bookmarkModel.getNowpage() && otherPosition.getNowpage() + 1 != this.bookmarkModel.getNowpage()) {
                        return false;
                    }
                } else if (otherPosition.getNowpage() != this.bookmarkModel.getNowpage()) {
                    return false;
                }
                break;
            default:
                if (otherPosition.getNowpage() != this.bookmarkModel.getNowpage()) {
                    return false;
                }
                break;
        }
        return true;
    }

    public final void finishSync() {
        // Looks up row 8 for the current state, the same test changeState(8) makes. Only state 2
        // moves to 0 and drops the synced data; in any other state nothing changes and a warning
        // is logged.
        int _nextStatus = (new int[][]{{1, -1, 1, -1}, {-1, 0, -1, -1}, {-1, 3, -1, -1}, {-1, 3, -1, -1}, {-1, 2, -1, -1},
                {-1, 0, -1, -1}, {-1, -1, 3, -1}, {-1, -1, 3, -1}, {-1, -1, 0, -1}, {-1, -1, -1, 0}, {-1, -1, -1, 0}})[8][this.state];
        if (_nextStatus != -1) {
            changeState(8);
            this.syncedBookmarkData = null;
            return;
        }
        Logger2.warn();
    }

    public final void registerListener() {
        IStoreService service = this.syncService.storeService;
        if (service != null && !this.listenerRegistered) {
            try {
                service.registerStoreBookMarkListener(this.storeListener);
            } catch (RemoteException e) {
                Logger2.error(e);
            }
            // The flag is set even when registration throws, so later calls do not try again. It
            // stays false only while the service is missing.
            this.listenerRegistered = true;
        }
    }

    public final void setReadingBook(ReadingBookModel position) {
        // Sends the position only when it differs from the last server model. A missing service
        // skips the send without logging.
        if (this.active && !isCurrentPosition(position)) {
            BookApi api = this.syncService;
            try {
                IStoreService service = api.storeService;
                if (service != null) {
                    service.requestSetReadingBook(position, this.formatType.getFormatType(), this.lastModified);
                    return;
                }
            } catch (RemoteException e) {
                Logger2.error(e);
            }
        }
    }

    public final void changeState(int action) {
        // rows are actions, columns are current states; -1 marks a transition that is not allowed
        int newstate = (new int[][]{{1, -1, 1, -1}, {-1, 0, -1, -1}, {-1, 3, -1, -1}, {-1, 3, -1, -1}, {-1, 2, -1, -1},
                {-1, 0, -1, -1}, {-1, -1, 3, -1}, {-1, -1, 3, -1}, {-1, -1, 0, -1}, {-1, -1, -1, 0}, {-1, -1, -1, 0}})[action][this.state];
        // Example: in state 1, action 4 gives 2, while action 6 gives -1 and the state stays.
        // Actions must be 0 to 10 and the state 0 to 3, or the lookup throws.
        if (newstate != -1) {
            this.state = newstate;
            Logger2.debug();
            return;
        }
        Logger2.warn();
    }

    public final void saveBookmark() {
        // The request goes out before the state check, so it is sent even when action 6 is refused
        // outside state 2. A later success moves state 3 to 0 through action 9.
        this.syncService.requestSyncBookMark(1, Integer.valueOf(this.titleId), Integer.valueOf(this.volumeNo), this.formatType, this.lastModified);
        changeState(6);
        this.syncedBookmarkData = null;
    }

    public final void removeBookmark() {
        // Works like saveBookmark, with request type 2 and action 7, which is also allowed only
        // from state 2.
        this.syncService.requestSyncBookMark(2, Integer.valueOf(this.titleId), Integer.valueOf(this.volumeNo), this.formatType, this.lastModified);
        changeState(7);
        this.syncedBookmarkData = null;
    }
}
