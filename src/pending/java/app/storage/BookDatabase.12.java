package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import app.display.TraceLog;
import app.error.DataAccessException;
import app.format.EbookFormat;
import app.prefs.DownloadSettings;
import app.prefs.ListSortDirection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;

public final class BookDatabase extends BookDatabaseBase {

    public static final String LABEL_NONE;
    public SQLiteDatabase db;
    public static DatabaseHelper dbHelper;
    public static final SimpleDateFormat dateFormat = new
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public int cnt_ = 0;

    /**
     * 棚の情報を取得
     */
    public final synchronized BookShelfModel loadShelf(final int shelfId,
                                     final SortOrder order)
            throws DataAccessException {
        // The helper is static and created lazily, so all instances share it. The
        // check-then-create is guarded only by this instance's lock.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        // The join keeps only volumes that are not marked as kept, so kept books never appear on
        // any shelf list.
        final StringBuilder sb = new StringBuilder();
        sb.append(
                "select "
                        + "bs.shelf_id, "
                        + "bs.shelf_name, "
                        + "bs.shelf_attribute, "
                        + "bs.shelf_icon, "
                        + "bs.default_flg, "
                        + "bs.user_list_order, "
                        + "bs.has_lock,"
                        + "bt.title_id, "
                        + "bt.vol_no, "
                        + "bt.disp_order, "
                        + "bt.title_name, "
                        + "bt.title_kana, "
                        + "bt.author_name, "
                        + "bt.author_name_kana, "
                        + "bt.contents_id, "
                        + "bt.title_vol_name, "
                        + "bt.vol_name, "
                        + "bt.publisher_name, "
                        + "bt.image_url, "
                        + "bt.dt_open, "
                        + "bt.dt_close, "
                        + "bt.last_modified, "
                        + "bt.read_expiration, "
                        + "bt.publish_type, "
                        + "bt.file_size, "
                        + "bt.order_group, "
                        + "bt.purchase_date, "
                        + "bt.supported, "
                        + "bt.page_num, "
                        + "bt.restrict_num, "
                        + "bt.download_status, "
                        + "bt.contents_length, "
                        + "bt.etag, "
                        + "bt.category_id, "
                        + "bt.downloaded_size, "
                        + "bt.viewer_flg, "
                        + "bt.keep_flg, "
                        + "bt.keep_date, "
                        + "bt.log_sequence, "
                        + "bt.order_by_genre, "
                        + "bt.sample_file_size, "
                        + "bt.sample_contents_id, "
                        + "bt.sample_log_sequence, "
                        + "bt.sample_download_status, "
                        + "bt.sample_contents_length, "
                        + "bt.sample_etag, "
                        + "bt.sample_downloaded_size, "
                        + "bt.sample_viewer_flg, "
                        + "bt.current_sample_file_format_type, "
                        + "bt.current_sample_file_last_modified, "
                        + "bt.sample_download_file_format_type,"
                        + "bt.sample_download_file_last_modified, "
                        + "bt.sample_file_redownload_alert_status, "
                        + "bt.current_file_format_type, "
                        + "bt.current_file_last_modified, "
                        + "bt.download_file_format_type, "
                        + "bt.download_file_last_modified, "
                        + "bt.file_redownload_alert_status,"
                        + "bt.promotion_id, "
                        + "bt.promotion_name, "
                        + "bt.promotion_close_date, "
                        + "bt.promotion_last_update, "
                        + "bt.promotion_sample, "
                        + "bt.promotion_next_present, "
                        + "bt.freader, "
                        + "bt.sequel_arrival, "
                        + "bt.save_location_path, "
                        + "bt.sample_save_location_path, "
                        + "bt.drm_type, "
                        + "bt.sample_drm_type, "
                        + "bt.has_series, "
                        + "bt.related_pay_title_id "

                        + "   from book_shelf bs, book_title_volume bt, "
                        + "book_shelf_relation bsr "
                        + "   where bs.shelf_id = bsr.shelf_id "
                        + "     and bsr.title_id = bt.title_id "
                        + "     and bsr.vol_no = bt.vol_no "
                        + "     and bt.keep_flg = 0 "
                        + "     and bs.shelf_id = ? ");

        // Any order value not listed here appends no ORDER BY clause, so SQLite returns rows in an
        // unspecified order. The grouping below depends on the order in which rows arrive.
        switch (order) {
            case ORDER_BY_TITLE_VOL_NO:
                sb.append("     order by bt.title_id,bt.disp_order,bt.vol_no");
                break;
            case ORDER_BY_PURCHASE_DATE:
                // datetime() turns the ISO-like text into a comparable value; text it cannot parse
                // becomes NULL and sorts last in descending order.
                sb.append("     order by datetime(bt.purchase_date) desc");
                break;
            case ORDER_BY_RELEASE_DATE:
                sb.append("     order by datetime(bt.dt_open) desc");
                break;
            case ORDER_BY_KEEP_DATE:
                // The keep-date expression comes from the base class and is applied to the volume
                // alias bt.
                sb.append(" order by " + buildKeepDateSql("bt") + " desc ");
                break;
            case ORDER_BY_TITLE_KANA:
                sb.append(" order by bt.title_kana desc ");
                break;
            case ORDER_BY_AUTHOR_NAME_KANA:
                sb.append(" order by bt.author_name_kana desc ");
                break;
            case ORDER_BY_USER_SETTING:
                sb.append("     order by bsr.list_group_order desc");
                break;
            case ORDER_BY_BOOK_TITLE:
                sb.append("     order by bt.title_name desc, "
                        + "bt.disp_order asc, bt.vol_no asc");
                break;
            case ORDER_BY_AUTHOR_NAME:
                sb.append("     order by bt.author_name desc, bt.title_name asc, "
                        + "bt.disp_order asc, bt.vol_no asc");
                break;
            default:
                break;
        }

        BookShelfModel shelf = new BookShelfModel();
        Cursor cur = null;
        ArrayList<BookTitleModel> books = new ArrayList<BookTitleModel>();
        // The shelf id is bound as a parameter, not concatenated into the SQL.
        String[] ary = {
            String.valueOf(shelfId)
        };
        try {
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }
            cur = db.rawQuery(sb.toString(), ary);
            // With no rows (for example an empty shelf or an unknown id) the shelf keeps its
            // default fields and gets an empty book list.
            if (cur != null && cur.getCount() > 0) {
                cur.moveToFirst();
                // Shelf columns are the same on every joined row, so the first row is enough to
                // fill the shelf model.
                shelf.setId(cur.getInt(cur.getColumnIndex("shelf_id")));
                shelf.setShelfName(cur.getString(
                        cur.getColumnIndex("shelf_name")));
                shelf.setDefault(cur.getInt(
                                cur.getColumnIndex("default_flg")));
                shelf.setIcon(cur.getString(cur.getColumnIndex("shelf_icon")));
                // The shelf attribute column must hold an exact SHELF_TYPE constant name, or
                // valueOf throws.
                shelf.setAttribute(BookShelfModel.SHELF_TYPE.valueOf(
                        cur.getString(cur.getColumnIndex("shelf_attribute"))));
                shelf.setUserListOrder(cur.getInt(
                        cur.getColumnIndex("user_list_order")));
                shelf.setHasLock(cur.getInt(
                        cur.getColumnIndex("has_lock")));

                DownloadSettings download_settings =
                        DownloadSettings.getInstance();
                // The sort direction is reloaded from settings on every call, so a change takes
                // effect on the next load.
                download_settings.load(context);

                ListSortDirection sort = download_settings.getSortOrder();

                int max_val = 0;
                int list_group_order = 1;

                int disp_order = 0;
                int disp_vol_no = 0;

                int recommend = getRecommendShelfId();
                int sample = getSampleShelfId();

                for (int i = 0; i < cur.getCount(); i ++) {
                    // 書籍情報をセット
                    BookTitleModel book = new BookTitleModel();
                    book.setTitleID(cur.getString(cur.getColumnIndex("title_id")));
                    book.setTitle(cur.getString(cur.getColumnIndex("title_name")));
                    book.setImageURL(cur.getString(
                            cur.getColumnIndex("image_url")));
                    book.setAuthorName(cur.getString(
                            cur.getColumnIndex("author_name")));
                    book.setVolNo(cur.getString(
                            cur.getColumnIndex("vol_no")));
                    book.setDispOrder(cur.getInt
                            (cur.getColumnIndex("disp_order")));
                    book.setContentsName(cur.getString(
                            cur.getColumnIndex("title_vol_name")));
                    // A NULL category is stored as -1, because getInt would return 0 for NULL.
                    if (cur.isNull(cur.getColumnIndex("category_id"))) {
                        book.setCategory_id(-1);
                    } else {
                        book.setCategory_id(cur.getInt(
                                cur.getColumnIndex("category_id")));
                    }
                    book.setVolName(cur.getString(
                            cur.getColumnIndex("vol_name")));
                    book.setCompany(cur.getString(
                            cur.getColumnIndex("publisher_name")));
                    book.setRelease_date(cur.getString(
                            cur.getColumnIndex("dt_open")));
                    // Defaults to 0 for NULL. The query already filters on keep_flg = 0, so this
                    // branch only guards the read.
                    if (cur.isNull(cur.getColumnIndex("keep_flg"))) {
                        book.setKeep_flg(0);
                    } else {
                        book.setKeep_flg(cur.getInt(
                                cur.getColumnIndex("keep_flg")));
                    }
                    book.setKeep_date(cur.getString(
                            cur.getColumnIndex("keep_date")));
                    if (!cur.isNull(cur.getColumnIndex("read_expiration"))) {
                        book.setRead_expiration(cur.getString(
                                cur.getColumnIndex("read_expiration")));
                    }
                    // 購入日
                    if (!cur.isNull(cur.getColumnIndex("purchase_date"))) {
                        // A local formatter is created for each row, which avoids sharing the
                        // static SimpleDateFormat; that class is not thread-safe.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        try {
                            Date date = dateFormat.parse(cur.getString(
                                    cur.getColumnIndex("purchase_date")));
                            book.setPurchaseDate(
                                    new java.sql.Date(date.getTime()));
                        } catch (ParseException e) {
                            TraceLog.log(e);
                        }
                    }

                    book.setRestrictNumber(
                            cur.getInt(
                                    cur.getColumnIndex("restrict_num")));
                    book.setTitle_kana(
                            cur.getString(
                                    cur.getColumnIndex("title_kana")));
                    book.setAuthor_name_kana(
                            cur.getString(
                                    cur.getColumnIndex("author_name_kana")));
                    book.setPublish_type_id(cur.getString(
                            cur.getColumnIndex("publish_type")));
                    book.setHasSeries(cur.getInt(
                            cur.getColumnIndex("has_series")));
                    book.setSupported(cur.getString(
                            cur.getColumnIndex("supported")));
                    book.setPage_num(cur.getInt(
                            cur.getColumnIndex("page_num")));
                    book.setPromotion_id(cur.getInt(
                            cur.getColumnIndex("promotion_id")));
                    book.setPromotion_name(cur.getString(
                            cur.getColumnIndex("promotion_name")));
                    book.setPromotion_close_data(cur.getString(
                            cur.getColumnIndex("promotion_close_date")));
                    book.setPromotion_last_update(cur.getString(
                            cur.getColumnIndex("promotion_last_update")));
                    book.setPromotion_next_present(cur.getString(
                            cur.getColumnIndex("promotion_next_present")));
                    // NULL promotion_sample is shown as "0" so callers always get a string flag.
                    if (cur.isNull(cur.getColumnIndex("promotion_sample"))) {
                        book.setSample_flg("0");
                    } else {
                        book.setSample_flg(cur.getString(
                                cur.getColumnIndex("promotion_sample")));
                    }
                    book.setFreader(cur.getString(
                            cur.getColumnIndex("freader")));

                    // The sample and recommend shelves show sample content, so the sample_*
                    // columns are read instead of the regular purchase columns. The shelf ids are
                    // fetched once before the loop.
                    if (shelfId == sample || shelfId == recommend) {
                        // contentsIDはサンプルのものをセットする
                        book.setContentsID(cur.getString(
                                cur.getColumnIndex("sample_contents_id")));
                        // valueOf throws IllegalArgumentException for an unknown status string and
                        // NullPointerException for NULL; neither is caught here.
                        book.setStatus(BookTitleModel.STATUS.valueOf(
                                cur.getString(
                                        cur.getColumnIndex("sample_download_status"))));
                        book.setSize(cur.getInt(
                                cur.getColumnIndex("sample_file_size")));
                        book.setDownloaded_size(cur.getInt(
                                cur.getColumnIndex("sample_downloaded_size")));
                        book.setViewer_flg(cur.getInt(
                                cur.getColumnIndex("sample_viewer_flg")));
                        // Contents length stays null when unknown, because getLong would return 0
                        // for NULL.
                        if (cur.isNull(cur.getColumnIndex("sample_contents_length"))) {
                            book.setContentsLength(null);
                        } else {
                            book.setContentsLength(cur.getLong(
                                    cur.getColumnIndex("sample_contents_length")));
                        }
                        book.setEtag(cur.getString(
                                cur.getColumnIndex("sample_etag")));
                        // Missing format types map to UNDEFINED so callers never receive a null
                        // format.
                        if (cur.isNull(cur.getColumnIndex("current_sample_file_format_type"))) {
                            book.setCurrentSampleFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setCurrentSampleFileFormatType(EbookFormat.of(
                                    cur.getInt(cur.getColumnIndex("current_sample_file_format_type"))));
                        }
                        if (cur.isNull(cur.getColumnIndex("current_sample_file_last_modified"))) {
                            book.setCurrentSampleFileLastModified(null);
                        } else {
                            book.setCurrentSampleFileLastModified(cur.getLong(
                                    cur.getColumnIndex("current_sample_file_last_modified")));
                        }
                        if (cur.isNull(cur.getColumnIndex("sample_download_file_format_type"))) {
                            book.setSampleDownloadFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setSampleDownloadFileFormatType(EbookFormat.of(
                                    cur.getInt(cur.getColumnIndex("sample_download_file_format_type"))));
                        }
                        if (cur.isNull(cur.getColumnIndex("sample_download_file_last_modified"))) {
                            book.setSampleDownloadFileLastModified(null);
                        } else {
                            book.setSampleDownloadFileLastModified(cur.getLong(
                                    cur.getColumnIndex("sample_download_file_last_modified")));
                        }
                        book.setSampleFileRedownloadAlertStatus(cur.getInt(
                                cur.getColumnIndex("sample_file_redownload_alert_status")));
                        book.setSequel_arrival(false);
                        // サンプルファイル保存先をセットする
                        // NULLの場合もあるので判定を行う
                        if(cur.isNull(cur.getColumnIndex("sample_save_location_path"))){
                            // NULL save paths become an empty string so callers can test the path
                            // without a null check.
                            book.setSaveLocationPath("");
                        } else {
                            book.setSaveLocationPath(cur.getString(
                                    cur.getColumnIndex("sample_save_location_path")));
                        }
                        if(cur.isNull(cur.getColumnIndex("sample_drm_type"))){
                            book.setDrm_type(null);
                        } else {
                            book.setDrm_type(BookTitleModel.DRM.valueOf(cur.getString(
                                    cur.getColumnIndex("sample_drm_type"))));
                        }

                    } else {
                        book.setContentsID(cur.getString(
                                cur.getColumnIndex("contents_id")));
                        book.setStatus(BookTitleModel.STATUS.valueOf(
                                cur.getString(cur.getColumnIndex("download_status"))));
                        book.setSize(cur.getInt(
                                cur.getColumnIndex("file_size")));
                        book.setDownloaded_size(cur.getInt(
                                cur.getColumnIndex("downloaded_size")));
                        book.setViewer_flg(cur.getInt(
                                cur.getColumnIndex("viewer_flg")));
                        if (cur.isNull(cur.getColumnIndex("contents_length"))) {
                            book.setContentsLength(null);
                        } else {
                            book.setContentsLength(cur.getLong(
                                    cur.getColumnIndex("contents_length")));
                        }
                        book.setEtag(cur.getString(cur.getColumnIndex("etag")));
                        // 連動支払書籍
                        if (cur.isNull(cur.getColumnIndex("related_pay_title_id"))) {
                            book.setRelated_pay_title_id(null);
                        } else {
                            book.setRelated_pay_title_id(cur.getString(
                                    cur.getColumnIndex("related_pay_title_id")));
                        }
                        if (cur.isNull(cur.getColumnIndex("current_file_format_type"))) {
                            book.setCurrentFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setCurrentFileFormatType(EbookFormat.of(
                                    cur.getInt(cur.getColumnIndex("current_file_format_type"))));
                        }
                        if (cur.isNull(cur.getColumnIndex("current_file_last_modified"))) {
                            book.setCurrentFileLastModified(null);
                        } else {
                            book.setCurrentFileLastModified(cur.getLong(
                                    cur.getColumnIndex("current_file_last_modified")));
                        }
                        if (cur.isNull(cur.getColumnIndex("download_file_format_type"))) {
                            book.setDownloadFileFormatType(EbookFormat.UNDEFINED);
                        } else {
                            book.setDownloadFileFormatType(EbookFormat.of(
                                    cur.getInt(cur.getColumnIndex("download_file_format_type"))));
                        }
                        if (cur.isNull(cur.getColumnIndex("download_file_last_modified"))) {
                            book.setDownloadFileLastModified(null);
                        } else {
                            book.setDownloadFileLastModified(cur.getLong(
                                    cur.getColumnIndex("download_file_last_modified")));
                        }
                        book.setFileRedownloadAlertStatus(cur.getInt(
                                cur.getColumnIndex("file_redownload_alert_status")));
                        // 続刊入荷お知らせ機能ON・OFF フラグ
                        book.setSequel_arrival(cur.getInt(
                                cur.getColumnIndex("sequel_arrival")) == 1);

                        // ファイル保存先をセットする
                        // NULLの場合もあるので判定を行う
                        if(cur.isNull(cur.getColumnIndex("save_location_path"))){
                            book.setSaveLocationPath("");
                        } else {
                            book.setSaveLocationPath(cur.getString(
                                    cur.getColumnIndex("save_location_path")));
                        }
                        if(cur.isNull(cur.getColumnIndex("drm_type"))){
                            book.setDrm_type(null);
                        } else {
                            book.setDrm_type(BookTitleModel.DRM.valueOf(cur.getString(
                                    cur.getColumnIndex("drm_type"))));
                        }
                    }

                    // 棚の種類に応じて一部の書籍情報を上書きする
                    if (shelfId == sample) {
                        resetVolumeFields(book);
                    } else if (shelfId == recommend) {
                        resetTitleFields(book);
                    } else {
                        clearPromotionFields(book);
                    }

                    /* 書籍リスト表示時にグループ化する */
                    boolean find = false;
                    int find_index = 0;
                    // The loop does not break, so when several list entries share the title id,
                    // the values from the last match win. Grouping keeps one entry per title id,
                    // so normally at most one entry matches.
                    for (int j = 0; books.size() > j; j++) {
                        final String book_title_id_previous
                                = books.get(j).getTitleID();
                        // 同じタイトルが既にある
                        if (book_title_id_previous.equals(book.getTitleID())) {
                            find = true;
                            find_index = j;
                            disp_order = books.get(j).getDispOrder();
                            // vol_no is stored as text; a value that is not an integer throws
                            // NumberFormatException here, and that exception is not caught by the
                            // SQLException handler.
                            disp_vol_no = Integer.parseInt(books.get(j).getVolNo());
                            // Combined sort key for one volume: disp_order times 1000 plus the
                            // volume number, so disp_order 2 and vol_no 7 give 2007. Volume
                            // numbers of 1000 or more would spill into the disp_order part.
                            max_val = (disp_order * 1000) + disp_vol_no;
                            // Carries on the count from the entry already in the list. The
                            // counters are declared outside the row loop, so they must be reloaded
                            // here before each comparison.
                            list_group_order = books.get(j).getGroupTitleNum();
                        }
                    }

                    // 公開種別5は降順と同様に扱う
                    boolean is_sample = false;
                    String publish_type_str = cur.getString(cur.getColumnIndex("publish_type"));
                    if ((publish_type_str != null) && publish_type_str.equals("5")) {
                        is_sample = true;
                    }


                    // The first row of a title is added as is; its group count is whatever the
                    // model defaults to until a second row of the same title arrives.
                    if (find == false) {
                        books.add(book);
                    } else {
                        disp_order = book.getDispOrder();
                        disp_vol_no = Integer.parseInt(book.getVolNo());
                        int cur_val = (disp_order * 1000) + disp_vol_no;

                        // Descending sort, and rows whose publish_type is "5", keep the entry with
                        // the highest disp_order*1000+vol_no as the group's representative; every
                        // other row of the same title only raises the group count.
                        if (ListSortDirection.DESCENDING == sort || is_sample) {
                            if (cur_val > max_val) {
                                // グループ件数を加算
                                ++list_group_order;

                                // 今までのは削除して新しいのをもってくる
                                books.remove(books.get(find_index));
                                book.setGroupTitleNum(list_group_order);
                                books.add(find_index, book);
                            } else {
                                // グループ件数を加算
                                ++list_group_order;
                                books.get(find_index).setGroupTitleNum(list_group_order);
                            }
                        } else if (ListSortDirection.ASCENDING == sort) {
                            // Ascending sort keeps the volume with the lowest key instead. If the
                            // sort setting is neither direction and the row is not publish type 5,
                            // duplicates are dropped without updating the count.
                            if (cur_val < max_val) {
                                // グループ件数を加算
                                ++list_group_order;

                                // 今までのは削除して新しいのをもってくる
                                books.remove(books.get(find_index));
                                book.setGroupTitleNum(list_group_order);
                                books.add(find_index, book);
                            } else {
                                // グループ件数を加算
                                ++list_group_order;
                                books.get(find_index).setGroupTitleNum(list_group_order);
                            }
                        }
                    }

                    cur.moveToNext();
                }
                shelf.setBooks(books);
            } else {
                // Both paths set the list, so callers never see a null book list.
                shelf.setBooks(books);
            }
        } catch (SQLException e) {
            // Only SQLException is wrapped; runtime exceptions from parsing or valueOf escape
            // unwrapped. The cursor is still closed in finally.
            throw new DataAccessException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return shelf;
    }

    /**
     * 保管棚に存在するかをチェック
     * @param titleId タイトルID
     * @param volNo 巻数
     */
    public final boolean isKept(final String titleId,
                          final String volNo)
            throws DataAccessException {
        // This method is not synchronized, unlike the other two, so it can run alongside them on
        // the shared db field.
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        final String[] columns = {
            "contents_id"};
        final String[] selectionArgs = {
            titleId,
            volNo
        };
        Cursor cur = null;
        try {
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }

            // The volume counts as kept if any matching row has keep_flg = 1; only the row count
            // is used, not the contents_id value.
            cur = db.query("book_title_volume",
                    columns,
                    "title_id=? AND vol_no=? AND keep_flg=1",
                    selectionArgs,
                    "",
                    "",
                    "");

            if (cur != null) {
                int count_ = cur.getCount();
                if (count_ > 0) {
                    return true;
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return false;
    }

    /**
     * 書籍を棚に追加
     * @param shelfId 棚ID
     * @param titleId タイトルID
     * @param volNo 巻数
     */
    public final synchronized void addBookToShelf(final int shelfId,
                                       final String titleId,
                                       final String volNo)
            throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        final String[] selectionArgs = {
            String.valueOf(shelfId)
        };
        final ContentValues values = new ContentValues();
        values.put("shelf_id", shelfId);
        values.put("title_id", titleId);
        values.put("vol_no", volNo);

        int max_order = 0;
        Cursor cur = null;
        try {
            if (db == null) {
                db = dbHelper.getWritableDatabase();
            }

            // The duplicate check, the max lookup and the insert share one transaction so the new
            // list_order is computed against a consistent table.
            db.beginTransaction();
            cur = db.rawQuery(
                    "select 1 from book_shelf_relation "
                    + "where shelf_id = ? and title_id = ? and vol_no = ?",
                    new String[]{
                        Integer.toString(shelfId),
                        titleId,
                        volNo
                    });
            // Returning here skips setTransactionSuccessful, so finally ends the transaction
            // without committing; nothing was written, so nothing is lost.
            if ((cur != null) && (cur.getCount() > 0)) {
                // 既にあれば追加しない。
                return;
            }
            if (cur != null) {
                cur.close();
                cur = null;
            }
            cur = db.rawQuery(
                    "select max(list_order) from book_shelf_relation "
                    + "where shelf_id = ?",
                    selectionArgs);
            // max() over no rows still returns one row holding NULL, and getInt reads that as 0,
            // so the first book on a shelf gets order 1.
            if ((cur != null) && (cur.getCount() > 0)) {
                cur.moveToFirst();
                max_order = cur.getInt(0);
                cur.close();
                cur = null;
            }

            // The new book goes after the current last one, for example max 4 gives 5. The group
            // order starts equal to the list order.
            max_order++;
            values.put("list_order", max_order);
            values.put("list_group_order", max_order);

            // insert() returns -1 instead of throwing on a constraint failure, and that result is
            // not checked, so the transaction is still marked successful.
            db.insert("book_shelf_relation", null, values);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                // endTransaction runs only when a transaction is open, because an exception thrown
                // before beginTransaction would otherwise make it throw from finally.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }
    }

}
