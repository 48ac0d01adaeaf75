/*
 * Coordinates downloads run by a bound downloader service, keeping its bookkeeping in static
 * fields shared with DownloadCallback and DownloadServiceConnection: entries maps running book
 * keys to their DownloadItem, queue holds shelf requests waiting for the single shelf slot counted
 * by shelfCount, and listeners holds per-book listeners. start must run first; it binds the
 * service and sets the started flag the instance methods check. Running keys are also saved in
 * preferences as dl_contents_id_<n> values, read back by resumeDownloading, and
 * updateDownloadingIds pushes the running and queued keys together to the download repository.
 */
package app.storage;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.display.CursorReader;
import app.display.Logger2;
import app.error.DatabaseException;
import app.error.DownloadException;
import app.error.ServiceException;
import app.prefs.ShelfStorage;
import domain.DownloadRepositoryContractAlt;
import org.koin.java.KoinJavaComponent;
import app.helper.PreferenceEditor;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.service.download.IContentsDownloaderService;
import jp.telbevo.reader.shelf.BSFragmentActivity;
import jp.telbevo.reader.shelf.ShelfUtil;

/**
 * Download manager using download service.
 * This class has 2 responsibilities
 *  1) double download control
 *  2) download request queueing
 */
public final class DownloadManager extends ManagerBase {
    /** Download state array */
    public static final String[][] downloadStates = new String[3][3];
    /** Download state column */
    public static final int stateColumn = 1;
    /** File path column */
    public static final int pathColumn = 2;

    /**
     * Number of shelf downloads holding the slot; startDownload queues a shelf request when it is
     * 1 or more, and every release is guarded so it never drops below 0.
     */
    public static int shelfCount;
    /**
     * Set by start; while null, putEntry, removeEntry, cancelAll and resumeDownloading skip the
     * saved id list.
     */
    public static ShelfStorage preferences;
    // downloading record
    public static final HashMap entries = new HashMap();
    // downloading queue
    public static final LinkedList queue = new LinkedList();

    /**
     * Created lazily by getInstance; while null, putEntry and removeEntry skip pushing ids to the
     * repository.
     */
    public static DownloadManager instance = null;
    // listener
    public static final HashMap listeners = new HashMap();
    // connection to service
    public static final DownloadServiceConnection serviceConnection = new DownloadServiceConnection();
    // download service
    public static IContentsDownloaderService service = null;
    // callback for download service
    public static final DownloadCallback callback = new DownloadCallback();

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * start using download service.
     * @param context a context
     */
    @Override
    public final void start(Context context) {
        // Switching to a different context unbinds the connection from the old one and clears
        // started, so the block below binds again on the new context; calling again with the same
        // context neither unbinds nor binds twice.
        Context c = this.context;
        if (c != null && c != context && serviceConnection != null) {
            c.unbindService(serviceConnection);
            this.started = false;
        }
        this.context = context;
        if (context != null && !this.started) {
            Intent service_intent = new Intent(IContentsDownloaderService.class.getName());
            service_intent.setPackage(this.context.getPackageName());
            this.context.bindService(service_intent, serviceConnection, 1);
        }
        // The shared ShelfStorage is created once and reused on later starts.
        if (ShelfStorage.cachedInstance == null) {
            ShelfStorage.cachedInstance = new ShelfStorage();
        }
        preferences = ShelfStorage.cachedInstance;
        this.started = true;
    }

    /**
     * cancel all downloading books.
     */
    public static void cancelAll(Context context) {
        // Local state is cleared first; clearing entries directly does not touch the saved id
        // list, so the ids read below still name the keys putEntry saved.
        entries.clear();
        queue.clear();
        shelfCount = 0;
        listeners.clear();
        List downloadingIds = new ArrayList();
        if (preferences != null) {
            downloadingIds = ShelfStorage.getDlContentsIds();
        }
        Intent intent = new Intent(IContentsDownloaderService.class.getName());
        intent.setPackage(context.getPackageName());
        // Each saved id gets its own bind and cancel request; a cancel is sent only when the
        // service field is already set, and a remote error is logged while the loop goes on.
        for (int i = 0; i < downloadingIds.size(); i++) {
            if (context.bindService(intent, serviceConnection, 1)) {
                try {
                    if (service != null) {
                        service.cancelDownload((String) downloadingIds.get(i));
                    }
                } catch (RemoteException e) {
                    Logger2.logException(e);
                }
            }
        }
        // With entries and queue cleared, this pushes an empty id set to the repository.
        updateDownloadingIds();
    }

