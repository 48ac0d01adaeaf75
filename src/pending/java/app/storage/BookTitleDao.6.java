package app.storage;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import config.AppConfig;
import app.display.AppPaths;
import app.display.Logger2;
import exceptions.DatabaseException;
import format.FileFormatType;
import app.prefs.CouponPreferences;
import app.prefs.DisposableAcquisition;
import app.prefs.DownloadSettings;
import app.prefs.FirstGuidanceState;
import app.prefs.HistoryAcquisition;
import app.prefs.LockSettings;
import app.prefs.OwnerType;
import app.prefs.PreferenceSource;
import app.prefs.ReadingHistory;
import app.prefs.RecommendRequest;
import app.prefs.RecommendType;
import app.prefs.ShelfState;
import app.prefs.SortSettings;
import app.prefs.ViewerSettings;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;
import jp.telbevo.reader.R;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.shelf.OblaVelAdapterConfig;
import jp.telbevo.reader.util.web.WebViewUtil;
import jp.co.welvimex.android.epubviewer.api.AutoBookmark;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;

/**
 *
 * 書籍データベースへのアクセス
 */
public final class BookTitleDao extends BookDatabaseBase {
    public static DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    public int counter = 0;

    public static final String SHELF_NAME_UNDEFINED;

    public static final String LABEL_NONE;

    public static final String[] VOL_KEY_COLUMNS;

    /**
     * アプリのデータを初期化する.
     **/
    public final void resetApp()
    {
        String shelfName = null;

        String libraryDir = ShelfUtil2.getExternalRootPath();

        final Runtime shelf_runtime = Runtime.getRuntime();
        LinkedHashMap<String , OwnerType> map = ShelfUtil2.getStorageDirectories(context);
        Iterator iterator = map.keySet().iterator();
        File shelfFile = null;
        // 内部ストレージの書籍とサンプルファイルを削除する
        // 外部ストレージの書籍とサンプルファイルを削除する
        while(iterator.hasNext()){
            String key = (String)iterator.next();
            if(map.get(key) == OwnerType.INTERNAL) {
                shelfFile = new File(key);

                String[] fileNameList = shelfFile.list();

                // A null listing means the directory is missing or unreadable, and the whole root
                // is skipped rather than treated as an error.
                if(fileNameList != null) {
                    final String[] escapeWord = context.getResources().getStringArray(R.array.bookcase_leave_file);
                    // リストに該当しないファイル、フォルダを削除する
                    for (int index = 0; index < fileNameList.length; index++) {
                        boolean isDeleteFile = true;
                        for (String noDeleteFile : escapeWord) {
                            if (noDeleteFile.equals(fileNameList[index])) {
                                isDeleteFile = false;
                                break;
                            }
                        }
                        if (isDeleteFile) {
                            // The full path is built from the storage root plus the entry name;
                            // the name is passed as a single argv element, so spaces in it do not
                            // split the command.
                            shelfName = shelfFile + File.separator + fileNameList[index]; // フルパス
                            try {
                                // Each entry not named in the bookcase_leave_file resource array
                                // is removed recursively with an external rm -R process; exec only
                                // starts the process and does not wait for it, so the deletion may
                                // still be running when the database reset below begins.
                                shelf_runtime.exec(new String[] {"rm", "-R", shelfName});
                            } catch (IOException e) {
                                Logger2.logError(e);
                            }

                        }
                    }
                }
            }
            else {
                // 外部ストレージはアプリのディレクトリ配下のみ削除する
                shelfFile = new File(key,libraryDir);

                String[] fileNameList = shelfFile.list();
                // list() returns null when the directory does not exist or cannot be read; in that
                // case nothing is deleted and the loop moves on to the next storage root.
                if(fileNameList != null) {
                    // ファイル、フォルダを削除する
                    for (int index = 0; index < fileNameList.length; index++) {
                        shelfName = shelfFile + File.separator + fileNameList[index]; // フルパス
                        try {
                            shelf_runtime.exec(new String[] {"rm", "-R", shelfName});
                        } catch (IOException e) {
                            Logger2.logError(e);
                        }
                    }
                }
            }
        }



        // データベースの書籍を削除する
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }
        // データベースの初期化
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        // 棚のソート順を元に戻すため
        String updateNormalShelfOrder =
                "update book_shelf set sort = 1 where shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_NORMAL.toString() + "'";
        String updateSampleShelfOrder =
                "update book_shelf set sort = 3 where shelf_attribute = '"
                        + BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString() + "'";
        try {
            // All table deletions and the shelf sort resets run in one transaction so the book,
            // relation and shelf tables are cleared together; if any statement throws,
            // endTransaction is never reached and the error is only logged.
            database.beginTransaction();
            // 書籍情報データベースを全削除する
            database.execSQL("delete from book_title_volume;");

            // bookmarkテーブルリセット
            database.execSQL("delete from bookmarks;");
            // 読書中情報をクリア
            database.execSQL("delete from reading_book;");

            // シェルフとの紐付を削除する
            database.execSQL("delete from book_shelf_relation;");
            // デフォルト以外の通常棚を削除する
            database.execSQL("delete from book_shelf where shelf_attribute like '%NORMAL' and default_flg<>1;");

            // マーカー情報をクリア
            database.execSQL("delete from book_marker;");

            // 未購入情報をクリア
            database.execSQL("delete from book_title_not_purchase;");

            // The normal shelf is put back to sort 1 and the sample shelf to sort 3, which
            // restores the initial shelf ordering once the extra shelves are gone.
            database.execSQL(updateNormalShelfOrder); // 通常棚のソート順を元に戻す
            database.execSQL(updateSampleShelfOrder); // サンプルの棚のソート順を戻す

            database.setTransactionSuccessful();
            database.endTransaction();
        }
        catch (Exception ex){
            Logger2.logError(ex);
        }

