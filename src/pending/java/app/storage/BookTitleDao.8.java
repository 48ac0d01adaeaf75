package app.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import analytics.AnalyticsTracker;
import app.display.Logger2;
import exception.ApiException;
import exception.DatabaseException;
import app.format.EbookFormat;
import app.prefs.DisposableAcquisition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.HistoryListModel;
import jp.telbevo.reader.model.HistoryModel;

/**
 * Keeps the shelf in step with the server's disposal history and moves single volumes between
 * shelves; both paths share one lazily opened database handle.
 */
public final class BookTitleDao extends ManagerBase {

    /**
     * Shared formatter with no time zone set, so parsed purchase dates use the device default
     * zone; SimpleDateFormat is not thread-safe, so concurrent parsing through this field can
     * corrupt results.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public static final String[] contentsColumns = { "contents_id", "purchase_date", "supported", "last_modified", "image_url", "current_file_last_modified", "download_file_last_modified", "current_file_format_type", "viewer_flg", "download_status", "drm_type" };

    public static final String[] volumeColumns;

    public static final String volumeWhere;

    public static final String[] KEEP_COLUMNS;

    public SQLiteDatabase database;

    public static DatabaseHelper dbHelper;

    public int counter = 0;

    public boolean dirty = false;

    public static final String[] DOWNLOAD_INFO_COLUMNS;

    public static final String[] SHELF_COLUMNS;

    /**
     * タイトル履歴連携処理Call
     */
    public final void syncHistory(final ReaderModel readerModel) throws ApiException, DatabaseException {
        int page_count = 1;

        // 取得したコンテンツのタイトルリスト
        final ArrayList<ShelfBookTitle> bookList = new ArrayList<>();

        // サーバーから取得した本をすべて格納する
        final ArrayList<ShelfBookTitle> allBookList = new ArrayList<>();

        // 取得したshelfId一覧
        final ArrayList<Integer> shelfIdList = new ArrayList<>();

        int count = 0;

        String format_purchase_date = null;

        // 前回保存した取得日時
        new DisposableAcquisition();
        String captureDateStr = DisposableAcquisition.disposableAcquisitionDate;
        while (true) {

            bookList.clear();
            // Pages are fetched 20000 at a time, starting at page 1 and filtered by the last saved
            // acquisition date.
            final HistoryListModel titleModel  = StoreApi.getInstance().fetchDisposables(readerModel, page_count, 20000, captureDateStr);
            // When the reader model reports ready, the sync stops at once: shelf relations,
            // deletions and the saved acquisition date are all skipped for this run.
            if (readerModel.ready) {
                return;
            }

            // 本一覧を取得
            final ArrayList<HistoryModel> disposables = titleModel.getHistoryInfo();

            // Every disposal that has a dispose date adds one entry to bookList, null for titles
            // missing from the ledger, so bookList counts processed disposals, not created shelf
            // objects.
            for (HistoryModel disposable : disposables) {
                // 破棄日のない履歴は対象外
                if (disposable.getDisposeDate() == null) {
                    continue;
                }

                // 書棚へ挿入するオブジェクト生成
                final BookTitleModel bookTitle = new BookTitleModel();
                bookTitle.setTitleID(disposable.getTitleID());
                bookTitle.setVolNo(disposable.getVolumeNumber());

                disposable.getDisposeDate();

                int shelfKind;

                // 台帳取得と種別判定を同期化
                synchronized (this) {
                    // 台帳よりタイトル情報を取得する
                    String[] keyword = new String[2];
                    keyword[0] = bookTitle.getTitleID();
                    keyword[1] = bookTitle.getVolNo();

                    Cursor cursor_title = null;

                    try {

                        if (database == null) {
                            database = dbHelper.getWritableDatabase();
                        }

                        // Matches on title ID and volume number; only the first row is read when
                        // several match.
                        cursor_title = database.query("book_title_volume", volumeColumns, volumeWhere, keyword, "", "", "");
                        if (cursor_title != null && cursor_title.getCount() > 0) {
                            cursor_title.moveToFirst();
                            bookTitle.setContentsID(cursor_title.getString(cursor_title.getColumnIndex("contents_id")));
                            format_purchase_date = cursor_title.getString(cursor_title.getColumnIndex("purchase_date"));

                            // An unparsable purchase date clears the date instead of failing the
                            // sync.
                            try {
                                if (format_purchase_date != null && !"".equals(format_purchase_date)) {
                                    long longDate = dateFormat.parse(format_purchase_date).getTime();
                                    bookTitle.setPurchaseDate(new java.sql.Date(longDate));
                                }

                            } catch (ParseException e) {
                                bookTitle.setPurchaseDate(null);
                            }

                            bookTitle.setImageURL(cursor_title.getString(cursor_title.getColumnIndex("image_url")));

                            //本のステータス
                            if (cursor_title.isNull(cursor_title.getColumnIndex("download_status"))) {
                                bookTitle.setStatus(BookTitleModel.STATUS.STATUS_NORMAL);
                            } else {
                                // valueOf throws IllegalArgumentException for a stored status that
                                // is not an enum constant; that exception is not caught here.
                                bookTitle.setStatus(BookTitleModel.STATUS.valueOf(cursor_title.getString(cursor_title.getColumnIndex("download_status"))));
                            }

                            //Downloadされたファイルのフォーマット
                            if (cursor_title.isNull(cursor_title.getColumnIndex("download_file_format_type"))) {
                                bookTitle.setDownloadFileFormatType(EbookFormat.UNDEFINED);
                            } else {
                                bookTitle.setDownloadFileFormatType(EbookFormat.of(cursor_title.getInt(cursor_title.getColumnIndex("download_file_format_type"))));
                            }

                            //最終ファイル時間
                            if (cursor_title.isNull(cursor_title.getColumnIndex("download_file_last_modified"))) {
                                bookTitle.setDownloadFileLastModified(null);
                            } else {
                                bookTitle.setDownloadFileLastModified(cursor_title.getLong(cursor_title.getColumnIndex("download_file_last_modified")));
                            }

                            // 保存場所のパス
                            if (cursor_title.isNull(cursor_title.getColumnIndex("save_location_path"))) {
                                bookTitle.setSaveLocationPath("");
                            } else {
                                bookTitle.setSaveLocationPath(cursor_title.getString(cursor_title.getColumnIndex("save_location_path")));
                            }

                            // DRM
                            if (!cursor_title.isNull(cursor_title.getColumnIndex("drm_type"))) {
                                bookTitle.setDrm_type(BookTitleModel.DRM.valueOf(cursor_title.getString(cursor_title.getColumnIndex("drm_type"))));
                            }

                            // ダウンロード開始した時間
                            if (cursor_title.isNull(cursor_title.getColumnIndex("download_start_date"))) {
                                bookTitle.setDownloadStartDate(null);
                            } else {
                                bookTitle.setDownloadStartDate(cursor_title.getString(cursor_title.getColumnIndex("download_start_date")));
                            }

                            // shelf_idを取得
                            int shelfId = queryShelfIdForContents(bookTitle.getTitleID(), true);
                            if (shelfId != -1) {
                                // shelf_idを設定
                                bookTitle.setShelfID(shelfId);
                            }

                            // sample判定
                            BookTitleModel.STATUS sampleStatus = BookTitleModel.STATUS.valueOf(cursor_title.getString(cursor_title.getColumnIndex("sample_download_status")));
                            if (sampleStatus != BookTitleModel.STATUS.STATUS_NORMAL) {
                                shelfKind = 7; // サンプルファイル
                            } else {
                                shelfKind = 5; // 購入ファイル
                            }

                        } else {
                            // A title with no ledger row gets kind 3 and never becomes a shelf
                            // object.
                            shelfKind = 3; // 台帳に無い本
                        }
                    } catch (SQLException e) {
                        throw new DatabaseException((Throwable) e);

                    } finally {
                        if (cursor_title != null) {
                            cursor_title.close();
                        }
                    }
                }

                final ShelfBookTitle target;
                if (shelfKind == 3) {
                    // 台帳に無い本はオブジェクトを作らない
                    target = null;
                } else {
                    String sampleContentsID = null;

                    if (shelfKind == 7) {
                        // サンプルのコンテンツIDを取得する
                        final String titleId = bookTitle.getTitleID();
                        final String volNo = bookTitle.getVolNo();
                        Cursor cursor = null;
                        try {
                            // dbHelper is static and created here only if absent, while the ledger
                            // lookup above uses it without this check.
                            if (dbHelper == null) {
                                final Context context = this.context;
                                dbHelper = new DatabaseHelper(context);
                            }

                            // dbが空なら開く
                            if (database == null) {
                                database = dbHelper.getWritableDatabase();
                            }

                            final String[] columns = new String[]{"sample_contents_id"};
                            final String[] whereValue = new String[]{titleId, volNo};

                            cursor = database.query("book_title_volume", columns, "title_id = ? AND vol_no = ?", whereValue, null, null, null);

                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                if (!cursor.isNull(cursor.getColumnIndex("sample_contents_id"))) {
                                    sampleContentsID = cursor.getString(cursor.getColumnIndex("sample_contents_id"));
                                }
                            }

                        } catch (SQLException e) {
                            // A failed sample lookup is only logged; the entry is still shelved
                            // with a null sample contents ID.
                            Logger2.error(e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    }

                    // 書棚へ挿入
                    dirty = true;

                    // shelf_idを取得
                    int shelfId = bookTitle.getShelfID();
                    target = new ShelfBookTitle(bookTitle);
                    // The sample contents ID is cleared first so an ID carried from the copied
                    // model never survives when the lookup found none.
                    target.sContentsID = null;
                    target.status = shelfKind;
                    target.setShelfID(shelfId);
                    target.sContentsID = sampleContentsID;
                }
                // target is null for kind 3, so callers receiving bookList must handle null
                // entries.
                bookList.add(target);

                // 処理件数を更新
                ++count;
            }

            // 取得したタイトル一覧よりshelfIDを記憶する
            shelfIdList.addAll(updateShelfRelations(bookList));

            // 取得したコンテンツを記憶する
            allBookList.addAll(bookList);

            ++page_count;
            // A page shorter than 20000 ends the loop. A page of exactly 20000 triggers one more
            // fetch, which may come back empty. Because bookList only counts disposals that have a
            // dispose date, a full server page with undated entries also ends the loop early.
            if (bookList.size() != 20000) {
                break;
            }

        }

        // サーバーから取得したshelfId一覧に対し、本が並び替えなどの制御系の処理を依頼する
        for (final int shellfId : shelfIdList) {
            // purchasableではない書棚は飛ばす
            if (!isPurchasableType(shellfId)) {
                continue;
            }

            reorderShelfVolumes(shellfId);
        }

        // 未購入本を削除する
        deleteNotPurchasedTitles();

        removeShelfItemsAsync(allBookList, true);

        // 取得日時を保存する
        final Calendar calendarGMT = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        final long timeGMT = calendarGMT.getTimeInMillis();
        final Date dateGMT = new Date(timeGMT);
        DisposableAcquisition.saveAcquisitionDate(DisposableAcquisition.dateFormat.format(dateGMT));

        // 処理件数を送信する
        if (count > 0) {
            final Bundle params = new Bundle();
            params.putInt("complete_number", count);
            AnalyticsTracker.getInstance().logEvent("remove_auto", params);
        }
    }

    /**
     * 対象の本を指定の書棚へ移動させる。
     */
    public final synchronized void saveVolume(final int shelf_id, final String contents_id, final String title_id) {
        // データベースの準備をする
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            // dbが空なら開く
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            // トランザクション開始
            database.beginTransaction();

            // 台帳情報を登録します
            insertShelfRelation(database, contents_id, title_id, shelf_id);

            // Without this call, endTransaction rolls the insert back; an exception from the
            // insert skips it and causes that rollback.
            database.setTransactionSuccessful();

        } finally {
            // Ends the transaction only if one is open, so a failure while opening the database
            // does not call endTransaction with no transaction started.
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

}
