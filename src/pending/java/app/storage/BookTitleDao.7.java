package app.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import app.display.Logger2;
import app.format.EbookFormat;
import java.util.ArrayList;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookShelfModel;
import jp.telbevo.reader.model.ReadingBookModel;
import jp.telbevo.reader.model.SynchronizeModel;

// Loads shelf, content, keep, auto bookmark, manual bookmark and marker rows
// from the database into a SynchronizeModel.
public final class BookTitleDao extends ManagerBase{

    /**
     * This is static, so one helper is shared by every instance and created on first use.
     */
    public static DatabaseHelper dbHelper;
    public static final String TABLE_NAME = "book_title_volume";
    public SQLiteDatabase database;
    public int counter = 0;

    /**
     * Fills the lists in syncInfo selected by shelfKind. Only the exact value "shelf" loads
     * shelves, shelf contents and keeps. The bookmark and marker branches match by substring, so
     * one kind string can trigger more than one of them. readModel is read only by the
     * auto_bookmark branch.
     */
    public final void loadShelfData(String shelfKind, SynchronizeModel syncInfo, ReadingBookModel readModel){
		if (dbHelper == null) {
			dbHelper = new DatabaseHelper(context);
		}
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

        int i;
        Cursor cursor = null;

        try {
			if ("shelf".equals(shelfKind)){
				String[] shelfColumns = {"shelf_id", "shelf_name", "user_list_order"};
				// Shelves with ids 0 to 9 are not loaded.
				cursor = database.query("book_shelf", shelfColumns, "shelf_id > 9", null, null, null, null);

	            if (cursor != null){
	            	// When the query returns no rows, the existing list in syncInfo is left
	            	// untouched rather than cleared. The same rule applies to every list below.
	            	if (cursor.getCount() > 0){
		                if (syncInfo.getBookShelfList() != null){
		                    syncInfo.getBookShelfList().clear();
		                }
		                else{
		                    syncInfo.setBookShelfList(new ArrayList<String[]>());
		                }

		                cursor.moveToFirst();
		                for (i=0; i<cursor.getCount(); i++){
		                    // ShelfID
		                    String [] shelfList = new String[3];
		                    shelfList[0] = String.valueOf(cursor.getInt(cursor.getColumnIndex("shelf_id")));
		                    shelfList[1] = cursor.getString(cursor.getColumnIndex("shelf_name"));
		                    shelfList[2] = String.valueOf(cursor.getInt(cursor.getColumnIndex("user_list_order")));
		                    syncInfo.getBookShelfList().add(shelfList);

		                    // The loop runs getCount() times. The cursor is advanced only before a
		                    // next row exists, so it never moves past the last row.
		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
					}
	            }

				// This returns distinct shelf and title pairs from non-kept volumes. Sample,
				// recommend, keepbox and free-reading shelves are excluded. Within each shelf,
				// rows come in descending list_group_order.
				String sql = "select distinct bsr.shelf_id as shelf_id, bsr.title_id as title_id"
						+ "  from book_shelf_relation bsr, book_shelf bs, book_title_volume bt"
						+ "  where bsr.shelf_id = bs.shelf_id"
						+ "    and bsr.title_id = bt.title_id and bsr.vol_no = bt.vol_no"
						+ "    and bs.shelf_attribute <> 'SHELF_TYPE_SAMPLE'"
                        + "    and bs.shelf_attribute <> 'SHELF_TYPE_RECOMMEND'"
						+ "    and bs.shelf_attribute <> 'SHELF_TYPE_KEEPBOX'"
						+ "    and bs.shelf_attribute <> '"+ BookShelfModel.SHELF_TYPE.SHELF_TYPE_FREEREADING.toString()+"'"
                        +"    and bt.keep_flg=0"
                        + "  order by bsr.shelf_id asc, bsr.list_group_order desc";
				cursor = database.rawQuery(sql, null);

	            if (cursor != null){
	            	if (cursor.getCount() > 0){
		                if (syncInfo.getContentsShelfList() != null){
		                    syncInfo.getContentsShelfList().clear();
		                }
		                else{
		                    syncInfo.setContentsShelfList(new ArrayList<String[]>());
		                }

		                cursor.moveToFirst();
		                for (i=0; i<cursor.getCount(); i++){
		                    // ShelfID
		                    String [] shelfList = new String[2];
		                    shelfList[0] = String.valueOf(cursor.getInt(cursor.getColumnIndex("shelf_id")));
		                    shelfList[1] = cursor.getString(cursor.getColumnIndex("title_id"));
		                    syncInfo.getContentsShelfList().add(shelfList);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
					}
	            }

				String[] keepColumns = {"title_id", "vol_no", "keep_date"};
				// Only volumes that have keep_flg 1 and a keep_date are listed. Each entry is
				// title_id, vol_no, keep_date as strings.
				cursor = database.query("book_title_volume", keepColumns, "keep_date is not null and keep_flg = 1", null, null, null, null);
	            if (cursor != null){
	            	if (cursor.getCount()>0){
		                if (syncInfo.getKeepList() != null){
		                    syncInfo.getKeepList().clear();
		                }
		                else{
		                    syncInfo.setKeepList(new ArrayList<String[]>());
		                }

		                cursor.moveToFirst();
		                for (i=0; i<cursor.getCount(); i++){
		                    String[] list = new String[3];
		                    list[0] = cursor.getString(cursor.getColumnIndex("title_id"));
		                    list[1] = cursor.getString(cursor.getColumnIndex("vol_no"));
		                    list[2] = cursor.getString(cursor.getColumnIndex("keep_date"));
		                    syncInfo.getKeepList().add(list);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
	            	}
	            }
			}

			// auto_bookmark
			if (shelfKind.indexOf("auto_bookmark") >= 0){
				String[] autoColumns = {"title_id", "vol_id", "nowpage", "maxpage", "percentage", "offset", "flow_id", "flowIndex"};
				String selection = "title_id=? and vol_id=?";
				// Both ids are passed as bound arguments, turned into strings.
				String[] selectionArgs = {String.valueOf(readModel.getTitle_id()), String.valueOf(readModel.getVol_id())};
				cursor = database.query("reading_book", autoColumns, selection, selectionArgs, null, null, null);
	            if (cursor != null){
	            	if (cursor.getCount()>0){
		                if (syncInfo.getAutoBookMarkList() != null){
		                    syncInfo.getAutoBookMarkList().clear();
		                }
		                else{
		                    syncInfo.setAutoBookMarkList(new ArrayList<String[]>());
		                }

		                cursor.moveToFirst();
		                for (i=0; i<cursor.getCount(); i++){
		                    String[] list = new String[8];
		                    list[0] = cursor.getString(cursor.getColumnIndex("title_id"));
		                    list[1] = cursor.getString(cursor.getColumnIndex("vol_id"));
		                    list[2] = String.valueOf(cursor.getInt(cursor.getColumnIndex("nowpage")));
		                    list[3] = String.valueOf(cursor.getInt(cursor.getColumnIndex("maxpage")));
		                    // The percentage is read as an integer and then printed as a double,
		                    // so 42 becomes "42.0" and any fraction is dropped.
		                    list[4] = String.valueOf((double)cursor.getInt(cursor.getColumnIndex("percentage")));
		                    list[5] = String.valueOf(cursor.getLong(cursor.getColumnIndex("offset")));
		                    list[6] = String.valueOf(cursor.getLong(cursor.getColumnIndex("flow_id")));
		                    list[7] = String.valueOf(cursor.getLong(cursor.getColumnIndex("flowIndex")));
		                    syncInfo.getAutoBookMarkList().add(list);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
	            	}
	            }
			}

			// manual_bookmark
			if (shelfKind.indexOf("manual_bookmark") >= 0){
				// ブックマークテーブル名からタイトルIDと巻IDを取得する
				int start_offset = shelfKind.indexOf("_", 15)+1;
				int end_offset = shelfKind.indexOf("_", start_offset);
				int next_offset = end_offset+1;
				int vol_end_offset = shelfKind.indexOf("_", next_offset);
				// The title id is the text between the first and second underscore after the
				// 15-character "manual_bookmark" prefix. For "manual_bookmark_123_4_x" that gives
				// title "123" and vol "4". With no third underscore, as in
				// "manual_bookmark_123_4", the volume is taken after the last underscore and is
				// still "4".
				String title_id = shelfKind.substring(start_offset, end_offset);
				String vol_id;
			    if(-1 != vol_end_offset){
					vol_id = shelfKind.substring(next_offset, vol_end_offset);
			    }
			    else{
					// 巻がなぜか無い場合にエラーにならないように補正する
					int lastStartIndex = shelfKind.lastIndexOf("_");
					// 巻を取得する
					vol_id = shelfKind.substring(lastStartIndex + 1);
			    }

				try{
					// A failure here is logged and the bookmark query still runs.
					this.findTitle(title_id, vol_id, false);
				} catch (Exception e) {
					Logger2.error(e);
				}

				String sql = "select bt.title_id, bt.vol_no, bt.download_file_format_type, bm.contents_id, bm.bookmark_name, bm.ratio, bm.offset, bm.page_no, bm.text_head, bm.lastupdate, bm.flow_id, bm.flowindex"
					+ " from book_title_volume bt, bookmarks bm where bm.title_id = bt.title_id and bm.vol_no = bt.vol_no and bm.lastupdate <> 'null'"
					+ " and bt.title_id = ?"
					+ " and bt.vol_no = ?";
				// The title and vol are bound from the parsed shelfKind. Bookmarks whose
				// lastupdate is the literal text 'null' are skipped.
				cursor = database.rawQuery(sql, new String[]{title_id, vol_id});
	            if (cursor != null){
	            	if (cursor.getCount()>0){
		                if (syncInfo.getManualBookMarkList() != null){
		                    syncInfo.getManualBookMarkList().clear();
		                }
		                else{
		                    syncInfo.setManualBookMarkList(new ArrayList<String[]>());
		                }

		    			 cursor.moveToFirst();

						 // The format is checked on the first row only. If it is UNDEFINED, the
						 // exception reaches the outer catch after the manual bookmark list was
						 // already cleared, so that list stays empty.
						 EbookFormat format = EbookFormat.of(cursor.getInt(cursor.getColumnIndex("download_file_format_type")));
						 if (format == EbookFormat.UNDEFINED){
							 throw new Exception("download_file_format_type is null.");
						 }

		                for (i=0; i<cursor.getCount(); i++){
		                	// offset が数値でない場合は例外とする
		                	Long.parseLong(cursor.getString(cursor.getColumnIndex("offset")));
							String _title_id = cursor.getString(cursor.getColumnIndex("title_id"));
							String _vol_no = cursor.getString(cursor.getColumnIndex("vol_no"));
		                    String[] list = new String[10];
		                    list[0] = _title_id;
		                    list[1] = _vol_no;
		                    list[2] = cursor.getString(cursor.getColumnIndex("bookmark_name"));
		                    list[3] = cursor.getString(cursor.getColumnIndex("ratio"));
		                    list[4] = cursor.getString(cursor.getColumnIndex("offset"));
		                    list[5] = cursor.getString(cursor.getColumnIndex("page_no"));
		                    list[6] = cursor.getString(cursor.getColumnIndex("text_head"));
		                    list[7] = cursor.getString(cursor.getColumnIndex("lastupdate"));
		                    list[8] = String.valueOf(cursor.getLong(cursor.getColumnIndex("flow_id")));
		                    list[9] = String.valueOf(cursor.getLong(cursor.getColumnIndex("flowIndex")));
		                    syncInfo.getManualBookMarkList().add(list);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
	            	}
	            }
			}

			// markermemo
			if (shelfKind.indexOf("markermemo") >= 0){
				int start_offset = shelfKind.indexOf("_", 10)+1;
				int end_offset = shelfKind.indexOf("_", start_offset);
				int next_offset = end_offset+1;
				int vol_end_offset = shelfKind.indexOf("_", next_offset);
				// The same parsing as the manual bookmark branch, but it skips the 10-character
				// "markermemo" prefix. "markermemo_55_2" yields title "55" and vol "2".
				String _title_id = shelfKind.substring(start_offset, end_offset);
				String vol_no;
			    if(-1 != vol_end_offset){
				    vol_no = shelfKind.substring(next_offset, vol_end_offset);
			    }
			    else{
					// 巻がなぜか無い場合にエラーにならないように補正する
					int lastStartIndex = shelfKind.lastIndexOf("_");
					// 巻を取得する
					vol_no = shelfKind.substring(lastStartIndex + 1);
			    }

				// マーカー削除フラグが立っているものを物理削除する
				String _sql = "delete from book_marker where title_id = ? and vol_no = ? and marker_string <> ''";
				_sql += " and delete_reserved =  '1'";
				// Rows flagged for deletion are removed physically before the select below. After
				// this, the select returns only the rows whose delete_reserved is '0'.
				database.execSQL(_sql, new Object[]{_title_id, vol_no});

				String sql = "select bm.title_id,bm.vol_no, bm.marker_string, bm.marker_startoffset, bm.marker_endoffset, bm.marker_pos,"
						+ "bm.update_date, bm.marker_flowid, bm.marker_index,bm.marker_memo"
						+ " from book_marker bm where bm.marker_string <> ''"
						+ " and bm.title_id = ?"
						+ " and bm.vol_no =  ?"
						+ " and bm.delete_reserved = '0'";
				// Markers with an empty marker_string are excluded.
				cursor = database.rawQuery(sql, new String[]{_title_id, vol_no});
	            if (cursor != null){
	            	if (cursor.getCount()>0){
		                if (syncInfo.getMarkerList() != null)
		                    syncInfo.getMarkerList().clear();
		                else
		                    syncInfo.setMarkerList(new ArrayList<String[]>());

		                cursor.moveToFirst();

		                for (i=0; i<cursor.getCount(); i++){
		                    String marker_string = cursor.getString(cursor.getColumnIndex("marker_string"));
		                    // 先頭20文字までに切り詰める
		                    if(marker_string.length()>20){
		                        marker_string = marker_string.substring(0,20);
		                    }
			                String[] list = new String[10];
			                // 文言を変換する
		                    marker_string = marker_string.replaceAll("&","&amp;");
		                    marker_string = marker_string.replaceAll("[|]","&pip;");
							marker_string = marker_string.replaceAll("\t","&tab;");

		                    list[0] = cursor.getString(cursor.getColumnIndex("title_id"));
		                    list[1] = cursor.getString(cursor.getColumnIndex("vol_no"));
		                    list[2] = marker_string;
		                    list[3] = String.valueOf(cursor.getLong(cursor.getColumnIndex("marker_startoffset")));
		                    list[4] = String.valueOf(cursor.getLong(cursor.getColumnIndex("marker_endoffset")));
							list[5] = cursor.getString(cursor.getColumnIndex("marker_pos"));
							list[6] = cursor.getString(cursor.getColumnIndex("update_date"));
							list[7] = String.valueOf(cursor.getLong(cursor.getColumnIndex("marker_flowid")));
							list[8] = cursor.getString(cursor.getColumnIndex("marker_index"));
							list[9] = cursor.getString(cursor.getColumnIndex("marker_memo"));

		                    syncInfo.getMarkerList().add(list);

		                    if (!cursor.isLast()){
		                    	cursor.moveToNext();
		                    }
		                }
		                cursor.close();
					}
	            }
			}
		} catch (Exception e) {
			// Errors are only printed. The caller gets whatever lists were filled before the
			// failure.
			e.printStackTrace();
		} finally {
			// The cursor closes here when a branch stopped early or when its query returned no
			// rows.
			if (cursor != null) {
				if(!cursor.isClosed()) {
					cursor.close();
				}
			}
		}
    }
}
