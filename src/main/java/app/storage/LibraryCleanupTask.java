/*
 * Runs one of three library cleanup jobs, chosen by the mode given together with the BookDatabase
 * host. Mode 0 removes stale files under each storage directory. It then deletes thumbnails,
 * viewer bookmarks and auto-bookmark preference entries for books the database does not report as
 * purchased, with the physical-removal recovery flag in ShelfState set around that work. Mode 1
 * clears the thumbnail directory. Any other mode sets the contents-removal recovery flag and
 * deletes leftover files of volumes in normal download status, then thumbnails of keep-flagged
 * volumes, reading through the host's database, which it opens on demand.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;

import app.display.CacheFileFilter;
import app.display.Logger2;
import app.error.DatabaseException;
import app.error.ServerException;
import app.error.ApiException;
import app.prefs.OwnerType;
import app.prefs.ShelfState;
import app.helper.PreferenceEditor;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailUtil;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.db.T_BookMarkForViewer;

public final class LibraryCleanupTask implements Runnable {
    /**
     * Selects the job in run: 0 for the purchase-based cleanup, 1 for clearing thumbnails, and any
     * other value for the normal-status and keep-flag cleanup.
     */
    public final int mode;
    /**
     * Supplies the context, the database handle and the checks removeStaleFiles, isStatusNormal
     * and isKept; run assigns its database field when that field is null.
     */
    public final app.storage.BookDatabase host;

    public LibraryCleanupTask(app.storage.BookDatabase host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
            {
                // The flag is set before any deletion and cleared only at the end of this branch,
                // so an exception thrown outside the inner try, such as from removeStaleFiles,
                // leaves it set.
                ShelfState.setRemovePhysicalAsyncRecovery(true);
                ResourceBundle resource = ManagerBase.resources;
                String booksDir = resource.getString("contentsBooksDir");
                String downloadDir = resource.getString("downloadsDir");
                LinkedHashMap<String, OwnerType> directoryMap = CommonEnvironment.getStorageDirectories(this.host.context);

                // Each storage root is scanned twice: its books directory against the
                // download-complete status and its downloads directory against the download-resume
                // status, with the root's owner type passed along.
                for (String path : directoryMap.keySet()) {
                    this.host.removeStaleFiles(directoryMap.get(path), path, booksDir, BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE);
                    this.host.removeStaleFiles(directoryMap.get(path), path, downloadDir, BookTitleModel.STATUS.STATUS_DOWNLOAD_RESUME);
                }

                Context context = this.host.context;
                // The same bookmark type is used both to list bookmark ids and to delete rows
                // below, so both calls work on the same set of bookmarks.
                Integer bookmarkType = 3;
                try {
                    // 未購入書籍のサムネイルを削除
                    String addStr = ManagerBase.resources.getString("getBaseDir").trim();
                    ResourceBundle resourceBundle = ManagerBase.resources;
                    // The thumbnail directory is the trimmed base directory, then the package
                    // name, then the trimmed thumbnail directory, joined with no separator added.
                    String thumbnailPath = addStr + context.getPackageName() + resourceBundle.getString("getThumnailDir").trim();
                    File baseDir = new File(thumbnailPath);

                    // listFiles returns null when the thumbnail directory is missing or
                    // unreadable; the thumbnail loop is then skipped and the rest of this
                    // branch, bookmark cleanup included, still runs.
                    File[] thumbnailFiles = baseDir.listFiles(new CacheFileFilter());
                    for (File thumbnailFile : thumbnailFiles != null ? thumbnailFiles : new File[0]) {
                        ResourceBundle res = CommonEnvironmentViewer.resourceBundle;
                        String fileName = thumbnailFile.getName();
                        // The book id is the file name cut at the first dot and then at the first
                        // underscore; for example, 12345_2.jpg gives 12345_2 and then 12345.
                        String fileBookId = fileName == null ? null : fileName.split(Pattern.quote("."), 0)[0].split("_", 0)[0];
                        // Purchase state is looked up per id, so every thumbnail of a book that is
                        // not purchased is deleted.
                        if (!BookDatabase.getInstance().isPurchased(fileBookId)) {
                            BookFileHelper.getInstance(context).deleteFile(thumbnailFile);
                        }
                    }

                    // 未購入書籍のしおりを削除
                    T_BookMarkForViewer tBookMarkForViewer = DaoFactory.getInstance(context).getBookMarkForViewer();
                    // Each id is a file path, and the book id comes from its last segment using
                    // the same dot and underscore rule; for example, /x/777_1.epub gives
                    // 777_1.epub, then 777.
                    ArrayList<String> bookmarkIds = tBookMarkForViewer.getIds(bookmarkType);
                    int bookmarkCount = bookmarkIds.size();
                    int index = 0;

                    // bookmarkIds is a separate list read once, so deleting bookmark rows inside
                    // the loop does not shift the iteration or change bookmarkCount.
                    while (index < bookmarkCount) {
                        String tmp = bookmarkIds.get(index);
                        ++index;
                        String bookPath = tmp;
                        String strFbookId = tmp.substring(tmp.lastIndexOf("/") + 1);
                        ResourceBundle resurce = CommonEnvironmentViewer.resourceBundle;
                        String bookId = strFbookId == null ? null : strFbookId.split(Pattern.quote("."), 0)[0].split("_", 0)[0];
                        BookDatabase bookTitleDao = BookDatabase.getInstance();
                        if (!bookTitleDao.isPurchased(bookId)) {
                            File bookFile = new File(bookPath);
                            BookFileHelper.getInstance(context).deleteFile(bookFile);
                            // The book file and its bookmark row are both removed, and the row is
                            // deleted with the same path and type that were used to list it.
                            tBookMarkForViewer.delete(bookPath, bookmarkType);
                        }
                    }

                    SharedPreferences autoBookmarkSettings = context.getSharedPreferences("epub_viewer_autobookmark", 4);
                    SharedPreferences.Editor autoBookmarkEditor = autoBookmarkSettings.edit();
                    Set<String> autoBookmarkAllKeySets = autoBookmarkSettings.getAll().keySet();

                    // Keys are a title id and a volume number joined by '@'; for example, 500@3
                    // splits into title 500 and volume 3. Removals are staged on a single editor
                    // and written together after the loop.
                    for (String bookFileName : autoBookmarkAllKeySets) {
                        String[] bodyContentsId_splt;
                        if (bookFileName == null) {
                            bodyContentsId_splt = null;
                        } else {
                            bodyContentsId_splt = bookFileName.split("@", 0);
                            if (bodyContentsId_splt.length <= 1) {
                                bodyContentsId_splt = null;
                            }
                        }

                        BookDatabase tBookTitleVolume = BookDatabase.getInstance();
                        String bookId = bodyContentsId_splt[0];
                        String volNo = bodyContentsId_splt[1];
                        String[] bookFileNameSplited = new String[]{bookId, volNo};
                        Cursor cs = null;
                        boolean activeBook;
                        try {
                            // A volume counts as purchased only if a book_title_volume row for
                            // that title and volume has a non-null purchase_date. An empty cursor
                            // or an SQLException both count as not purchased, so the entry is
                            // removed.
                            cs = tBookTitleVolume.database.rawQuery("SELECT COUNT(*) FROM book_title_volume WHERE title_id = ? AND vol_no = ? AND purchase_date IS NOT NULL", bookFileNameSplited);
                            if (cs != null && cs.getCount() > 0) {
                                cs.moveToFirst();
                                activeBook = cs.getInt(0) > 0;
                            } else {
                                activeBook = false;
                            }
                        } catch (SQLException e) {
                            activeBook = false;
                        } finally {
                            // The cursor is closed in finally, so it is released whether the count
                            // was read, no rows came back or the query threw.
                            if (cs != null) {
                                cs.close();
                            }
                        }

                        if (!activeBook) {
                            // 未購入書籍だけ削除
                            autoBookmarkEditor.remove(bookFileName);
                        }
                    }

                    // commit writes every staged removal in one synchronous step. It is reached
                    // only when nothing threw in the thumbnail, bookmark and auto-bookmark steps.
                    autoBookmarkEditor.commit();
                } catch (Exception e) {
                    // An exception anywhere in these three steps is logged and skips whatever
                    // remains of them, but the recovery flag is still cleared below.
                    Logger2.logException(e);
                }

                ShelfState.setRemovePhysicalAsyncRecovery(false);
                return;
            }
            case 1:
                // Mode 1 only empties the thumbnail directory; it touches no recovery flag and no
                // database.
                BookFileHelper.getInstance(this.host.context).clearThumbnailDir();
                return;
            default:
            {
                // The contents-removal flag brackets this whole branch and is cleared only on the
                // normal return at its end.
                ShelfState.setRemoveContentsAsyncRecovery(true);
                ResourceBundle resources = ManagerBase.resources;
                Logger2.debug();
                // The shared helper and the host's database are created only when missing, so this
                // branch can run before anything else has opened the database.
                if (BookDatabase.dbHelper == null) {
                    BookDatabase.dbHelper = new DatabaseHelper(this.host.context);
                }

                if (this.host.database == null) {
                    this.host.database = BookDatabase.dbHelper.getWritableDatabase();
                }

                Cursor cursor = null;
                ArrayList<BookTitleModel> downloadedTitleList = new ArrayList<>();
                ArrayList<BookTitleModel> removeTitleList = new ArrayList<>();
                String[] columns = new String[]{"contents_id", "title_id", "vol_no"};
                // download_status is compared with the string form of STATUS_NORMAL, bound as the
                // query's single argument.
                String[] selectionAgrs = new String[]{BookTitleModel.STATUS.STATUS_NORMAL.toString()};

                try {
                    cursor = this.host.database.query("book_title_volume", columns, "download_status= ?", selectionAgrs, null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            BookTitleModel book = new BookTitleModel();
                            book.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
                            book.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
                            book.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                            downloadedTitleList.add(book);
                        }

                        // The cursor may be closed here and again in finally; the isClosed checks
                        // keep it from being closed twice.
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                } catch (Exception e) {
                    // A failing query is logged and leaves downloadedTitleList with whatever rows
                    // were read before the failure, possibly none, so the file pass below sees
                    // only those volumes.
                    Logger2.logException(e);
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                }

                // 通常状態の書籍で端末に残っているファイルを削除
                LinkedHashMap<String, OwnerType> directoryMap = CommonEnvironment.getStorageDirectories(this.host.context);

                // For each normal-status volume, the labeled block looks for a file that still
                // exists. break fileFound jumps to the deletion check after the block, while
                // finishing both searches without a hit reaches continue and skips the volume.
                for (BookTitleModelSmall tmp : downloadedTitleList) {
                    String contentsID = tmp.getContentsID();
                    BookFileHelper fileHelper = BookFileHelper.getInstance(this.host.context);
                    ResourceBundle helperResources = BookFileHelper.resourceBundle;
                    fileFound:
                    {
                        if (contentsID != null && !"".equals(contentsID) && fileHelper.context != null && directoryMap != null) {
                            String appDirName = CommonEnvironment.getAppDirName();
                            String contentsBooksDir = helperResources.getString("contentsBooksDir");
                            for (String root : directoryMap.keySet()) {
                                File dir;
                                // Roots marked INTERNAL hold the books directory directly; every
                                // other root nests it under the app directory name.
                                if (directoryMap.get(root) == OwnerType.INTERNAL) {
                                    dir = new File(root, contentsBooksDir);
                                } else {
                                    dir = new File(root,
                                            appDirName +
                                            File.separator + contentsBooksDir);
                                }
                                String[] fileNames = dir.list();
                                if (fileNames != null && fileNames.length > 0) {
                                    for (int i = 0; i < fileNames.length; i++) {
                                        // Names are tested as regular expressions, either
                                        // contentsID alone or contentsID, an underscore and
                                        // anything after it; for id 100, the names 100 and 100_a
                                        // match but 1000 does not.
                                        if (fileNames[i].matches(contentsID)
                                                || fileNames[i].matches(contentsID.concat("_.*"))) {
                                            // dir is replaced by the matched entry so that
                                            // fileExists checks that file rather than the
                                            // directory.
                                            dir = new File(dir, fileNames[i]);
                                            if (BookFileHelper.fileExists(dir)) {
                                                break fileFound;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The downloads directory is searched only when no existing file was found
                        // in any books directory.
                        if (contentsID != null && !"".equals(contentsID) && fileHelper.context != null && directoryMap != null) {
                            String appDirName = CommonEnvironment.getAppDirName();
                            String downloadsDir = helperResources.getString("downloadsDir");
                            for (String root : directoryMap.keySet()) {
                                File dir;
                                if (directoryMap.get(root) == OwnerType.INTERNAL) {
                                    dir = new File(root, downloadsDir);
                                } else {
                                    dir = new File(root,
                                            appDirName +
                                            File.separator + downloadsDir);
                                }
                                String tmpfilePrefix = helperResources.getString("tmpfilePrefix").trim();
                                String tmpfileSuffix = helperResources.getString("tmpfileSuffix").trim();
                                String partfileSuffix = helperResources.getString("partfileSuffix").trim();
                                String[] fileNames = dir.list();
                                if (fileNames != null && fileNames.length > 0) {
                                    for (int i = 0; i < fileNames.length; i++) {
                                        // A download matches contentsID followed by the trimmed
                                        // temp and part suffixes, or contentsID, an underscore and
                                        // anything. The existence check then uses the listed name
                                        // with the temp prefix put in front.
                                        if (fileNames[i].matches(contentsID + tmpfileSuffix + partfileSuffix)
                                                || fileNames[i].matches(contentsID.concat("_.*"))) {
                                            String tmpFileName = new StringBuilder().append(tmpfilePrefix)
                                                    .append(fileNames[i]).toString();
                                            dir = new File(dir, tmpFileName);
                                            if (BookFileHelper.fileExists(dir)) {
                                                break fileFound;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // No existing file was found under any root, so nothing is cleared for
                        // this volume.
                        continue;
                    }
                    // Reached only through break fileFound. The status is checked again through
                    // the host before clearContentFile removes the volume's files across the
                    // storage map.
                    if (this.host.isStatusNormal(tmp.getTitleID(), tmp.getVolNo())) {
                        Logger2.debug();
                        BookFileHelper.getInstance(this.host.context).clearContentFile(contentsID, directoryMap);
                    }
                }

                // =============================================================================
                // キープフラグが設定された書籍を取得
                // =============================================================================
                if (BookDatabase.dbHelper == null) {
                    BookDatabase.dbHelper = new DatabaseHelper(this.host.context);
                }

                // The same on-demand opening is repeated because the database field may have
                // stayed null if the first open failed.
                if (this.host.database == null) {
                    this.host.database = BookDatabase.dbHelper.getWritableDatabase();
                }
                String selectNotSelectedColumns[] = {
                        "contents_id",
                        "title_id",
                        "vol_no",
                        "image_url"
                };
                // Only volumes whose keep flag equals 1 are read, with no bound arguments.
                String selectKeepBookQuery = "keep_flg=1";
                Cursor selectKeepBookCursor = null;
                try {
                    selectKeepBookCursor = this.host.database.query("book_title_volume", selectNotSelectedColumns, selectKeepBookQuery, null, null, null, null);
                    if (selectKeepBookCursor != null && selectKeepBookCursor.getCount() > 0) {
                        while (selectKeepBookCursor.moveToNext()) {
                            BookTitleModel book = new BookTitleModel();
                            book.setContentsID(selectKeepBookCursor.getString(selectKeepBookCursor.getColumnIndex("contents_id")));
                            book.setTitleID(selectKeepBookCursor.getString(selectKeepBookCursor.getColumnIndex("title_id")));
                            book.setVolNo(selectKeepBookCursor.getString(selectKeepBookCursor.getColumnIndex("vol_no")));
                            book.setImageURL(selectKeepBookCursor.getString(selectKeepBookCursor.getColumnIndex("image_url")));
                            removeTitleList.add(book);
                        }

                        if(!selectKeepBookCursor.isClosed()) {
                            selectKeepBookCursor.close();
                        }
                    }
                } catch (Exception e) {
                    Logger2.logException(e);
                } finally {
                    if(selectKeepBookCursor != null && !selectKeepBookCursor.isClosed()) {
                        selectKeepBookCursor.close();
                    }
                }

                ArrayList<BookTitleModelSmall> thumbnailExistBookTitleList = new ArrayList<>();
                // =============================================================================
                // ライブラリに存在するサムネイルの確認
                // =============================================================================
                String currentContentsID  = PreferenceManager2.getInstance().getString2("contents_id", null , PreferenceKey.CURRENT_READING_PREFERENCE);
                for(BookTitleModelSmall book: removeTitleList) {
                    // The book being read is left alone. Instead remove_flg is set in the
                    // current-reading preferences, and the book is kept out of the thumbnail list.
                    if(book.getContentsID().equals(currentContentsID)) {
                        PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
                        PreferenceKey key = PreferenceKey.CURRENT_READING_PREFERENCE;
                        PreferenceEditor.putBoolean(preferenceManager, "remove_flg", true, key, key);
                        continue;
                    }

                    BookFileHelper fileHelper = BookFileHelper.getInstance(this.host.context);
                    String imageURL = book.getImageURL();
                    boolean thumbnailExists;
                    // A thumbnail counts as present only when the image URL is non-null and the
                    // path derived from it exists. An ApiException or ServerException from the
                    // path lookup counts as absent.
                    if (imageURL != null) {
                        try {
                            thumbnailExists = fileHelper.fileExists(ThumbnailUtil.getThumbnailPath(imageURL));
                        } catch (ApiException e) {
                            e.printStackTrace();
                            thumbnailExists = false;
                        } catch (ServerException e) {
                            e.printStackTrace();
                            thumbnailExists = false;
                        }
                    } else {
                        thumbnailExists = false;
                    }
                    if(thumbnailExists) {
                        thumbnailExistBookTitleList.add(book);
                    }
                }

                // サムネイル削除処理
                for(BookTitleModelSmall book: thumbnailExistBookTitleList) {
                    try {
                        String bookTitleID = book.getTitleID();
                        String vID = book.getVolNo();
                        // Keep state is read again through the host, and the thumbnail is deleted
                        // only while the volume is still reported as kept. A DatabaseException
                        // skips just that volume.
                        if(!this.host.isKept(bookTitleID, vID)) {
                            continue;
                        }
                        String contentsID = book.getContentsID();
                        Logger2.debug();
                        BookFileHelper.getInstance(this.host.context).deleteThumbnail(book.getImageURL());
                    } catch (DatabaseException e) {
                        e.printStackTrace();
                    }
                }
                // =============================================================================
                ShelfState.setRemoveContentsAsyncRecovery(false);
                return;
            }
        }
    }
}