        // 棚のリビジョンを初期化する
        saveShelfRevision("0", "0");


        ShelfState shelfState = new ShelfState(0);
        // 初回同期実施済みフラグOFF
        shelfState.setConfirmedSync(false);
        // 棚再構築の実施
        shelfState.logout();

        // The pending asynchronous content and physical removal flags are cleared; otherwise a
        // removal left over from before the reset could resume against the empty shelf.
        ShelfState.setRemoveContentsAsyncRecovery(false);
        ShelfState.setRemoveContentsAsync(false);
        ShelfState.setRemovePhysicalAsyncRecovery(false);
        ShelfState.setRemovePhysicalAsync(false);


        //削除フラグクリア
        ReadingHistory data = new ReadingHistory();
        // Each reading history store is marked deleted and then has its delete flag cleared, which
        // empties it while leaving no pending delete behind; the default store and the
        // LAST_PREFERNCE store are handled the same way.
        data.markDeleted();
        data.clearDeleteFlag();

        data = new ReadingHistory(PreferenceSource.LAST_PREFERNCE);
        data.markDeleted();
        data.clearDeleteFlag();

        // レコメンド実行日リセット
        RecommendRequest.saveRecommend(-1, -1,RecommendType.SAMPLE);
        RecommendRequest.saveRecommend(-1, -1,RecommendType.OLD);