    /**
     * stash downloading book's bookKey.
     */
    public static void updateDownloadingIds() {
        ArrayList arrayList = getDownloadingIds();
        // The set drops the duplicate a key produces when it is both running and queued.
        Set<String> set = new HashSet<String>(arrayList);
        // The repository is looked up through Koin on every call.
        DownloadRepositoryContractAlt downloadRepository = (DownloadRepositoryContractAlt) KoinJavaComponent.get(DownloadRepositoryContractAlt.class);
        downloadRepository.updateDownloadingContentIds(set);
    }

    /**
     * get downloading books' bookKey.
     * @return ArrayList of downloading books' bookKey
     */
    public static ArrayList getDownloadingIds() {
        // Running keys come first, then queued keys in queue order; a key in both appears twice.
        // Example: entries {A} and queue [B, C] give [A, B, C].
        ArrayList arrayList = new ArrayList();
        for (String str : (Set<String>) entries.keySet()) {
            arrayList.add(str);
        }
        Iterator iterator = queue.iterator();
        while (iterator.hasNext()) {
            arrayList.add(((DownloadItem) iterator.next()).bookKey);
        }
        return arrayList;
    }

    /**
     * check a book whether downloading.
     * @param bookKey ContentsID
     * @return true if the book is downloading or queued
     */
    public static boolean isDownloading(String bookKey) {
        // True for a running key or one waiting in the queue; the queue scan stops at the first
        // match.
        boolean flag = false;
        for (int i = 0; i < queue.size(); i++) {
            if (((DownloadItem) queue.get(i)).bookKey.equals(bookKey)) {
                flag = true;
                break;
            }
        }
        return (entries.get(bookKey) != null || flag);
    }

