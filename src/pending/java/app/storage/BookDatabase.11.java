package app.storage;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import app.display.Logger2;
import app.exception.DatabaseException;
import app.format.FileFormatType;
import app.prefs.LockSettings;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.BookTitleModel;

/**
 * データベースアクセスクラス
 */

public final class BookDatabase extends BookDatabaseBase {

	public static DatabaseHelper dbHelper;

	public static final String SQL_SHELF_COLUMNS;
	public static final String SQL_TITLE_COLUMNS;
	public static final String SQL_GROUP_COLUMNS;
	public static final String SQL_GROUP_CONDITION;
	public static final String SQL_SHELF_CONDITION;
	public static final int SHELF_FILTER_NORMAL;

	// グループ集計時のダウンロード済みサイズの別名
	public static final String DOWNLOADED_SIZE_ALIAS;

	public static final String SQL_ORDER_CLAUSE;

	public SQLiteDatabase database;

	public int counter = 0;
	public ArrayList cachedList = null;

	//------------------------------------------------------------------------

	// 棚一覧取得の一行をBookTitleModelへセット
	public final BookTitleModel readTitleModel(Cursor cursor, boolean isSample) throws DatabaseException {
        // Reads the columns of one shelf-list row. With isSample, the sample_* columns are used
        // and the shelf is the sample shelf; otherwise the main-volume columns are used.
        BookTitleModel model = new BookTitleModel();

        model.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));

        model.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));

        model.setImageURL(cursor.getString(cursor.getColumnIndex("image_url")));

        if (isSample) {
            model.setContentsID(cursor.getString(cursor.getColumnIndex("sample_contents_id")));
            // A NULL status falls back to the model's default status, STATUS_NORMAL.
            if (cursor.isNull(cursor.getColumnIndex("sample_download_status"))) {
                // モデルのデフォルトステータス
                model.setStatus(BookTitleModel.STATUS.STATUS_NORMAL);
            } else {
                // valueOf throws IllegalArgumentException for a stored text that is not a STATUS
                // name.
                model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("sample_download_status"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_file_format_type"))) {
                model.setDownloadFileFormatType(FileFormatType.UNDEFINED);
            } else {
                model.setDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("sample_download_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_file_last_modified"))) {
                model.setDownloadFileLastModified(null);
            } else {
                model.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("sample_download_file_last_modified")));
            }

            // A NULL path becomes an empty string, not null.
            if (cursor.isNull(cursor.getColumnIndex("sample_save_location_path"))) {
                model.setSaveLocationPath("");
            } else {
                model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("sample_save_location_path")));
            }

            // When drm_type is NULL, the model's DRM value is left untouched.
            if (!cursor.isNull(cursor.getColumnIndex("sample_drm_type"))) {
                model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("sample_drm_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_start_date"))) {
                model.setDownloadStartDate(null);
            } else {
                model.setDownloadStartDate(cursor.getString(cursor.getColumnIndex("sample_download_start_date")));
            }

            model.setShelfID(getSampleShelfId());


        } else {
            model.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
            if (cursor.isNull(cursor.getColumnIndex("download_status"))) {
                // モデルのデフォルトステータス
                model.setStatus(BookTitleModel.STATUS.STATUS_NORMAL);
            } else {
                model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                model.setDownloadFileFormatType(FileFormatType.UNDEFINED);
            } else {
                model.setDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_file_last_modified"))) {
                model.setDownloadFileLastModified(null);
            } else {
                model.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("download_file_last_modified")));
            }

            if (cursor.isNull(cursor.getColumnIndex("save_location_path"))) {
                model.setSaveLocationPath("");
            } else {
                model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("save_location_path")));
            }

            if (!cursor.isNull(cursor.getColumnIndex("drm_type"))) {
                model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("drm_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_start_date"))) {
                model.setDownloadStartDate(null);
            } else {
                model.setDownloadStartDate(cursor.getString(cursor.getColumnIndex("download_start_date")));
            }


            // If no shelf is found (-1), the model keeps its default shelf ID.
            int shelfID = queryShelfIdForContents(model.getTitleID(), true);
            if (shelfID != -1) {
                model.setShelfID(shelfID);
            }

        }

        return model;
    }

	/**
	 * 本棚の本リスト取得
	 * 
	 * @param order ソート指定
	 * @param filter 絞り込み指定
	 * @param searchWords 検索文字列
	 * @param group 作品ごとにまとめるかどうか
	 * @param kana_table 50音目次かどうか
	 * @param limitCount limit 
	 */
	public final synchronized ArrayList queryShelfTitles(BookOrder order, int filter, ArrayList searchWords, boolean group, boolean kana_table, int limitCount) {
		
		// The helper is shared static state, created on first use by any instance.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		StringBuilder buf = null;
		StringBuilder sqlBuf = new StringBuilder("SELECT bs.shelf_id, bs.shelf_name, bs.shelf_attribute, bs.shelf_icon, bs.default_flg, bt.contents_id, bt.title_id, bt.vol_no, bt.title_name, bt.title_vol_name, bt.author_name, bt.current_file_format_type, bt.current_file_last_modified, bt.download_file_format_type, bt.read_expiration, bt.download_file_last_modified, bt.file_redownload_alert_status, bt.has_series, bt.supported, bt.image_url, bs.user_list_order AS list_order ");

		ListMode listKindForOrdering = ListMode.LIST_SHELF;

		// When grouping, the per-title counts come from the bt2 subquery; without grouping each
		// row stands for one volume, so both counts are fixed at 1.
		if (group) {
			sqlBuf.append(", shelf_group_title_num, group_title_num");

		} else {
			sqlBuf.append(", 1 AS shelf_group_title_num, 1 AS group_title_num");
			// Ungrouped lists use the no-group purchase-date ordering, and ordering is built for
			// the group list rather than the shelf list.
			if (order == BookOrder.ORDER_BY_PURCHASE_DATE) {
				order = BookOrder.ORDER_BY_PURCHASE_DATE_NOGROUP;
			}
			listKindForOrdering = ListMode.LIST_GROUP;

		}

		// The size columns must exist in the select list under these aliases because the ORDER BY
		// built later refers to them. When grouping they come from bt2 sums; otherwise from the
		// volume row, clamped by buildNonNegativeSql.
		if (order == BookOrder.ORDER_BY_DL_SIZE) {
			if (group) {
				sqlBuf.append(buildSelectColumns(order, "bt2", listKindForOrdering));
			} else {
				sqlBuf.append(", bt.download_status");
				sqlBuf.append(", " + buildNonNegativeSql("bt", "file_size") + " AS file_size");
				sqlBuf.append(", " + buildNonNegativeSql("bt", "contents_length") + " AS contents_length");
				sqlBuf.append(", " + buildNonNegativeSql("bt", "downloaded_size") + " AS downloaded_size");
				sqlBuf.append(buildSelectColumns(order, "bt", listKindForOrdering));
			}

		} else if (order == BookOrder.ORDER_BY_DOWNLOADED_SIZE || order == BookOrder.ORDER_BY_DL_START_DATE) {
			if (group) {
				sqlBuf.append(buildStatusSelectClause("bt2", listKindForOrdering));
			} else {
				sqlBuf.append(", " + buildNonNegativeSql("bt", "downloaded_size") + " AS downloaded_size");
				sqlBuf.append(buildStatusSelectClause("bt", listKindForOrdering));
			}
		} else {
            sqlBuf.append(", bt.file_size, bt.contents_length, bt.download_status, bt.downloaded_size, bt.download_start_date");
		}

		//オーダーの追加
		appendOrderColumn(sqlBuf, order, listKindForOrdering);

		if (group) {
			sqlBuf.append(" FROM book_shelf bs, book_title_volume bt ");
			sqlBuf.append(", (SELECT bs.shelf_id, bt.title_id, COUNT(*) AS shelf_group_title_num");

			if (order == BookOrder.ORDER_BY_DL_SIZE) {
				sqlBuf.append(buildSizeSumSql());
				sqlBuf.append(buildStatusCountSql());
			} else if (order == BookOrder.ORDER_BY_DOWNLOADED_SIZE || order == BookOrder.ORDER_BY_DL_START_DATE) {
				sqlBuf.append(", SUM(" + buildNonNegativeSql("bt", "downloaded_size") + ") AS " + DOWNLOADED_SIZE_ALIAS);
				sqlBuf.append(buildStatusCountSql());
			}
		}

        // This FROM/WHERE fragment is reused as the body of the bt2, bt3 and bt4 subqueries, so
        // every filter added to buf applies to all of them alike. Only purchased volumes with
        // keep_flg 0 are listed, and the sample, recommend and free-reading shelves are excluded.
        buf = new StringBuilder( " FROM book_shelf bs, book_title_volume bt, book_shelf_relation bsr WHERE bs.shelf_id = bsr.shelf_id " +
                "AND bsr.title_id = bt.title_id AND bsr.vol_no = bt.vol_no "
                + "AND bt.purchase_date IS NOT NULL AND bt.keep_flg = 0 AND bs.shelf_id NOT IN ");

        buf.append("("+ this.getSampleShelfId() + "," + this.getRecommendShelfId() + "," + this.getFreeReadingShelfId() + ")");

			// With the lock enabled, books on locked shelves are left out.
			if (LockSettings.getInstance().lockEnabled) {
				buf.append(" AND bs.has_lock = 0");
			}

		if (searchWords != null && searchWords.size() > 0) {
			buf.append(buildTitleSearchCondition(searchWords));
		}

		// For the downloaded-size and download-start orders, only volumes that are downloading, or
		// that have bytes downloaded and a status other than normal, are listed.
		if (order == BookOrder.ORDER_BY_DOWNLOADED_SIZE || order == BookOrder.ORDER_BY_DL_START_DATE) {
			buf.append(" AND (bt.download_status = '" + BookTitleModel.STATUS.STATUS_DOWNLOADING + "'");

			buf.append(" OR (bt.downloaded_size > 0");
			buf.append(" AND bt.download_status <> '"+ BookTitleModel.STATUS.STATUS_NORMAL + "'))");
		}

		sqlBuf.append(buf);
		if (group) {
			// bt2 holds, for each shelf and title, the volume count and any size or status totals.
			sqlBuf.append(" GROUP BY bsr.shelf_id, bsr.title_id) bt2,");

			// bt3 picks one representative volume per title. The outer WHERE matches the row whose
			// display-order key concatenated with vol_no equals bt3.title_order, so each title
			// appears once.
			sqlBuf.append("(SELECT bt.title_id, MAX(purchase_date) AS latest_purchase_date,");
			sqlBuf.append(buildGroupOrderSql(context));
			sqlBuf.append(buf);
			sqlBuf.append(" GROUP BY bt.title_id) bt3 ");

			// bt4 supplies the latest download start date per title, which is used to order the
			// groups.
			if (order == BookOrder.ORDER_BY_DL_START_DATE) {
			sqlBuf.append("INNER JOIN ");
			sqlBuf.append("(SELECT bt.title_id, MAX(download_start_date) AS dl_start_date_order");
            sqlBuf.append(buf);
			sqlBuf.append(" GROUP BY bt.title_id) bt4 ON bt.title_id = bt4.title_id ");
			}

            sqlBuf.append("WHERE bt.title_id = bt3.title_id AND (" + getDisplayOrderSql() + "||bt.vol_no) = bt3.title_order " +
					              "AND bs.shelf_id = bt2.shelf_id AND bt2.title_id = bt3.title_id ");
		}

		sqlBuf.append(buildOrderClause(filter, order));

		// A limitCount of zero or less means no LIMIT.
		if (limitCount > 0) {
            sqlBuf.append(" LIMIT " + limitCount);
		}

		sqlBuf.append(";");

		// A kana index applies only to title-kana and author-kana orders; other orders with
		// kana_table set use the normal category, and without kana_table there is no category.
		BookCategory category = BookCategory.CATEGORY_NONE;
		if (kana_table) {
			if (order == BookOrder.ORDER_BY_TITLE_KANA || order == BookOrder.ORDER_BY_AUTHOR_NAME_KANA) {
				category = BookCategory.CATEGORY_KANA;
			} else {
				category = BookCategory.CATEGORY_NORMAL;
			}
		}

		return searchBooks(order, sqlBuf, category);
	}

	/**
	 * 重複している棚と作品の組み合わせを削除
	 * 
	 * @throws DatabaseException データベースの例外
	 */
	public final void removeDuplicateRelations() throws DatabaseException {
		Logger2.trace();

		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
		int def = getDefaultShelfId();
		// Rows kept per title are those whose shelf is the default shelf or has an id of 10 or
		// more. Among them, the pair with the smallest shelf_id for each title survives, and every
		// other shelf/title pair is selected here for deletion.
		String selectSQL = "select distinct shelf_id,title_id from book_shelf_relation where (shelf_id == " + def
				+ " or shelf_id >= 10) and shelf_id||'-'||title_id not in (select min(shelf_id)||'-'||title_id from book_shelf_relation where (shelf_id == "
				+ def + " or shelf_id >= 10) group by title_id)";
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(selectSQL, null);

			if (cursor != null && cursor.getCount() > 0) {
				// All deletes run in one transaction, so a failure part way leaves the relations
				// unchanged; endTransaction in the finally block rolls back unless
				// setTransactionSuccessful was reached.
				database.beginTransaction();

				SQLiteStatement stmtDelete = null;

				stmtDelete = database.compileStatement("delete from book_shelf_relation where shelf_id = ?  and title_id = ?");
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					int shelfid = cursor.getInt(cursor.getColumnIndex("shelf_id"));
					String titleid = cursor.getString(cursor.getColumnIndex("title_id"));

					stmtDelete.bindLong(1, shelfid);
					stmtDelete.bindString(2, titleid);
					stmtDelete.execute();
					cursor.moveToNext();
				}
				database.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The transaction is begun only when duplicates exist, so it is ended only if one is
			// still open.
			if (database != null && database.inTransaction()) {
				database.endTransaction();
			}
		}
		Logger2.trace();
	}

	// カーソルの一行をBookTitleModelへセットする
	// contents_idが一致すれば本編、一致しなければ試し読みの情報を読む
    public final BookTitleModel readTitleModelWithSample(Cursor cursor, String contentsId) {

        // Fills a model from a joined row. If the row's contents_id equals contentsId, main-volume
        // columns are read and promotion fields are cleared. Otherwise the sample_* columns are
        // read and volume fields are reset.
        BookTitleModel model = new BookTitleModel();

        model.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
        model.setTitle(cursor.getString(cursor.getColumnIndex("title_name")));
        model.setImageURL(cursor.getString(cursor.getColumnIndex("image_url")));
        model.setAuthorName(cursor.getString(cursor.getColumnIndex("author_name")));
        model.setContentsName(cursor.getString(cursor.getColumnIndex("title_vol_name")));
        model.setCategory_id(cursor.getInt(cursor.getColumnIndex("category_id")));
        model.setVolName(cursor.getString(cursor.getColumnIndex("vol_name")));
        model.setCompany(cursor.getString(cursor.getColumnIndex("publisher_name")));
        model.setRelease_date(cursor.getString(cursor.getColumnIndex("dt_open")));

        if (!cursor.isNull(cursor.getColumnIndex("read_expiration"))) {
            model.setRead_expiration(cursor.getString(cursor.getColumnIndex("read_expiration")));
        }

        model.setKeep_flg(cursor.getInt(cursor.getColumnIndex("keep_flg")));

        model.setKeep_date(cursor.getString(cursor.getColumnIndex("keep_date")));
        model.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
        model.setDispOrder(cursor.getInt(cursor.getColumnIndex("disp_order")));
        model.setRestrictNumber(cursor.getInt(cursor.getColumnIndex("restrict_num")));

        if (!cursor.isNull(cursor.getColumnIndex("purchase_date"))) {
            Date dd = null;
            java.sql.Date formdd = null;
            // Purchase dates are stored as "yyyy-MM-dd'T'HH:mm:ss" with no zone, for example
            // 2020-01-02T03:04:05, and are parsed in the device's default time zone.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            try {
                dd = formatter.parse(cursor.getString(cursor.getColumnIndex("purchase_date")));
                formdd = new java.sql.Date(dd.getTime());
                model.setPurchaseDate(formdd);
            } catch (ParseException e) {
                Logger2.logException(e);
            }
        }

        model.setTitle_kana(cursor.getString(cursor.getColumnIndex("title_kana")));
        model.setAuthor_name_kana(cursor.getString(cursor.getColumnIndex("author_name_kana")));
        model.setPublish_type_id(cursor.getString(cursor.getColumnIndex("publish_type")));

        model.setHasSeries(cursor.getInt(cursor.getColumnIndex("has_series")));
        model.setSupported(cursor.getString(cursor.getColumnIndex("supported")));

        model.setPage_num(cursor.getInt(cursor.getColumnIndex("page_num")));

        // A NULL promotion_sample is taken as "0".
        if (cursor.isNull(cursor.getColumnIndex("promotion_sample"))) {
            model.setSample_flg("0");
        } else {
            model.setSample_flg(cursor.getString(cursor.getColumnIndex("promotion_sample")));
        }

        String sampleContentsID = cursor.getString(cursor.getColumnIndex("contents_id"));

        // A null contents_id never matches, so such rows are always read as samples.
        if (sampleContentsID != null && sampleContentsID.equals(contentsId)) {
            model.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
            // Unlike readTitleModel, a NULL status here is not defaulted and will fail in valueOf.
            model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))));
            model.setSize(cursor.getInt(cursor.getColumnIndex("file_size")));
            model.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("downloaded_size")));
            model.setViewer_flg(cursor.getInt(cursor.getColumnIndex("viewer_flg")));
            if (cursor.isNull(cursor.getColumnIndex("contents_length"))) {
                model.setContentsLength(null);
            } else {
                model.setContentsLength(cursor.getLong(cursor.getColumnIndex("contents_length")));
            }
            model.setEtag(cursor.getString(cursor.getColumnIndex("etag")));


            if (cursor.isNull(cursor.getColumnIndex("related_pay_title_id"))) {
                model.setRelated_pay_title_id(null);
            } else {
                model.setRelated_pay_title_id(cursor.getString(cursor.getColumnIndex("related_pay_title_id")));
            }

            if (cursor.isNull(cursor.getColumnIndex("current_file_format_type"))) {
                model.setCurrentFileFormatType(FileFormatType.UNDEFINED);
            } else {
                model.setCurrentFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("current_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("current_file_last_modified"))) {
                model.setCurrentFileLastModified(null);
            } else {
                model.setCurrentFileLastModified(cursor.getLong(cursor.getColumnIndex("current_file_last_modified")));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_file_format_type"))) {
                model.setDownloadFileFormatType(FileFormatType.UNDEFINED);
            } else {
                model.setDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("download_file_last_modified"))) {
                model.setDownloadFileLastModified(null);
            } else {
                model.setDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("download_file_last_modified")));
            }

            model.setFileRedownloadAlertStatus(cursor.getInt(cursor.getColumnIndex("file_redownload_alert_status")));
            // Only the stored value 1 counts as a sequel arrival.
            model.setSequel_arrival(cursor.getInt(cursor.getColumnIndex("sequel_arrival")) == 1);

            if (cursor.isNull(cursor.getColumnIndex("save_location_path"))) {
                model.setSaveLocationPath("");
            } else {
                model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("save_location_path")));
            }

            if (cursor.isNull(cursor.getColumnIndex("drm_type"))) {
                model.setDrm_type(null);
            } else {
                model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("drm_type"))));
            }


            clearPromotionFields(model);

        } else {

            model.setContentsID(cursor.getString(cursor.getColumnIndex("sample_contents_id")));
            model.setStatus(BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("sample_download_status"))));
            model.setSize(cursor.getInt(cursor.getColumnIndex("sample_file_size")));
            model.setDownloaded_size(cursor.getInt(cursor.getColumnIndex("sample_downloaded_size")));
            model.setViewer_flg(cursor.getInt(cursor.getColumnIndex("sample_viewer_flg")));
            if (cursor.isNull(cursor.getColumnIndex("sample_contents_length"))) {
                model.setContentsLength(null);
            } else {
                model.setContentsLength(cursor.getLong(cursor.getColumnIndex("sample_contents_length")));
            }
            model.setEtag(cursor.getString(cursor.getColumnIndex("sample_etag")));

            if (cursor.isNull(cursor.getColumnIndex("current_sample_file_format_type"))) {
                model.setCurrentSampleFileFormatType(FileFormatType.UNDEFINED);
            } else {
                model.setCurrentSampleFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("current_sample_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("current_sample_file_last_modified"))) {
                model.setCurrentSampleFileLastModified(null);
            } else {
                model.setCurrentSampleFileLastModified(cursor.getLong(cursor.getColumnIndex("current_sample_file_last_modified")));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_file_format_type"))) {
                model.setSampleDownloadFileFormatType(FileFormatType.UNDEFINED);
            } else {
                model.setSampleDownloadFileFormatType(FileFormatType.of(cursor.getInt(cursor.getColumnIndex("sample_download_file_format_type"))));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_download_file_last_modified"))) {
                model.setSampleDownloadFileLastModified(null);
            } else {
                model.setSampleDownloadFileLastModified(cursor.getLong(cursor.getColumnIndex("sample_download_file_last_modified")));
            }

            model.setSampleFileRedownloadAlertStatus(cursor.getInt(cursor.getColumnIndex("sample_file_redownload_alert_status")));

            if (cursor.isNull(cursor.getColumnIndex("sample_save_location_path"))) {
                model.setSaveLocationPath("");
            } else {
                model.setSaveLocationPath(cursor.getString(cursor.getColumnIndex("sample_save_location_path")));
            }

            if (cursor.isNull(cursor.getColumnIndex("sample_drm_type"))) {
                model.setDrm_type(null);
            } else {
                model.setDrm_type(BookTitleModel.DRM.valueOf(cursor.getString(cursor.getColumnIndex("sample_drm_type"))));
            }

            resetVolumeFields(model);
        }

        // Rows read here are always single, non-new volumes with no kept volumes.
        model.setNew(false);

        model.setGroupTitleNum(1);

        model.setGroupKeepNum(0);

        return model;
    }

	// 指定コンテンツがフリーリーディング棚にあるかどうか
	public final synchronized boolean isInFreeReadingShelf(String contents_id) throws DatabaseException {
		// Returns true when at least one relation places the contents on a shelf whose attribute
		// is the free-reading type.
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}

		String[] selectionArgs = {String.valueOf(contents_id), BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString()};

		Cursor cursor = null;

		boolean result;

		String query = "select count(*)    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr   where bs.shelf_id = bsr.shelf_id          and bsr.title_id = bt.title_id         and bsr.vol_no = bt.vol_no         and bt.contents_id = ?         and bs.shelf_attribute = ? ";
		try {
			// The writable database is opened lazily and kept for reuse by later calls.
			if (database == null) {
				database = dbHelper.getWritableDatabase();
			}

			cursor = database.rawQuery(query, selectionArgs);

			result = false;
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				int num = cursor.getInt(0);

				if (num > 0) {
					result = true;
				}
			}
		} catch(SQLException e) {
			// SQL errors are rethrown wrapped in DatabaseException, unlike
			// removeDuplicateRelations, which swallows them.
			throw new DatabaseException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

}
