package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.display.Logger2;
import app.display.StorageUtil;
import app.errors.DatabaseException;
import app.prefs.LockSettings;
import java.io.File;
import java.util.ArrayList;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;

public final class BookDatabase extends BookDatabaseBase {
    public static final String SHELF_IDS_FOR_TITLE_SQL;

    public static final String LABEL_OTHER;

    public static final String DELETE_READING_BOOK_SQL;

    public static DatabaseHelper dbHelper = null;
    public SQLiteDatabase database = null;
    public int counter = 0;

    public final boolean relocateDownloadedFile(String contentsId, String fullPath) throws DatabaseException {
        boolean isProcessedSuccess = true;
        Cursor cursor = null;
        SQLiteStatement statement = null;
        try {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }
            String[] columns = {"contents_id", "sample_contents_id", "download_status",
                    "sample_download_status", "current_file_last_modified", "current_sample_file_last_modified",
                    "download_file_last_modified", "sample_download_file_last_modified", "download_file_format_type",
                    "sample_download_file_format_type", "save_location_path", "sample_save_location_path", };
            String[] selectionArgs = {contentsId, contentsId};
            String where = "contents_id = ? or sample_contents_id = ?";
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.query("book_title_volume", columns, where, selectionArgs, null, null, null);
            if (cursor != null) {
                //対象のコンテンツ情報が取得できた場合、ファイル移動の処理を行う。
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    database.beginTransaction();
                    // The query matches either column, so the row's contents_id tells which side
                    // the ID belongs to. If it differs from the argument, the ID must be the
                    // sample_contents_id, and the sample columns and sample path are used. Only
                    // the first matching row is handled.
                    boolean isSampleContents = !contentsId.equals(cursor.getString(cursor.getColumnIndex("contents_id")));
                    String status = null;
                    File file;
                    if (!isSampleContents) {
                        // 本番コンテンツのSQLを生成
                        status = cursor.getString(cursor.getColumnIndex("download_status"));
                        file = getBookFile(cursor, status, contentsId, "current_file_last_modified", "download_file_last_modified", "save_location_path");
                        statement = database.compileStatement("UPDATE book_title_volume SET save_location_path = ?  WHERE contents_id = ? ");
                    } else {
                        // サンプルコンテンツのSQLを生成
                        status = cursor.getString(cursor.getColumnIndex("sample_download_status"));
                        file = getBookFile(cursor, status, contentsId, "current_sample_file_last_modified", "sample_download_file_last_modified", "sample_save_location_path");
                        statement = database.compileStatement("UPDATE book_title_volume SET sample_save_location_path = ?  WHERE sample_contents_id = ?");
                    }
                    // A missing or non-regular file gets an empty save path rather than null. The
                    // update is still committed, and the method returns true.
                    if (file == null || !file.exists()) {
                        // ファイルが存在しないので、保存先をクリア
                        executeBindStrings(statement, contentsId, "");
                    } else {
                        if (!file.isFile()) {
                            // ファイルが正しく無いので、保存先をクリア
                            executeBindStrings(statement, contentsId, "");
                        } else {
                            // オリジナルを特定する
                            String oldRootDir;
                            // The old root directory depends on the download status. A completed
                            // download is looked for under contentsBooksDir, and anything else
                            // under downloadsDir. resolveFile uses this prefix to map the source
                            // path into fullPath.
                            if (status.equals(BookTitleModel.STATUS.STATUS_DOWNLOAD_COMPLETE.toString())) {
                                oldRootDir = File.separator + resources.getString("contentsBooksDir").trim() + File.separator;
                            } else {
                                oldRootDir = File.separator + resources.getString("downloadsDir").trim() + File.separator;
                            }
                            // 新しい保存先を決める
                            File src = file;
                            File dest = StorageUtil.resolveFile(src.getAbsolutePath(), fullPath, oldRootDir);
                            // If no destination can be resolved, nothing is copied or updated and
                            // the method still returns true.
                            if (dest != null) {
                                File destParent = dest.getParentFile();
                                if (destParent != null && !destParent.exists()) {
                                    destParent.mkdirs();
                                }
                                // Copy first and delete the original only after the copy succeeds.
                                // That way a failed copy never loses the only copy of the file,
                                // and the stored path keeps pointing at the original.
                                File newFilePath = BookFileHelper.getInstance(context).copyFile(src, dest);
                                if (newFilePath == null) {
                                    // ファイルコピーに失敗したので削除しない
                                    isProcessedSuccess = false;
                                }
                                if (isProcessedSuccess) {
                                    // ファイルコピーに成功したので元ファイルは削除する
                                    BookFileHelper.getInstance(context).deleteRecursively(src);
                                    // The stored path is switched to the destination only after
                                    // the source is deleted. Both the copy and the delete have
                                    // then been attempted.
                                    executeBindStrings(statement, contentsId, dest.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Reached whenever a row was found, including when the copy failed, so any
                    // path update made above is committed. The transaction is ended in the finally
                    // block whether or not this line runs.
                    database.setTransactionSuccessful();
                }
            }
            return isProcessedSuccess;
        } catch (SQLException e) {
            throw new DatabaseException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (statement != null) {
                statement.close();
            }
            // Ends the transaction on every exit path. If setTransactionSuccessful was not
            // reached, the updates made inside it are rolled back.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    public final synchronized ArrayList<BookShelfModel> queryShelves(BookshelfQuery query) throws DatabaseException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        ArrayList<BookShelfModel> resultShelfList = new ArrayList<BookShelfModel>();
        String[] columns = {"shelf_id", "shelf_name", "shelf_attribute", "shelf_icon", "user_list_order", "default_flg", "has_lock"};
        String selection = "";
        String[] selectionArgs = new String[]{};

        // 検索条件の種類（序数）ごとに、対象の本棚属性で絞り込む
        switch (query.ordinal()) {
            case 1:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString())};
                break;
            case 2:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString())};
                break;
            case 3:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString())};
                break;
            case 4:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString())};
                break;
            case 8:
                selection = "shelf_attribute =?";
                selectionArgs = new String[]{String.valueOf(BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString())};
                break;
            default:
                break;
        }
        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            LockSettings lockSettings = LockSettings.getInstance();

            switch (query) {
            case BOOKSHELF_QUERY_ALL:
            case BOOKSHELF_QUERY_ALL_NO_RELATED_LOCK:
                String columnList =
                        columns[0] + ","
                        + columns[1] + ","
                        + columns[2] + ","
                        + columns[3] + ","
                        + columns[4] + ","
                        + columns[5] + ","
                        + columns[6];
                String subQuery;
                // Locked shelves are hidden only when the lock is enabled and the caller asked for
                // the lock-aware variant. The NO_RELATED_LOCK variants always include them.
                if (lockSettings.lockEnabled && query == BookshelfQuery.BOOKSHELF_QUERY_ALL) {
                    // 許可されていない場合は、表示しない
                    subQuery = columnList + ",1 as dummy from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                            + "' and has_lock = '0'";
                } else {
                    subQuery = columnList + ",1 as dummy from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                            + "'";
                }
                // Each branch of the union carries a constant "dummy" sort key: normal is 1,
                // sample is 5, recommend and free reading are 6, and keep box is 7. Ordering by
                // dummy and then shelf_id groups the shelves in that order. Recommend and free
                // reading share 6, so within that group they are ordered by shelf_id only. UNION
                // also drops fully identical rows.
                String sqlQuery =
                    "select " + subQuery
                    // 試し読み
                    + " union select " + columnList + ",5 as dummy from book_shelf where shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString() + "'";
                    // 預かり一覧は最後にする
                    sqlQuery += " union select " + columnList + ",7 as dummy from book_shelf where shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_KEEPBOX.toString() + "'";
                    // おすすめ一覧
                    sqlQuery += " union select " + columnList + ",6 as dummy from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_RECOMMEND.toString() + "'";
                    // フリー一覧
                    sqlQuery += " union select " + columnList + ",6 as dummy from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString() + "'";
                sqlQuery += " order by dummy, shelf_id";
                cursor = database.rawQuery(sqlQuery, null);
                break;

            case BOOKSHELF_QUERY_USEREDIT:
            case BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK:
                String sqlRawQuery =
                        "select "
                            + columns[0] + ","
                            + columns[1] + ","
                            + columns[2] + ","
                            + columns[3] + ","
                            + columns[4] + ","
                            + columns[5] + ","
                            + columns[6];

                // User-edit lists show only normal, non-default shelves, in the user's own order.
                // Locked ones are hidden under the same rule as the ALL query.
                if (lockSettings.lockEnabled && query == BookshelfQuery.BOOKSHELF_QUERY_USEREDIT) {
                    // 許可されていない場合は、非表示
                    sqlRawQuery += " from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                            + "' and default_flg = '0' and has_lock = '0' order by user_list_order asc";
                } else {
                    sqlRawQuery += " from book_shelf where shelf_attribute = '"
                            + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString()
                            + "' and default_flg = '0' order by user_list_order asc";
                }
                cursor = database.rawQuery(sqlRawQuery, null);
                break;

            default:
                // Used for every query kind not handled above, with the attribute filter chosen by
                // the ordinal switch.
                cursor = database.query("book_shelf", columns, selection, selectionArgs, "", "", "shelf_attribute,shelf_id");
                break;
            }
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    BookShelfModel tmpShelf = new BookShelfModel();
                    // The column indexes 0 to 6 follow the order of the columns array. Every query
                    // above selects the same columns in that order, and the extra dummy column
                    // comes last.
                    tmpShelf.setId(cursor.getInt(0));
                    tmpShelf.setShelfName(cursor.getString(1));
                    String shelfAttribute = cursor.getString(2);
                    // valueOf throws IllegalArgumentException if the stored attribute is not a
                    // SHELF_TYPE name, and that exception is not wrapped in DatabaseException.
                    tmpShelf.setAttribute(BookShelfModel.SHELF_TYPE.valueOf(shelfAttribute)); //本棚・サンプル等の判別用フラグ
                    tmpShelf.setIcon(cursor.getString(3));
                    tmpShelf.setUserListOrder(cursor.getInt(4));
                    tmpShelf.setDefault(cursor.getInt(5));
                    tmpShelf.setHasLock(cursor.getInt(6));
                    resultShelfList.add(tmpShelf);
                    cursor.moveToNext();
                }
            }
        } catch (SQLException e2) {
            throw new DatabaseException(e2);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultShelfList;
    }

    //サンプルに該当する固有のshelf_idを返す・該当する本棚がないときは０をかえす。
    public final int getSampleShelfId() {
        // The result is cached in counter. The value 0 means "no sample shelf", so when none
        // exists, the database is queried again on every call.
        if (counter != 0) {
            return counter;
        }
        Logger2.trace();
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String[] selectionArgs = new String[]{BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString()};
        String sqlQuery = "select shelf_id, shelf_attribute " +
                        "   from book_shelf " +
                        "   where shelf_attribute=?";
        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery(sqlQuery, selectionArgs);
            Logger2.trace();
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                counter = cursor.getInt(0);
            }
        } catch (SQLException e) {
            // 宣言なしで DatabaseException をそのまま投げる
            throw rethrowUnchecked(new DatabaseException(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger2.trace();
        return counter;
    }

    public final synchronized void moveShelf(BookShelfModel target, int newUserListOrderNo) throws DatabaseException {
        if (target.getAttribute() != BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL
                && target.getDefault() != 0) {
                throw new DatabaseException("target is not user shelf");
            }
        // 管理対象となる本棚の一覧を取得する
        ArrayList<BookShelfModel> shelfList = queryShelves(BookshelfQuery.BOOKSHELF_QUERY_USEREDIT_NO_RELATED_LOCK);

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        ContentValues contentValues = new ContentValues();
        // 移動元の本棚のオーダ番号
        int targetShelfUserListOrderNo = target.getUserListOrder();
        // 順番を上げるか否か（デフォルトは、繰り下げ）
        boolean isUpOrder = false;
        // The shift direction follows from comparing the new position with the old one. For
        // example, moving the shelf at order 5 to order 2 turns shelves 2, 3 and 4 into 3, 4 and
        // 5, and the target becomes 2. Moving from 2 to 5 turns 3, 4 and 5 into 2, 3 and 4, and
        // the target becomes 5. If the two positions are equal, only the target is rewritten, with
        // its own order.
        if (newUserListOrderNo < targetShelfUserListOrderNo) {
            isUpOrder = true;
        }
        int dstNo;

        // All order changes are made in one transaction, so the orders are committed together.
        database.beginTransaction();

        for (int i = 0; i < shelfList.size(); i++) {
            BookShelfModel shelf = shelfList.get(i);
            int shelfOrderNo = shelf.getUserListOrder();
            if (isUpOrder) {
                if ((shelfOrderNo < targetShelfUserListOrderNo) && shelfOrderNo >= newUserListOrderNo) {
                    // オーダの繰り下げ
                    dstNo = shelfOrderNo + 1;
                    shelf.setUserListOrder(dstNo);
                } else if (shelfOrderNo == targetShelfUserListOrderNo) {
                    // 移動対象の本棚
                    dstNo = newUserListOrderNo;
                    shelf.setUserListOrder(dstNo);
                } else {
                    // 変更なし
                    continue;
                }
            } else {
                if ((shelfOrderNo > targetShelfUserListOrderNo) && shelfOrderNo <= newUserListOrderNo) {
                    // オーダの繰り上げ
                    dstNo = shelfOrderNo - 1;
                    shelf.setUserListOrder(dstNo);
                } else if (shelfOrderNo == targetShelfUserListOrderNo) {
                    // targetになる
                    dstNo = newUserListOrderNo;
                    shelf.setUserListOrder(dstNo);
                } else {
                    // 変更なし
                    continue;
                }
            }

            contentValues.clear();

            contentValues.put("user_list_order", shelf.getUserListOrder());
            String[] selectionArgs = {String.valueOf(shelf.getId())};

            String where = "shelf_id=?";

            // Only shelves whose order changed reach this update. The rest skip it through
            // continue.
            database.update("book_shelf", contentValues, where, selectionArgs);
        }
        database.setTransactionSuccessful();

        if (database.inTransaction()) {
            database.endTransaction();
        }
    }

    /**
     * 該当するタイトル情報のダウンロードの状態を戻す。
     * @param contentsId コンテンツID
     */
    public final void resetDownloadState(String contentsId) {
        try {
            BookTitleModel title = getBookTitle(contentsId);
            title.setStatus(BookTitleModel.STATUS.STATUS_NORMAL);
            title.setContentsLength(null);
            title.setEtag(null);
            // -1 is stored as the downloaded size after a reset, not 0.
            title.setDownloaded_size(-1L);
            title.setSaveLocationPath(null);
            title.setDrm_type(null);
            title.setDownloadStartDate(null);
            // 更新する
            saveTitle(title);
        } catch (Exception e) {
            // DatabaseException は宣言なしで投げられるため、ここで判別する
            if (!(e instanceof DatabaseException)) {
                throw e;
            }
            Logger2.traceError();
            Logger2.logException((DatabaseException) e);
        }
    }
}