    /**
     * check whether downloaded file check DRM.
     * @return true if downloaded file is checked DRM, false in case.
     */
    public static boolean isDrmPending(String bookKey) {
        /** check DRM status */
        String[][] download_states = downloadStates;
        // Each of the 3 rows holds a key in column 0, a DownloadState name in stateColumn and a
        // path in pathColumn; a row matches while its key column equals bookKey, and
        // DrmLicenseTask sets that column back to null when it finds the row already at
        // DOWNLOAD_END.
        if (download_states != null) {
            for (int i = 0; i < 3; i++) {
                if (download_states[i][0] != null && download_states[i][0].equals(bookKey)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * register a listener.
     */
    public static void addListener(String bookKey, BSFragmentActivity.DownloadProgressListener listener) throws DownloadException {
        if (bookKey != null) {
            // The service callback is registered only when the map is still empty, that is for the
            // first listener; a RemoteException is wrapped in DownloadException and the listener
            // is then not stored.
            if (listeners.keySet().size() == 0) {
                if (service != null) {
                    try {
                        service.registerCallback(callback);
                    } catch (RemoteException e) {
                        throw new DownloadException(e);
                    }
                }
            }
            // A key already present has its listener replaced.
            listeners.put(bookKey, listener);
        }
    }

    /**
     * unregister a listener.
     */
    public static void removeListener(String bookKey) throws DownloadException {
        if (bookKey != null) {
            listeners.remove(bookKey);
            // The callback is unregistered once the last listener is gone; when a RemoteException
            // is rethrown the removal has already happened.
            if (listeners.keySet().size() == 0) {
                IContentsDownloaderService downloaderService = service;
                if (downloaderService != null) {
                    try {
                        downloaderService.unregisterCallback(callback);
                    } catch (RemoteException e) {
                        throw new DownloadException(e);
                    }
                }
            }
        }
    }

    /**
     * create entry.
     * @param bookKey a book's bookKey
     * @param item a downloading book's item
     */
    public static void putEntry(String bookKey, DownloadItem item) {
        // The running entry is stored first; a second call with the same key replaces the item.
        entries.put(bookKey, item);
        if (preferences != null) {
            ArrayList dl_content_ids = ShelfStorage.getDlContentsIds();
            int i = 0;
            // Example: with saved ids [A, B], key B stops at i = 1 without writing; key C reaches
            // i = 2, past the end, and is written as dl_contents_id_2.
            while (true) {
                // store the key in the first empty slot, or after the last one
                if (i >= dl_content_ids.size() || ((String) dl_content_ids.get(i)).equals("")) {
                    PreferenceManager2 prefMgr = PreferenceManager2.getInstance();
                    String key = "dl_contents_id_" + i;
                    PreferenceKey logKey = PreferenceKey.DL_CONTENTS_ID_PREFERENCE;
                    PreferenceEditor.putString(prefMgr, key, bookKey, logKey, logKey);
                    break;
                }
                if (((String) dl_content_ids.get(i)).equals(bookKey)) {
                    break;
                }
                i++;
            }
        }
        if (instance != null) {
            updateDownloadingIds();
        }
    }

    /**
     * remove entry.
     * @param bookKey a book's bookKey
     */
    public static void removeEntry(String bookKey) {
        entries.remove(bookKey);
        if (preferences != null) {
            ShelfStorage.removeDlContentsId(bookKey);
        }
        if (instance != null) {
            updateDownloadingIds();
        }
    }

    /**
     * enqueue download request.
     * @param item a book's item
     */
    public static void enqueue(DownloadItem item) {
        // A key already queued is taken out and the new item appended, so a repeated request moves
        // to the back with its newer fields: queue [A, B, C] plus a new B becomes [A, C, B]. That
        // path skips updateDownloadingIds because the set of keys is unchanged.
        for (int i = 0; i < queue.size(); i++) {
            if (((DownloadItem) queue.get(i)).bookKey.equals(item.bookKey)) {
                queue.remove(i);
                queue.add(item);
                queue.size();
                Logger2.debug();
                return;
            }
        }
        queue.add(item);
        queue.size();
        Logger2.debug();
        updateDownloadingIds();
    }

    /**
     * cancel already downloading queue.
     * @param bookKey a book's bookKey
     */
    public static void cancelQueued(String bookKey) {
        // Only the first match is removed; enqueue keeps queued keys unique. The status the book
        // had when startDownload queued it is written back to the database, and a database error
        // is logged without undoing the removal. A key not in the queue changes nothing.
        for (int i = 0; i < queue.size(); i++) {
            if (((DownloadItem) queue.get(i)).bookKey.equals(bookKey)) {
                String key = ((DownloadItem) queue.get(i)).bookKey;
                BookTitleModel.STATUS status = ((DownloadItem) queue.get(i)).status;
                queue.remove(i);
                try {
                    BookDatabase.getInstance().updateDownloadStatus(key, status);
                } catch (DatabaseException e) {
                    Logger2.logException(e);
                }
                queue.size();
                Logger2.debug();
                updateDownloadingIds();
                return;
            }
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        // T is inferred as RuntimeException at each call site, so the unchecked cast passes and
        // the original Throwable, checked or not, propagates unchanged; writing throw rethrow(t)
        // tells the compiler the statement never completes.
        throw (T) x;
    }

    /**
     * cancel download.
     * @param bookKey a book's bookKey
     */
    public final void cancelDownload(String bookKey) {
        // Every exception, including the DownloadException thrown here, leaves through rethrow, so
        // callers get it without a throws clause.
        try {
            if (!this.started) {
                throw new DownloadException("DownloadManager not started yet");
            }
            // Removing a queued request first means a later shelf hand-over will not start it.
            cancelQueued(bookKey);
            Intent serviceIntent = new Intent(IContentsDownloaderService.class.getName());
            serviceIntent.setPackage(this.context.getPackageName());
            // The cancel reaches the service only when bindService succeeds and the connection has
            // already set service; otherwise nothing more happens.
            if (this.context.bindService(serviceIntent, serviceConnection, 1)) {
                try {
                    if (service != null) {
                        service.cancelDownload(bookKey);
                    }
                } catch (RemoteException e) {
                    throw new DownloadException(e);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * delete download file.
     * @param bookKey a book's bookKey
     */
    public final void deleteDownload(String bookKey) {
        try {
            if (!this.started) {
                throw new DownloadException("DownloadManager not started yet");
            }
            // Same order as cancelDownload, but the service is asked to delete the download
            // instead of cancelling it.
            cancelQueued(bookKey);
            Intent serviceIntent = new Intent(IContentsDownloaderService.class.getName());
            serviceIntent.setPackage(this.context.getPackageName());
            if (this.context.bindService(serviceIntent, serviceConnection, 1)) {
                try {
                    if (service != null) {
                        service.deleteDownload(bookKey);
                    }
                } catch (RemoteException e) {
                    throw new DownloadException(e);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * start resume-download.
     * @param book a book's object
     * @param shelf_id a shelf's id
     * @param url a downloading URL
     * @param source download source type
     * @param target display shelf type
     * @param errorMessage an error message
     */
    public final void startDownload(BookTitleModel book, int shelf_id, String url, DownloadSource source, ShelfKind target, String errorMessage) throws DownloadException, ServiceException {
        String contentsId = book.getContentsID();
        if (!this.started) {
            throw new ServiceException("DownloadManager not started yet");
        }
        // A request for a key that already has an entry returns at once, so a running download is
        // not started a second time.
        DownloadItem item = (DownloadItem) entries.get(contentsId);
        if (item != null && item.bookKey.equals(contentsId)) {
            return;
        }
        // The generated file name is stored on the item and sent to the service.
        String str = CursorReader.createFileName();
        String className = IContentsDownloaderService.class.getName();
        Intent serviceIntent = new Intent(className);
        serviceIntent.setPackage(this.context.getPackageName());
        // Nothing is recorded and no error is raised unless bindService succeeds and service is
        // already set; the item is only built inside this branch.
        if (this.context.bindService(serviceIntent, serviceConnection, 1)) {
            try {
                if (service != null) {
                    BookTitleModel.STATUS status = book.getStatus();
                    DownloadItem item2 = new DownloadItem();
                    item2.bookKey = contentsId;
                    item2.fileName = str;
                    item2.url = url;
                    item2.source = source;
                    item2.target = target;
                    // The shelf id is kept in the item's progress field, which DownloadCallback
                    // and updateShelfId use later.
                    item2.progress = shelf_id;
                    // The book's current status is kept so cancelQueued and the failure path can
                    // write it back.
                    item2.status = status;
                    item2.errorMessage = errorMessage;

                    boolean setToPath;
                    // Shelf requests share one slot, while store sample and read requests are
                    // entered and started without it. Example: with shelfCount 1 a second shelf
                    // request is queued and the method returns; with 0 it becomes 1 and the
                    // download runs.
                    if (source == DownloadSource.SHELF) {
                        // only one shelf download runs at a time, the rest wait in the queue
                        if (shelfCount >= 1) {
                            enqueue(item2);
                            return;
                        }
                        shelfCount++;
                        putEntry(contentsId, item2);
                    } else {
                        putEntry(contentsId, item2);
                    }

                    BookFileHelper.getInstance(this.context).clearEnvironmentUdtByBookshelf(contentsId);
                    long book_size;
                    // Resume offset and storage check follow the same external-or-internal rule as
                    // DownloadCallback.restarted.
                    if (url.startsWith(BookFileHelper.getExternalDownloadsDir(true).getPath())) {
                        book_size = BookFileHelper.getInstance(this.context).getExternalTmpFileSize(book);
                        setToPath = ShelfUtil.enableToSaveToExternalPath(book.getSize(), book_size);
                    } else {
                        book_size = BookFileHelper.getInstance(this.context).getInternalTmpFileSize(book);
                        setToPath = ShelfUtil.enableToSaveToInternalPath(book.getSize(), book_size);
                    }

                    service.startDownload(contentsId, str, url, shelf_id, setToPath, book_size);
                }
            } catch (RemoteException e) {
                // On a remote error the slot and entry taken above are released before the error
                // is rethrown as DownloadException, so the book is left neither running nor
                // queued.
                if (source == DownloadSource.SHELF) {
                    if (shelfCount > 0) {
                        --shelfCount;
                    }
                }

                removeEntry(contentsId);
                throw new DownloadException(e);
            }
            Logger2.debug();
        }
    }

    /**
     * update shelf id.
     * @param shelf_id a displayed shelf's id
     * @param bookKey a book's bookKey
     */
    public final void updateShelfId(int shelf_id, String bookKey) {
        try {
            if (!this.started) {
                throw new DownloadException("DownloadManager not started yet");
            }

            // A queued request just has its stored shelf id changed and carries it when it is
            // started later; only a key not in the queue is sent to the service.
            for (int i = 0; i < queue.size(); i++) {
                if (((DownloadItem) queue.get(i)).bookKey.equals(bookKey)) {
                    ((DownloadItem) queue.get(i)).progress = shelf_id;
                    queue.size();
                    Logger2.debug();
                    return;
                }
            }

            Intent serviceIntent = new Intent(IContentsDownloaderService.class.getName());
            serviceIntent.setPackage(this.context.getPackageName());
            if (this.context.bindService(serviceIntent, serviceConnection, 1)) {
                try {
                    if (service != null) {
                        service.updateShelfID(bookKey, shelf_id);
                    }
                } catch (RemoteException e) {
                    throw new DownloadException(e);
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * resume downloading.
     */
    public static void resumeDownloading() {
        // Every saved running key is visited: a book still marked STATUS_DOWNLOADING in the
        // database is switched to STATUS_DOWNLOAD_RESUME and saved, and the key is then removed
        // from preferences whatever its status. Example: saved [A, B] with only A downloading
        // leaves A resumable and both keys gone. entries and queue are not touched.
        List dl_content_ids = new ArrayList();
        if (preferences != null) {
            dl_content_ids = ShelfStorage.getDlContentsIds();
        }

        for (int i = 0; i < dl_content_ids.size(); i++) {
            {
                BookTitleModel book = BookDatabase.getInstance().getBookTitle((String) dl_content_ids.get(i));
                if (book.getStatus() == BookTitleModel.STATUS.STATUS_DOWNLOADING) {
                    book.setStatus(BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME);
                    BookDatabase.getInstance().saveTitle(book);
                }
            }

            if (preferences != null) {
                ShelfStorage.removeDlContentsId((String) dl_content_ids.get(i));
            }
        }
    }

    /**
     * delete a book's download state: its download file and its saved entry; a running shelf
     * download's slot goes to the next queued item, as DownloadCallback.completed hands it on.
     * @param bookKey a book's bookKey
     */
    public final void deleteDownloadState(String bookKey)
            throws app.error.DatabaseException, app.error.ServerException, DownloadException {
        // The entry is read before anything else runs so removeDownload still receives the item
        // and can tell whether it held the shelf slot.
        DownloadItem item = (DownloadItem) entries.get(bookKey);
        deleteDownload(bookKey);
        removeDownload(bookKey, item);
    }

    /**
     * drop a book's entry, keeping its download file; a shelf download's slot goes to the next
     * queued item, as DownloadCallback.completed hands it on.
     * @param bookKey a book's bookKey
     * @param item the book's entry, or null
     */
    public final void removeDownload(String bookKey, DownloadItem item) throws DownloadException {
        // Example: a running shelf download with [B] queued: shelfCount goes from 1 to 0, B is
        // polled and passed to startDownload, which takes the slot back to 1 and starts it. A
        // non-shelf or null item only has its entry removed; a ServiceException from startDownload
        // is rethrown as DownloadException.
        removeEntry(bookKey);
        if (item != null && item.source == DownloadSource.SHELF) {
            if (shelfCount > 0) {
                --shelfCount;
            }
            DownloadItem next = (DownloadItem) queue.poll();
            if (next != null) {
                try {
                    startDownload(BookDatabase.getInstance().getBookTitle(next.bookKey), next.progress, next.url, next.source, next.target, next.errorMessage);
                } catch (ServiceException e) {
                    throw new DownloadException(e);
                }
            }
        }
    }
}
