package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import display.SqlUtils;
import display.TraceLog;
import errors.DataAccessException;
import app.prefs.FirstGuidanceState;
import settings.PreferenceEditor;
import java.util.ArrayList;
import java.util.Iterator;
import jp.telbevo.reader.control.helper.DatabaseHelper;
import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.HistoryModel;
import jp.telbevo.reader.model.StoreSearchModel;

public final class BookTitleDao extends ManagerBase {

    public static final String SQL_SELECT_VOLUME;

    public static final String volumeWhere;

    public int cursorIndex = 0;
    public int counter = 0;
    public int deleteCount = 0;
    public boolean dirty = false;
    public SQLiteDatabase database;

    public static DatabaseHelper dbHelper;

    // Both backup tables must be restored; otherwise the collected errors are thrown
    public void restoreFromBackup() throws DataAccessException {
        StringBuilder errorBuffer = new StringBuilder();
        boolean restored = false;
        try {
            copyAndDropTable("book_title_volume_backup", "book_title_volume");
            restored = true;
        } catch (DataAccessException e) {
            errorBuffer.append("[" + e.getMessage() + "]");
        }
        boolean shelfRestored = false;
        try {
            copyAndDropTable("book_shelf_backup", "book_shelf");
            shelfRestored = true;
        } catch (DataAccessException e) {
            errorBuffer.append("[" + e.getMessage() + "]");
        }
        if (!restored || !shelfRestored) {
            throw new DataAccessException(errorBuffer.toString());
        }
    }