        //WEB棚・ストア入手済み履歴同期情報をリセット
        HistoryAcquisition bc = new HistoryAcquisition();
        bc.resetAcquisitionDate(); // 最終取得日
        // The in-memory count and the stored history_count are both set to the empty string so the
        // two stay in agreement after the reset.
        HistoryAcquisition.historyCount = "";	// ローカル件数を初期化
        PreferenceManager2.getInstance().putString("history_count", HistoryAcquisition.historyCount, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        bc.setHasNewVolume(false);	// 新刊フラグ
        bc.setActionBarBadge(false);

        // 使い捨てモード状態のリセット
        new DisposableAcquisition();
        // The acquisition date is written as the epoch start in +0900 form and then read back into
        // the static field, so memory and storage hold the same value.
        PreferenceManager2.getInstance().putString("disposable_acquisition_date", "19700101T000000+0900"
                , PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        DisposableAcquisition.acquisitionDate = PreferenceManager2.getInstance().getString2("disposable_acquisition_date", "19700101T000000+0900"
                , PreferenceKey.SHELF_PREFERNCE);

        // クーポンモードプリファレンス破棄
        CouponPreferences.getInstance();
        PreferenceManager2.getInstance().putString("coupon_mode_start_date", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("coupon_mode_state", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("title_id", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("vol_no", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_id", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_name", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_start", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("offer_end", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_value", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_unit", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("offer_price", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("price", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("discount_price", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("discount_end_date", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("ui_label", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putString("comment", "", PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putInt("stop_flg", 0, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().putBoolean("provisional_user", false, PreferenceKey.COUPON_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.COUPON_PREFERENCE);

        //ダウンロード通知フラグをクリア
        DownloadSettings.instance.setNoticeEnabled(this.context, false);

        //ロック情報をクリア
        LockSettings.getInstance();
        Context settingContext = context;
        // The lock flag and the lock value are reset under keys read from string resources, so the
        // resource entries must stay in step with LockSettings.
        PreferenceManager2.getInstance().putBoolean(settingContext.getString(2131820842), false, PreferenceKey.LOCK_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putString(settingContext.getString(2131820847), "", PreferenceKey.LOCK_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.LOCK_SHELF_PREFERNCE);

        // 巻情報のプリファレンスをクリア
        PreferenceManager2.getInstance().clearPreferences(PreferenceKey.TITLE_VOLUME_PREFERENCE);

        // Cookieをクリア
        WebViewUtil.cleanCookies();

        AppConfig config = AppConfig.getInstance();    // UUIDの再作成
        // A new random UUID replaces the installation identifier in both the config object and the
        // stored preference, so log entries after the reset cannot be linked to earlier ones.
        config.uuid = UUID.randomUUID().toString();
        PreferenceManager2.getInstance().putString("app_uuid", config.uuid, PreferenceKey.KINESIS_LOG_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.KINESIS_LOG_PREFERENCE);
        AppConfig.setFlag(8);
        AppConfig.setFlag(9);

        // リファラーIDをクリア
        FirstGuidanceState.getInstance();
        PreferenceManager2.getInstance().putString("referrer_id", "", PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        // First guidance is marked complete after the referrer is cleared, so the guidance flow is
        // not shown again after the reset.
        FirstGuidanceState.getInstance().completeFirstGuidance();

        // ソート設定を初期化
        SortSettings.getInstance();
        // These are the default sort values for each list; they must match the defaults
        // SortSettings uses, or the screen will show a different order after the reset than on a
        // fresh install.
        PreferenceManager2.getInstance().putInt("sort_search_shelf", 1, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_search_store", 14, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_downloaded_books", 13, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_add_books", 1, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_bookmark_shelf", 1, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("sort_unpurchased_sequel_books", 17, PreferenceKey.SORT_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SORT_SHELF_PREFERNCE);

        // 書棚の表示をデフォルトに
        OblaVelAdapterConfig.getInstance(this.context).initDataEditHome();
        // ビューアー設定全削除
        Context viewerContext = this.context;
        try {
            // MODE_MULTI_PROCESS is used so a viewer running in another process sees these files
            // again on its next access.
            SharedPreferences sharedPreferences = viewerContext.getSharedPreferences("viewerPreference", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The viewer preferences are cleared key by key and committed, and the settings are
            // reloaded afterwards so the viewer picks up the defaults.
            for (String prefKey : sharedPreferences.getAll().keySet()) {
                editor.remove(prefKey);
            }
            editor.commit();
            // 以下のキーは残す
            String keepKey1 = viewerContext.getString(2131821533);
            String keepKey2 = viewerContext.getString(2131821241);
            String keepKey3 = viewerContext.getString(2131821251);
            SharedPreferences subPreferences = viewerContext.getSharedPreferences("viewerSubPreference", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor subEditor = subPreferences.edit();
            for (String prefKey : subPreferences.getAll().keySet()) {
                // In the sub-preferences, show_viewershelf_announce and three resource-named keys
                // are kept, while every other key is removed.
                if (!"show_viewershelf_announce".equals(prefKey) && !keepKey1.equals(prefKey) && !keepKey2.equals(prefKey)
                        && !keepKey3.equals(prefKey)) {
                    subEditor.remove(prefKey);
                }
            }
            subEditor.commit();
            ViewerSettings.instance.loadSettings(viewerContext);
        }
        catch(Exception ex){
            Logger2.logError(ex);
        }
        // キャッシュファイルを削除する
        try {
            // キャッシュディレクトリ
            String photoDir = AppPaths.resourceBundle.getString("getBaseDir").trim() //$non-NLS-1$
                    + this.context.getPackageName()
                    + AppPaths.resourceBundle.getString("getThumnailDir").trim(); //$non-NLS-1$
            File file = new File(photoDir);

            // .copを削除
            try {
                // Deletion failures for .cop, .udt and .bps files are ignored, so one failing
                // pattern does not stop the cleanup of the others or of the viewer tables.
                BookFileHelper.getInstance(this.context).removeFiles(file, "*.cop", false);
            } catch (IOException | InterruptedException ignored) {
                // 削除できなくても続行する
            }

            // .udtを削除
            try {
                BookFileHelper.getInstance(this.context).removeFiles(file, "*.udt", false);
            } catch (IOException | InterruptedException ignored) {
                // 削除できなくても続行する
            }

            // BookmarkModelを全削除する
            DaoFactory.getInstance(this.context).getBookMarkForViewer().truncate();
            // BookParamModelを全削除する
            DaoFactory.getInstance(this.context).getBookConfig().truncate();

            // DEFAULT_PREFERENCE情報をクリア
            PreferenceManager2.getInstance().clearPreferences(PreferenceKey.DEFAULT_PREFERENCE);
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.DEFAULT_PREFERENCE);


            // コピーしたbpsのファイルは削除する
            try {
                BookFileHelper.getInstance(this.context).removeFiles(file, "*.bps", false);
            } catch (IOException | InterruptedException ignored) {
                // 削除できなくても続行する
            }
            AutoBookmark.clear(this.context);
        }
        catch(Exception ex){
            Logger2.logError(ex);
        }

        // セッションをクリア
        AccountManager.getInstance().clearSession();

        // エラー文言の復元
        PreferenceManager2.getInstance().putBoolean("error_need_login", false, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        // The free-reading sync is the last step and runs against the freshly emptied database and
        // shelves.
        getInstance().syncFreeReadings();
    }

    /**
     * サンプル本棚の読込.
     *
     * @return アプリケーション内の本棚モデル
     * @throws DatabaseException SQLException発生時
     **/
    public final BookShelfModel loadSampleShelf()
        throws DatabaseException {

        // The order is fixed to purchase date, so only that branch of the switch below is ever
        // taken.
        final BookOrder order = BookOrder.ORDER_BY_PURCHASE_DATE;

        Logger2.trace();

        BookShelfModel shelfModel = null;

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("select bs.shelf_id, bs.shelf_name, bs.shelf_attribute");
        sb.append(", bt.title_id, bt.vol_no");
        sb.append(", bt.title_name, bt.title_kana, bt.author_name, bt.author_name_kana, bt.contents_id");
        sb.append(", bt.title_vol_name, bt.vol_name, bt.publisher_name, bt.image_url");
        sb.append(", bt.dt_open, bt.dt_close, bt.last_modified, bt.read_expiration, bt.publish_type");
        sb.append(", bt.file_size, bt.order_group, bt.purchase_date, bt.supported, bt.page_num, bt.restrict_num");
        sb.append(", bt.download_status, bt.contents_length, bt.etag, bt.category_id, bt.downloaded_size, bt.viewer_flg");
        sb.append(", bt.keep_flg, bt.keep_date, bt.log_sequence, bt.order_by_genre");
        sb.append(", bt.sample_file_size, bt.sample_contents_id, bt.sample_log_sequence, bt.sample_download_status");
        sb.append(", bt.current_sample_file_format_type, bt.current_sample_file_last_modified");
        sb.append(", bt.sample_download_file_format_type,bt.sample_download_file_last_modified");
        sb.append(", bt.sample_file_redownload_alert_status");
        sb.append(", bt.sample_contents_length, bt.sample_etag, bt.sample_downloaded_size, bt.sample_viewer_flg");
        sb.append(", bt.sample_save_location_path, bt.drm_type, bt.sample_drm_type");
        // This is an inner join over the shelf, relation and volume tables, so a shelf with no
        // related volumes returns no rows at all; in that case the shelf id and name are not set.
        sb.append("    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr");
        sb.append("    where bs.shelf_id = bsr.shelf_id");
        sb.append("      and bsr.title_id = bt.title_id");
        sb.append("      and bsr.vol_no = bt.vol_no");
        // The shelf attribute is passed as a bound argument rather than spliced into the SQL text.
        sb.append("      and bs.shelf_attribute = ? ");


        switch (order) {
            case ORDER_BY_TITLE_VOL_NO:
                sb.append(" order by bt.title_id,bt.disp_order,bt.vol_no ");
                break;
            case ORDER_BY_PURCHASE_DATE:
                // datetime() makes the purchase dates compare as times instead of plain text;
                // newest comes first.
                sb.append(" order by datetime(bt.purchase_date) desc ");
                break;
            case ORDER_BY_RELEASE_DATE:
                sb.append(" order by datetime(bt.dt_open) desc ");
                break;
            case ORDER_BY_KEEP_DATE:
                sb.append(" order by " + getNKeepDateSql("bt") + " desc ");
                break;
            case ORDER_BY_TITLE_KANA:
                sb.append(" order by bt.title_kana desc ");
                break;
            case ORDER_BY_AUTHOR_NAME_KANA:
                sb.append(" order by bt.author_name_kana desc ");
                break;
            case ORDER_BY_USER_SETTING:
                sb.append(" order by bsr.list_group_order desc ");
                break;
            default:
                break;
        }
        shelfModel = new BookShelfModel();
        List<BookTitleModel> books = new ArrayList<BookTitleModel>();
        Cursor cs = null;
        String [] args = {BookShelfModel.SHELF_TYPE.SHELF_TYPE_SAMPLE.toString()};
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cs = database.rawQuery(sb.toString(), args);

            // The shelf fields are read from the first row, since every row of the result belongs
            // to the same sample shelf.
            if (cs != null && cs.getCount() > 0) {
                cs.moveToFirst();
                shelfModel.setId(cs.getInt(0));
                shelfModel.setShelfName(cs.getString(1));
                shelfModel.setAttribute(BookShelfModel.SHELF_TYPE.valueOf(cs.getString(2)));
                // This loop must advance the cursor once per row, with moveToNext at the end of
                // each pass; a missing advance would read the same row getCount times.
                for (int i = 0; i < cs.getCount(); i++) {
                    BookTitleModel bookTitleModel = new BookTitleModel();
                    bookTitleModel.setTitleID(cs.getString(cs.getColumnIndex("title_id"))); // タイトルID
                    bookTitleModel.setTitle(cs.getString(cs.getColumnIndex("title_name"))); // タイトル
                    bookTitleModel.setImageURL(cs.getString(cs.getColumnIndex("image_url"))); // 画像URL

                    bookTitleModel.setAuthorName(cs.getString(cs.getColumnIndex("author_name"))); // 著者名
                    // On the sample shelf the contents id, status, size, length, etag, viewer flag
                    // and DRM fields come from the sample_ columns instead of the full-book
                    // columns.
                    bookTitleModel.setContentsID(cs.getString(cs.getColumnIndex("sample_contents_id"))); // コンテンツID
                    // valueOf throws IllegalArgumentException on an unknown status and
                    // NullPointerException on a null one, and neither is caught by the
                    // SQLException handler.
                    bookTitleModel.setStatus(BookTitleModel.STATUS.valueOf(cs.getString(cs.getColumnIndex("sample_download_status")))); // ステータス
                    bookTitleModel.setSize(cs.getInt(cs.getColumnIndex("sample_file_size"))); // 容量

                    bookTitleModel.setVolNo(cs.getString(cs.getColumnIndex("vol_no"))); // 巻数
                    bookTitleModel.setContentsName(cs.getString(cs.getColumnIndex("title_vol_name"))); // 巻名
                    if (cs.isNull(cs.getColumnIndex("sample_contents_length"))) {
                        bookTitleModel.setContentsLength(null);
                    }
                    else {
                        bookTitleModel.setContentsLength(cs.getLong(cs.getColumnIndex("sample_contents_length"))); // contentsLength
                    }
                    if (cs.isNull(cs.getColumnIndex("category_id"))) {
                        // Nulls are mapped to sentinels: category -1, downloaded size -1, viewer
                        // and keep flags 0, expiration and save path as an empty string.
                        bookTitleModel.setCategory_id(-1);
                    }
                    else {
                        bookTitleModel.setCategory_id(cs.getInt(cs.getColumnIndex("category_id")));
                    }
                    bookTitleModel.setVolName(cs.getString(cs.getColumnIndex("vol_name"))); // 巻名
                    bookTitleModel.setCompany(cs.getString(cs.getColumnIndex("publisher_name"))); // 出版社情報
                    if (cs.isNull(cs.getColumnIndex("sample_downloaded_size"))) {
                        bookTitleModel.setDownloaded_size(-1L);
                    }
                    else {
                        bookTitleModel.setDownloaded_size(cs.getInt(cs.getColumnIndex("sample_downloaded_size"))); // ダウンロード済みサイズ
                    }
                    bookTitleModel.setRelease_date(cs.getString(cs.getColumnIndex("dt_open"))); // 発売日

                    if (cs.isNull(cs.getColumnIndex("sample_viewer_flg"))) {
                        bookTitleModel.setViewer_flg(0);
                    }
                    else {
                        bookTitleModel.setViewer_flg(cs.getInt(cs.getColumnIndex("sample_viewer_flg"))); // viewer_flg
                    }
                    if (cs.isNull(cs.getColumnIndex("keep_flg"))) {
                        bookTitleModel.setKeep_flg(0);
                    }
                    else {
                        bookTitleModel.setKeep_flg(cs.getInt(cs.getColumnIndex("keep_flg"))); // keep_flg
                    }
                    bookTitleModel.setKeep_date(cs.getString(cs.getColumnIndex("keep_date"))); // keep_date
                    bookTitleModel.setEtag(cs.getString(cs.getColumnIndex("sample_etag"))); // ETag
                    if (cs.isNull(cs.getColumnIndex("read_expiration"))) {
                        bookTitleModel.setRead_expiration(""); // 有効期限
                    }
                    else {
                        bookTitleModel.setRead_expiration(cs.getString(cs.getColumnIndex("read_expiration"))); // 有効期限
                    }
                    bookTitleModel.setTitle_kana(cs.getString(cs.getColumnIndex("title_kana"))); // タイトル（かな）
                    bookTitleModel.setAuthor_name_kana(cs.getString(cs.getColumnIndex("author_name_kana"))); // 著者名（かな）
                    bookTitleModel.setPublish_type_id(cs.getString(cs.getColumnIndex("publish_type"))); // 出版形態
                    bookTitleModel.setSupported(cs.getString(cs.getColumnIndex("supported"))); // 対応区分
                    bookTitleModel.setPage_num(cs.getInt(cs.getColumnIndex("page_num"))); // ページ数
                    // 現在のサンプルのファイル情報
                    if( cs.isNull(cs.getColumnIndex("current_sample_file_format_type")) ) {
                        // When the format type is null the value falls back to
                        // FileFormatType.UNDEFINED, and the last-modified time stays null rather
                        // than 0.
                        bookTitleModel.setCurrentSampleFileFormatType(FileFormatType.UNDEFINED);
                    }
                    else {
                        bookTitleModel.setCurrentSampleFileFormatType(FileFormatType.of(cs.getInt(cs.getColumnIndex("current_sample_file_format_type")))); // 現在のサンプルのフォーマット区分
                    }
                    if( cs.isNull(cs.getColumnIndex("current_sample_file_last_modified")) ) {
                        bookTitleModel.setCurrentSampleFileLastModified(null);
                    }
                    else {
                        bookTitleModel.setCurrentSampleFileLastModified(cs.getLong(cs.getColumnIndex("current_sample_file_last_modified"))); // 現在のサンプルのLastModified
                    }
                    // ダウンロードするサンプルのファイル情報
                    if( cs.isNull(cs.getColumnIndex("sample_download_file_format_type")) ) {
                        bookTitleModel.setSampleDownloadFileFormatType(FileFormatType.UNDEFINED);
                    }
                    else {
                        bookTitleModel.setSampleDownloadFileFormatType(FileFormatType.of(cs.getInt(cs.getColumnIndex("sample_download_file_format_type")))); // ダウンロードするサンプル区分
                    }
                    if( cs.isNull(cs.getColumnIndex("sample_download_file_last_modified")) ) {
                        bookTitleModel.setSampleDownloadFileLastModified(null);
                    }
                    else {
                        bookTitleModel.setSampleDownloadFileLastModified(cs.getLong(cs.getColumnIndex("sample_download_file_last_modified"))); // ダウンロードするサンプルのLastModified
                    }

                    // サンプル再ダウンロードお知らせアラート状態
                    bookTitleModel.setSampleFileRedownloadAlertStatus(cs.getInt(cs.getColumnIndex("sample_file_redownload_alert_status")));
                    if( cs.isNull(cs.getColumnIndex("sample_save_location_path")) ) {
                        bookTitleModel.setSaveLocationPath("");
                    }
                    else {
                        bookTitleModel.setSaveLocationPath(cs.getString(cs.getColumnIndex("sample_save_location_path")));
                    }
                    if (cs.isNull(cs.getColumnIndex("sample_drm_type"))) {
                        bookTitleModel.setDrm_type(null);
                    }
                    else {
                        bookTitleModel.setDrm_type(BookTitleModel.DRM.valueOf(cs.getString(cs.getColumnIndex("sample_drm_type")))); // DRM種類
                    }

                    // The volume-specific fields are reset after the sample values have been
                    // copied into the model.
                    resetVolumeFields(bookTitleModel);

                    books.add(bookTitleModel);
                    cs.moveToNext();
                }
                shelfModel.setBooks(books);
            }
            else {
                // An empty result still yields a model with an empty book list, never a null one.
                shelfModel.setBooks(books);
            }
        } catch (SQLException ex) {
            // ログには書かず、上位に移譲する
            throw new DatabaseException((Throwable) ex);
        }
        finally {
            if (cs != null) {
                // The cursor is closed on every path, including when the exception above is
                // thrown.
                cs.close();
            }
        }

        Logger2.trace();
        return shelfModel;
    }

}
