package app.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.display.AppPaths;
import app.display.TraceLog;
import app.errors.DataAccessException;
import jp.telbevo.reader.control.helper.BookFileHelper;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;
import jp.telbevo.reader.model.FreeReadingModel;
import jp.telbevo.reader.shelf.thumbnail.ThumbnailUtil;

public final class BookDatabase extends ManagerBase {
    public static DatabaseHelper dbHelper;

    public static final String[] contentsColumns = {
        "contents_id",
        "purchase_date",
        "supported",
        "last_modified",
        "image_url",
        "current_file_last_modified",
        "download_file_last_modified",
        "current_file_format_type",
        "viewer_flg",
        "download_status",
        "drm_type"};

    public static final String SELECT_TITLE_SQL;
    public static final String SELECT_VOLUME_SQL;
    public static final String SELECT_SHELF_SQL;

    public SQLiteDatabase database;
    public int counter = 0;
    public boolean dirty = false;


    /**
     * 未購入書籍をDBから読み込む.
     *
     * @param titleID タイトルID
     * @param sortFlg 並び順フラグ
     * @param contentsList コンテンツリスト
     * @param volumes 本棚表示用冊リスト
     * @throws DataAccessException アプリ内データアクセス例外
     */
    public synchronized void loadNotPurchasedBooks(String titleID, int sortFlg, ArrayList<BookTitleModel> contentsList, ArrayList<BookTitleNoPurchasedModel> volumes)
            throws DataAccessException {
        TraceLog.traceMethod();
        if (volumes == null) {
            return;
        }
        // An empty list would leave the IN list without its parentheses and make the SQL invalid,
        // so nothing is loaded.
        if (contentsList.size() == 0) {
            return;
        }
        Cursor cur = null;
        Cursor cur2 = null;
        Cursor cur3 = null;
        Cursor cur4 = null;
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this.context);
        }

        String[] buffSQL = {titleID};

        StringBuffer volumeIDsToNotSelect = new StringBuffer();
        for (int i = 0; i < contentsList.size(); i++) {
            BookTitleModelSmall model = contentsList.get(i);
            if (i == 0) {
                // Builds a quoted SQL IN list from the owned volumes, e.g. volumes 1, 2, 3 give
                // ('1','2','3'). A one-element list gets both the opening and the closing branch,
                // so it becomes ('1','1').
                volumeIDsToNotSelect.append("(" + "'" + String.valueOf(model.getVolNo()).replace("'", "''") + "'" + ",");
            }
            if (i == contentsList.size() - 1) {
                volumeIDsToNotSelect.append("'" + String.valueOf(model.getVolNo()).replace("'", "''") + "'" + ")");
            }
            if (i > 0 && i < contentsList.size() - 1) {
                volumeIDsToNotSelect.append("'" + String.valueOf(model.getVolNo()).replace("'", "''") + "'" + ",");
            }
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append("select vol_no from book_title_volume ");
        buffer.append(" where keep_flg = 1 and title_id = ? ");
        buffer.append("   and purchase_date is not null");

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cur3 = database.rawQuery(buffer.toString(), buffSQL);
            StringBuilder buffer2 = new StringBuilder();
            cur3.moveToFirst();

            buffer2.append(volumeIDsToNotSelect);

            // keep_flgが立った購入済み巻のvol_noも削除対象のリストに加える.
            for (int i = 0; i < cur3.getCount(); i++) {
                // Each purchased vol_no is spliced in just before the closing parenthesis, so the
                // list must already be closed by line 83; every value is quoted and single quotes
                // are doubled because it goes into the SQL text, not a bind argument.
                buffer2.insert(buffer2.indexOf(")"), "," + "'" + String.valueOf(cur3.getString(cur3.getColumnIndex("vol_no"))).replace("'", "''") + "'");
                cur3.moveToNext();
            }
            // The title ID of the first list entry is used for the delete and image queries, while
            // the volume query and the final select use the titleID parameter; both are assumed to
            // name the same title.
            String titleIDArg = String.valueOf(contentsList.get(0).getTitleID());
            // コンテンツDBとの差分所有巻を非購入巻DBから削除する.
            String delSQL = "delete from book_title_not_purchase where title_id = ? "
                + " and vol_no in " + buffer2.toString();
            String strInVol = "select image_url from book_title_not_purchase"
                + " where title_id = ? " + " and vol_no in " + volumeIDsToNotSelect.toString();
            String strPurVol = "select image_url from book_title_volume"
                + " where title_id = ? " + " and vol_no in " + volumeIDsToNotSelect.toString();
            updatePublisherName(volumeIDsToNotSelect, contentsList.get(0).getTitleID());

            // 購入済み巻のimage_url(サムネイル削除の除外判定用)
            cur = database.rawQuery(strPurVol, new String[] {titleIDArg});

            cur2 = database.rawQuery(strInVol, new String[] {titleIDArg});
            // imageURLが存在するときのみ、サムネイルファイルを削除する.
            if (cur2 != null && cur2.getCount() > 0) {
                cur2.moveToFirst();
                for (int c2i = 0; c2i < cur2.getCount(); c2i++) {
                    String inImageURL = cur2.getString(cur2.getColumnIndex("image_url"));
                    boolean isPurchaseExist = false;

                    // A thumbnail is deleted only when no purchased volume of the same title
                    // shares its image_url, since that file is still shown for the purchased copy.
                    cur.moveToFirst();
                    for (int cur_i = 0; cur_i < cur.getCount(); cur_i++) {
                        // beforeとimage_urlが一緒の時、ファイルは存在していので削除しない.
                        if (cur.getString(cur.getColumnIndex("image_url")).equals(inImageURL)) {
                            isPurchaseExist = true;
                            break;
                        }
                        cur.moveToNext();
                    }
                    if (isPurchaseExist == false) {
                        // The instance is fetched before the static delete, presumably so the
                        // helper is set up with the application context; the result is not used.
                        BookFileHelper.getInstance(MainApplication.appContext);
                        // An empty URL gives no thumbnail path, so deletion is skipped; a failed
                        // delete is only logged, so the rows are still removed.
                        if ("".equals(inImageURL) == false) {
                            try {
                                BookFileHelper.deleteRecursively(ThumbnailUtil.getThumbnailPath(inImageURL));
                            } catch (Exception e) {
                                TraceLog.logException(e);
                            }
                        }
                    }
                    cur2.moveToNext();
                }
            }
            // The delete runs only after the thumbnail loop, because the loop reads image_url from
            // the rows this removes. Its list also holds the vol_no of kept, purchased volumes,
            // while the thumbnail check uses only the passed-in list.
            database.execSQL(delSQL, new Object[] {titleIDArg});

            buffer2 = new StringBuilder();
            // supported is selected twice; getColumnIndex returns one of them and both hold the
            // same value.
            buffer2.append("select bt.title_id, bt.image_url, bt.contents_id, bt.vol_no, bt.disp_order, bt.title_vol_name, bt.author_name, bt.supported, bt.read_expiration, bt.supported, bt.dt_close, bt.publisher_name, bt.has_sample");
            buffer2.append("   from ");
            buffer2.append("book_title_not_purchase");
            buffer2.append(" bt ");
            buffer2.append("   where bt.title_id = ? ");

            // sortFlg 0 lists ascending by disp_order and then vol_no; any other value lists
            // descending.
            if (sortFlg == 0) {
                buffer2.append("     order by bt.disp_order asc, bt.vol_no asc");
            } else {
                buffer2.append("     order by bt.disp_order desc, bt.vol_no desc");
            }

            cur4 = database.rawQuery(buffer2.toString(), buffSQL);
            if (cur4 != null && cur4.getCount() > 0) {
                cur4.moveToFirst();
                for (int curNP_i = 0; curNP_i < cur4.getCount(); curNP_i++) {
                    BookTitleNoPurchasedModel model = new BookTitleNoPurchasedModel();
                    model.setImageURL(cur4.getString(cur4.getColumnIndex("image_url")));
                    model.setContentsID(cur4.getString(cur4.getColumnIndex("contents_id")));
                    model.setContentsName(cur4.getString(cur4.getColumnIndex("title_vol_name")));
                    model.setRead_expiration(cur4.getString(cur4.getColumnIndex("read_expiration")));
                    boolean expirationCheckSts = true;

                    // 内閲覧期限日時チェック(read_expiration)
                    if (model.getRead_expiration() != null && "".equals(model.getRead_expiration()) == false) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date nowDate = new Date();
                            StringBuilder expirationDate = new StringBuilder(model.getRead_expiration());
                            // A date-only value such as 2020-01-31 is padded to 2020-01-31
                            // 00:00:00, so it expires at the start of that day. Any length other
                            // than 19 is padded, and a value that then fails to parse is ignored
                            // and the volume stays listed.
                            if (expirationDate.length() != 19) {
                                expirationDate.append(" 00:00:00");
                            }
                            // read_expiration(内閲覧期限)をチェックし、期限切れの場合は一覧に追加しない.
                            Date ut = sdf.parse(expirationDate.toString());
                            // The value is parsed in the device's default time zone.
                            if (nowDate.after(ut)) {
                                // 閲覧期限が切れたのでステータスを更新.
                                expirationCheckSts = false;
                            }
                        } catch (Exception e) { /* NOP */ }
                    }

                    model.setSupported(cur4.getString(cur4.getColumnIndex("supported")));
                    model.setVolNo(cur4.getString(cur4.getColumnIndex("vol_no")));
                    model.setDispOrder(cur4.getInt(cur4.getColumnIndex("disp_order")));
                    model.setAuthorName(cur4.getString(cur4.getColumnIndex("author_name")));
                    model.setPublisherName(cur4.getString(cur4.getColumnIndex("publisher_name")));
                    model.setHasSample(cur4.getString(cur4.getColumnIndex("has_sample")));
                    String strDtClose = cur4.getString(cur4.getColumnIndex("dt_close"));

                    // 外部閲覧期限日時チェック(dt_close)
                    if (expirationCheckSts == true && strDtClose != null && "".equals(strDtClose) == false) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date nowDate = new Date();
                            StringBuilder strDtaClose = new StringBuilder(strDtClose);
                            if (strDtaClose.length() != 19) {
                                strDtaClose.append(" 00:00:00");
                            }

                            Date ut = sdf.parse(strDtaClose.toString());
                            if (nowDate.after(ut)) {
                                // 閲覧期限が切れたのでステータスを更新.
                                expirationCheckSts = false;
                            }
                        } catch (Exception e) { /* NOP */ }
                    }
                    // 日付チェックOKの場合は、一覧へ追加.
                    if (expirationCheckSts == true) {
                        // Results are appended to volumes without clearing it first, so the caller
                        // supplies an empty list if only this title's volumes are wanted.
                        volumes.add(model);
                    }
                    cur4.moveToNext();
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            // All four cursors are closed here even when a query throws; any of them may still be
            // null.
            if (cur4 != null) {
                cur4.close();
            }
            if (cur != null) {
                cur.close();
            }
            if (cur2 != null) {
                cur2.close();
            }
            if (cur3 != null) {
                cur3.close();
            }
        }
        TraceLog.traceMethod();
    }

    /**
     * フリーリーディング作品をDBに同期する
     */
    public final void syncFreeReadings() {
        BookTitleModel model;
        // Each free-reading entry is looked up in the free-reading shelf, its file paths are
        // prepared, and then all collected content IDs are refreshed in one async call before the
        // login state is set to trying.
        try {
            int tmpShelfId = getFreeReadingShelfId();
            ArrayList<String> contentIDs = new ArrayList<String>();
            // The list items are cast one by one, so an entry that is not a FreeReadingModel
            // throws ClassCastException, which neither catch handles.
            for (Object item : getFreeReadingModels()) {
                FreeReadingModel freeReading = (FreeReadingModel) item;
                model = queryBookTitle(freeReading.getTitleID(), freeReading.getVolNo(), tmpShelfId, false);
                contentIDs.add(model.getContentsID());
                AppPaths.prepareBookPaths(model, this.context);
            }
            updateTitlesAsync(contentIDs, CommonEnvironment.getStorageDirectories(this.context), false);
            setLoginState(LoginState.LOGIN_TRYING);
        } catch (SQLException e) {
            TraceLog.logException(e);
        } catch (DataAccessException e) {
            TraceLog.logException(e);
        }
    }
}