    public void copyAndDropTable(String sourceTable, String targetTable) throws DataAccessException {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            database.beginTransaction();

            if (tableExists(database, targetTable)) {
                database.execSQL("DELETE FROM " + targetTable);
            }

            database.execSQL("INSERT INTO " + targetTable + " SELECT * FROM " + sourceTable);

            database.execSQL("DROP TABLE " + sourceTable);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
            }
        }
    }

    public int getMaxVolumeNo(String aTitleId, String aTable) {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;
        int maxVolNo = 0;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            String[] columns = new String[] { "ifnull(max(vol_no),0) as vol_no" };
            String whereArg = "title_id = ?";
            String[] whereArgs = new String[] { aTitleId };

            cursor = database.query(aTable, columns, whereArg, whereArgs, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxVolNo = Integer.valueOf(cursor.getString(cursor.getColumnIndex("vol_no")));
            }
        } catch (SQLException e) {
            TraceLog.error(e);
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return maxVolNo;
    }

    public void insertFreeReadingIfAbsent(final String titleId, final String volNo) {

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }
            cursor = database.rawQuery("SELECT * FROM book_free_reading WHERE title_id = ? AND vol_no = ?", new String[] { titleId, volNo });
            if ((cursor != null) && (cursor.getCount() > 0)) {
                return;
            } else {
                database.beginTransaction();
                StoreSearchModel model = new StoreSearchModel(-1);
                model.setTitleID(titleId);
                model.setVolNo(volNo);
                model.setPrice("0");
                model.setPromoFlg("1");
                insertFreeReading(database, model, 0);
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            TraceLog.error(e);
        } finally {
            if ((database != null) && (database.inTransaction())) {
                database.endTransaction();
            }
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }
    }

    public void saveSampleHistory(ArrayList aHistoryModels, boolean aAutomatic) {
        syncSampleVolumes(aHistoryModels);

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String titleId = null;
        String volNo = null;
        Cursor cursor = null;
        ArrayList sampleTitles = new ArrayList();
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();
            for (Iterator iterator = aHistoryModels.iterator(); iterator.hasNext();) {
                HistoryModel historyModel = (HistoryModel) iterator.next();

                if ((historyModel.getHas_sample() == null) || (!historyModel.getHas_sample().equals("1"))) {
                    continue;// skip entries without a sample
                }

                String query = new String("SELECT * FROM book_title_volume WHERE (title_id = ? AND vol_no = ? AND purchase_date IS NOT NULL) "
                                          + "   OR (sample_contents_id = ?) ");
                cursor = database.rawQuery(query, new String[] { historyModel.getTitleID(), historyModel.getVolumeNumber(), historyModel.getContents_id() });

                if (cursor.getCount() == 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("category_id", Integer.valueOf(0));
                    contentValues.put("title_id", historyModel.getTitleID());
                    contentValues.put("vol_no", historyModel.getVolumeNumber());
                    if (!SqlUtils.isBlank(historyModel.getTitle())) {
                        contentValues.put("title_name", historyModel.getTitle());
                    }
                    if (!SqlUtils.isBlank(historyModel.getTitle_vol_name())) {
                        contentValues.put("title_vol_name", historyModel.getTitle_vol_name());
                    }
                    if (!SqlUtils.isBlank(historyModel.getVol_name())) {
                        contentValues.put("vol_name", historyModel.getVol_name());
                    }
                    contentValues.put("disp_order", Integer.valueOf(historyModel.getDispOrder()));
                    if (!SqlUtils.isBlank(historyModel.getTitle_kana())) {
                        contentValues.put("title_kana", historyModel.getTitle_kana());
                    }
                    if (!SqlUtils.isBlank(historyModel.getAuthorName())) {
                        contentValues.put("author_name", historyModel.getAuthorName());
                    }
                    if (!SqlUtils.isBlank(historyModel.getAuthor_name_kana())) {
                        contentValues.put("author_name_kana", historyModel.getAuthor_name_kana());
                    }
                    if (!SqlUtils.isBlank(historyModel.getImageURL())) {
                        contentValues.put("image_url", historyModel.getImageURL());
                    }
                    if (!SqlUtils.isBlank(historyModel.getPublisher_name())) {
                        contentValues.put("publisher_name", historyModel.getPublisher_name());
                    }
                    if (!SqlUtils.isBlank(historyModel.getPublish_type_id())) {
                        contentValues.put("publish_type", historyModel.getPublish_type_id());
                    }
                    if (historyModel.getPublish_type_id().equals("2")) {
                        contentValues.put("order_by_genre", "2");
                    } else if (historyModel.getPublish_type_id().equals("3")) {
                        contentValues.put("order_by_genre", "1");
                    } else if (historyModel.getPublish_type_id().equals("4")) {
                        contentValues.put("order_by_genre", "4");
                    } else if (historyModel.getPublish_type_id().equals("5")) {
                        contentValues.put("order_by_genre", "3");
                    }
                    contentValues.put("page_num", Integer.valueOf(historyModel.getPage_num()));
                    if (!SqlUtils.isBlank(historyModel.getReport_param())) {
                        contentValues.put("report_param", historyModel.getReport_param());
                    }
                    if (!SqlUtils.isBlank(historyModel.getReleaseDate())) {
                        contentValues.put("dt_open", historyModel.getReleaseDate());
                    }
                    if (!SqlUtils.isBlank(historyModel.getCloseDate())) {
                        contentValues.put("dt_close", historyModel.getCloseDate());
                    }
                    if (!SqlUtils.isBlank(historyModel.getFreader())) {
                        contentValues.put("freader", historyModel.getFreader());
                    }
                    if (!SqlUtils.isBlank(historyModel.getRead_expiration())) {
                        contentValues.put("read_expiration", historyModel.getRead_expiration());
                    }
                    if (!SqlUtils.isBlank(historyModel.getSupported())) {
                        contentValues.put("supported", historyModel.getSupported());
                    }
                    contentValues.put("restrict_num", Integer.valueOf(historyModel.getRestrictNumber()));
                    if (!SqlUtils.isBlank(historyModel.getLastModified())) {
                        contentValues.put("last_modified", historyModel.getLastModified());
                    }
                    contentValues.put("sample_contents_id", historyModel.getContents_id());
                    contentValues.put("sample_file_size", historyModel.getFile_size());
                    contentValues.put("current_sample_file_format_type", Integer.valueOf(historyModel.getCurrentFileFormatTypeFormatType().getFormatType()));
                    contentValues.put("current_sample_file_last_modified", historyModel.getCurrentFileLastModified());

                    if (database.insert("book_title_volume", "", contentValues) < 0L) {
                        ContentValues updateValues = new ContentValues();
                        if (hasVolumeName(historyModel.getTitleID(), historyModel.getVolumeNumber()))
                            updateValues.put("title_vol_name", historyModel.getTitle_vol_name());
                        updateValues.put("sample_contents_id", historyModel.getContents_id());
                        updateValues.put("sample_file_size", historyModel.getFile_size());
                        updateValues.put("current_sample_file_format_type",
                                         Integer.valueOf(historyModel.getCurrentFileFormatTypeFormatType().getFormatType()));
                        updateValues.put("current_sample_file_last_modified", historyModel.getCurrentFileLastModified());

                        database.update("book_title_volume", updateValues, "title_id = ? AND vol_no = ?",
                                        new String[] { historyModel.getTitleID(), historyModel.getVolumeNumber() });
                    }
                    sampleTitles.add(new String[] { historyModel.getTitleID(), historyModel.getVolumeNumber() });
                }

                cursor.close();
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            TraceLog.error(e);
        } finally {
            if ((database != null) && (database.inTransaction())) {
                database.endTransaction();
            }
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
        }

        int shelfId = getRecommendShelfId();

        int sampleIndex = 0;
        if (aAutomatic && (sampleTitles.size() > 0)) {
            titleId = (String) ((String[]) sampleTitles.get(0))[0];
            volNo = (String) ((String[]) sampleTitles.get(0))[1];
            saveVolume(getSampleShelfId(), titleId, volNo);

            FirstGuidanceState guidanceState = FirstGuidanceState.getInstance();
            guidanceState.pendingState = getSampleShelfId();
            BLPreferenceManager.getInstance().putInt("first_guidance_target_shelf", guidanceState.pendingState,
                                                        PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            guidanceState.stateText = (String) ((String[]) sampleTitles.get(0))[0];
            PreferenceEditor.putString(BLPreferenceManager.getInstance(), "first_guidance_target_title", guidanceState.stateText,
                                          PreferenceKey.FIRST_GUIDANCE_PREFERNCE,
                                          PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            guidanceState.stateLabel = (String) ((String[]) sampleTitles.get(0))[1];
            BLPreferenceManager.getInstance().putString("first_guidance_target_volume", guidanceState.stateLabel,
                                                          PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            BLPreferenceManager.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
            FirstGuidanceState.copyRecommendToSample();
            sampleIndex = 1;
        }
        for (int i = sampleIndex; i < sampleTitles.size(); i++) {
            titleId = (String) ((String[]) sampleTitles.get(i))[0];
            volNo = (String) ((String[]) sampleTitles.get(i))[1];
            saveVolume(shelfId, titleId, volNo);
        }
    }

    public void updateLogSequence(String contentsId, String logSequence) throws DataAccessException {
        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String whereArg = "contents_id=?";
        String[] whereArgs = new String[] { contentsId };

        ContentValues logSequenceValues = new ContentValues();
        logSequenceValues.put("log_sequence", logSequence);
        ContentValues sampleLogSequenceValues = new ContentValues();
        sampleLogSequenceValues.put("sample_log_sequence", logSequence);
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();

            database.update("book_title_volume", logSequenceValues, whereArg, whereArgs);

            whereArg = "sample_contents_id=?";
            database.update("book_title_volume", sampleLogSequenceValues, whereArg, whereArgs);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }

        TraceLog.flush();
    }

    public synchronized ArrayList getLockedShelfIds() throws DataAccessException {
        ArrayList shelfIds = new ArrayList();

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String whereArg = "has_lock=?";
        String[] whereArgs = new String[] { String.valueOf(1) };
        String[] columns = new String[] { "shelf_id" };

        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.query("book_shelf", columns, whereArg, whereArgs, null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                while (cursor.moveToNext()) {
                    shelfIds.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("shelf_id"))));
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return shelfIds;
    }

    public int[] getMarkerRevisions(String titleId, String volNo) {

        int[] rvIds = new int[2];

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }

        String[] whereArgs = new String[] { titleId, volNo };
        String query = "select bm.marker_revision, bm.marker_update_flg from book_marker bm, book_title_volume bt where bt.title_id = ? and bt.vol_no = ? and bm.title_id = bt.title_id and bm.vol_no = bt.vol_no order by bm.marker_id desc";

        Cursor c = null;
        try {
            c = database.rawQuery(query, whereArgs);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                rvIds[0] = c.getInt(c.getColumnIndex("marker_revision"));
                rvIds[1] = c.getInt(c.getColumnIndex("marker_update_flg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return rvIds;
    }

    public boolean isStatusNormal(String aTitleId, String aVolNo) {

        String[] columns = new String[] { "download_status" };

        String[] whereArgs = new String[] { aTitleId, aVolNo };

        boolean status = false;

        Cursor cursor = null;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.query("book_title_volume", columns, volumeWhere, whereArgs, "", "", "");

            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                String downloadStatus = cursor.getString(cursor.getColumnIndex("download_status"));
                status = BookTitleModel.STATUS.STATUS_NORMAL.toString().equals(downloadStatus);
            }
        } catch (SQLException e) {
            TraceLog.error(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return status;
    }

    public synchronized boolean isVolumeOnShelf(int aShelfId, String aTitleId, String aVolNo) throws DataAccessException {
        if (TraceLog.enabled) {
            TraceLog.flush();
        }

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        String query = "select count(*)    from book_shelf bs, book_title_volume bt, book_shelf_relation bsr";
        if (aShelfId == getFreeReadingShelfId()) {
            query = query + ", book_free_reading bfr";
        }

        query = query + "   where bs.shelf_id = bsr.shelf_id          and bsr.title_id = bt.title_id         and bsr.vol_no = bt.vol_no         and bt.title_id = ?         and bt.vol_no = ?         and bsr.shelf_id = ?";

        if (aShelfId == getFreeReadingShelfId()) {
            query = query + "         and bt.title_id = bfr.title_id         and bt.vol_no = bfr.vol_no         and bfr.reading_date is not null";
        }

        String[] whereArgs = new String[] { String.valueOf(aTitleId), String.valueOf(aVolNo), String.valueOf(aShelfId) };

        Cursor cursor = null;
        int count = -1;
        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            cursor = database.rawQuery(query, whereArgs);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++)
                    count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (TraceLog.enabled) {
            TraceLog.flush();
        }

        return count > 0;
    }

    public synchronized int getDownloadStatusOrdinal(String aTitleId, String aVolNo, String aShelfId) {
        try {
            int status = -1;

            int dlShelfId = 0;
            try {
                dlShelfId = Integer.parseInt(aShelfId);
            } catch (Exception e) {
                return status;
            }

            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }

            int recommendShelfId = getRecommendShelfId();
            int sampleShelfId = getSampleShelfId();

            String query = "select bt.download_status, bt.sample_download_status, bt.promotion_sample "
                           + "   from book_shelf bs, book_title_volume bt, book_shelf_relation bsr   "
                           + "where bs.shelf_id = bsr.shelf_id          and bsr.title_id = bt.title_id"
                           + "         and bsr.vol_no = bt.vol_no         and bt.title_id = ?"
                           + "         and bt.vol_no = ?         and bsr.shelf_id = ?";
            String[] whereArgs = new String[] { String.valueOf(aTitleId), String.valueOf(aVolNo), String.valueOf(aShelfId) };
            Cursor cursor = null;
            try {
                if (database == null) {
                    database = dbHelper.getWritableDatabase();
                }
                cursor = database.rawQuery(query, whereArgs);

                if ((cursor != null) && (cursor.getCount() > 0)) {
                    cursor.moveToFirst();
                    if ((dlShelfId != sampleShelfId) && (dlShelfId != recommendShelfId)) {
                        status = BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("download_status"))).ordinal();
                    } else {
                        status = BookTitleModel.STATUS.valueOf(cursor.getString(cursor.getColumnIndex("sample_download_status"))).ordinal();
                    }
                }
            } catch (SQLException e) {
                throw new DataAccessException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return status;
        } catch (Throwable thrown) {
            // passes the checked DataAccessException on without declaring it
            throw rethrow(thrown);
        }
    }

    public synchronized void lockShelves(ArrayList aShelfIds) throws DataAccessException {
        if (aShelfIds.size() == 0) {
            return;
        }

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(context);
        }

        try {
            if (database == null) {
                database = dbHelper.getWritableDatabase();
            }

            database.beginTransaction();

            for (Iterator iterator = aShelfIds.iterator(); iterator.hasNext();) {
                int shelfId = ((Integer) iterator.next()).intValue();
                ContentValues data = new ContentValues();
                data.put("has_lock", Integer.valueOf(1));
                String whereArg = "shelf_id=" + shelfId;
                database.update("book_shelf", data, whereArg, null);
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        } finally {
            if (database != null && database.inTransaction()) {
                database.endTransaction();
            }
        }
    }

    // Copies the title's publisher name onto its listed not-purchased volumes
    public void updateNotPurchasedPublisher(StringBuffer volNos, String titleId) {
        if (database == null) {
            database = dbHelper.getWritableDatabase();
        }
        String query = "select vol_no from book_title_not_purchase where title_id = ?  and vol_no in " + volNos.toString();
        Cursor cursor = database.rawQuery(query, new String[] { titleId });
        try {
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                ContentValues values = new ContentValues();
                values.put("publisher_name", ((BookTitleModel) findBookTitles(titleId, false, 1).get(0)).getCompany());
                database.update("book_title_not_purchase", values, "title_id = ?", new String[] { titleId });
            }
        } catch (Exception e) {
            return;
        } finally {
            cursor.close();
        }
    }

}
