/*
 * Stores and reads three kinds of per-book reading data in SQLite: bookmarks in the bookmarks
 * table, text markers in book_marker, and the last reading position in reading_book, each keyed by
 * a title id and a volume id. Every method is static and fetches the database handle from
 * BookDatabase.getInstance().getBookTitles() on each call. Each write runs in its own short
 * transaction, which is ended in a finally block, and each SQLException is rethrown as a
 * BookmarkException. Most bookmark and marker writes finish by raising a change flag on every row
 * of the same title and volume. When a deletion leaves no live row, a placeholder row that carries
 * the latest revision number is inserted, so the revision outlives the data. Readers skip or
 * filter out these placeholders: bookmark placeholders hold the text null in lastupdate, and
 * marker placeholders have delete_reserved set to 1.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;
import app.display.DateFormatType;
import app.display.DateUtil;
import app.display.Logger2;
import app.display.StringUtil;
import app.error.BookmarkException;
import jp.telbevo.reader.model.BookmarkModel;
import jp.telbevo.reader.model.MarkerModel;
import jp.telbevo.reader.model.ReadingBookModel;

/**
 * Holds no per-object state that its methods use; every operation is a static method, and the
 * single instance exists only through getInstance.
 */
public final class ReaderDatabase extends ManagerBase {
    /**
     * Created lazily by getInstance and then reused; none of the static methods below read it.
     */
    public static ReaderDatabase instance;

    /**
     * Inserts a new bookmark row for the model's title and volume, stamped with the current time
     * and flagged as changed. The row's revision is copied from the newest existing bookmark of
     * that title and volume, meaning the one with the highest bookmark_id, or is 0 when there is
     * none. Example: existing rows with id 3 at revision 5 and id 7 at revision 6 give the new row
     * revision 6.
     */
    public static void insertBookmark (BookmarkModel bookmarkModel) throws BookmarkException {
        ContentValues values = new ContentValues();
        values.put("contents_id", bookmarkModel.getContentsID());
        values.put("bookmark_name", bookmarkModel.getBookmarkName());
        // Ratio and page number are written as their String.valueOf text. getBookmarks later reads
        // them back with getDouble and getInt.
        values.put("ratio", String.valueOf(bookmarkModel.getRatio()));
        values.put("offset", Long.valueOf(bookmarkModel.getOffset()));
        values.put("page_no", String.valueOf(bookmarkModel.getPageNo()));
        // A missing text head becomes an empty string, so this path never writes a null text_head.
        values.put("text_head", (bookmarkModel.getTextHead() != null) ? bookmarkModel.getTextHead() : "");
        Date date = new Date(System.currentTimeMillis());
        java.util.Date defaultDate = DateUtil.centuryStart;
        // A real timestamp here keeps the row visible to getBookmarks, which skips only rows whose
        // lastupdate is the literal text null.
        values.put("lastupdate", DateFormatType.ISO.getSimpleDateFormat().format(date));
        values.put("flow_id", Long.valueOf(bookmarkModel.getFlowId()));
        values.put("flowIndex", String.valueOf(bookmarkModel.getFlowIndex()));
        // Uses the same "1" value for change_flg that markBookmarksChanged later applies to every
        // row of the volume.
        values.put("change_flg", "1");
        values.put("title_id", bookmarkModel.getTitleID());
        values.put("vol_no", bookmarkModel.getVolNo());
        int revision = 0;
        // Sorting by bookmark_id descending puts the most recently inserted row first, so the
        // single moveToFirst below reads the latest revision.
        String query =
                new StringBuilder()
                        .append("select ")
                        .append("revision ")
                        .append("    from bookmarks ")
                        .append("   where title_id = ? ")
                        .append("     and vol_no = ? ")
                        .append("    order by bookmark_id desc")
                        .toString();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            // The same shared handle serves both the revision lookup and the insert.
            db = BookDatabase.getInstance().getBookTitles();
            cursor = db.rawQuery(query, new String[] { bookmarkModel.getTitleID(), bookmarkModel.getVolNo() });
            // An empty result leaves revision at 0, so the first bookmark of a volume starts at
            // revision 0.
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                revision = cursor.getInt(cursor.getColumnIndex("revision"));
                // Closed early once the revision is read; the finally block checks isClosed before
                // closing it again.
                cursor.close();
            }
            // The revision value can be added only now, after the lookup, which is why it is
            // missing from the earlier puts.
            values.put("revision", Integer.valueOf(revision));
            // Only the insert runs inside the transaction; the revision lookup above is a separate
            // read.
            db.beginTransaction();
            db.insert(
                    "bookmarks",
                    null,
                    values
            );
            db.setTransactionSuccessful();
        }
        catch(SQLException sqle)
        {
            throw new BookmarkException (sqle);
        }
        finally
        {
            // Ending a transaction that was not marked successful rolls it back, so an exception
            // from the insert leaves the table unchanged.
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
            if ((cursor != null) && (!cursor.isClosed()))
            {
                cursor.close();
            }
        }

    }

    /**
     * Inserts a new live marker for the model's title and volume, with a shortened display string
     * and a revision copied from the newest marker row of that volume. After the insert commits,
     * it flags every marker row of the volume as changed through markMarkersChanged.
     */
    public static void insertMarker (MarkerModel markerModel) throws BookmarkException {
        String markerString = markerModel.getMarkerString();
        // A string that StringUtil.countChars counts at 21 or more is passed through
        // StringUtil.truncate with a limit of 19 and then ends in a single ellipsis character. A
        // string counted at exactly 20 is stored as it is.
        if ((markerString != null) && (StringUtil.countChars(markerString) >= 21)) {
            markerString = StringUtil.truncate(19, markerString) + "…";
        }

        ContentValues values = new ContentValues();
        values.put("title_id", markerModel.getTitleId());
        values.put("vol_no", markerModel.getVolNo());
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // Formats the time as date, T, time and milliseconds in the device's default time zone,
        // with no zone suffix. updateMarkerMemo uses the same pattern.
        values.put("update_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(date));
        values.put("marker_memo", markerModel.getMarkerMemo());
        // These four values are narrowed from long to int. A value outside the int range keeps
        // only its low 32 bits and so changes sign or magnitude.
        values.put("marker_flowid", Integer.valueOf((int) markerModel.getMarkerFlowId()));
        values.put("marker_index", Integer.valueOf((int) markerModel.getMarkerIndex()));
        values.put("marker_startoffset", Integer.valueOf((int) markerModel.getMarkerStartOffset()));
        values.put("marker_endoffset", Integer.valueOf((int) markerModel.getMarkerEndOffset()));
        values.put("marker_string", markerString);
        values.put("marker_pos", String.valueOf(markerModel.getMarkerPos()));
        values.put("marker_type", markerModel.getMarkerType());
        // A delete_reserved value of 0 marks the row as live; getMarker, countMarkers and
        // getMarkers(false) select only such rows.
        values.put("delete_reserved", String.valueOf(0));

        // This 0 is a placeholder. ContentValues keeps one value per key, so the put after the
        // revision lookup replaces it.
        values.put("marker_revision", Integer.valueOf(0));

        // Flags the new row itself as changed before markMarkersChanged flags the rest of the
        // volume.
        values.put("marker_update_flg", String.valueOf(1));

        int revision = 0;
        // This is the same newest-first query that getMarkerRevision runs, so a new marker
        // inherits the revision of the highest marker_id row. That row may be a live marker or a
        // placeholder.
        String query =
                new StringBuilder()
                        .append("select ")
                        .append("marker_revision ")
                        .append("from book_marker ")
                        .append("where title_id = ? ")
                        .append("and vol_no = ? ")
                        .append("order by marker_id desc")
                        .toString();

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = BookDatabase.getInstance().getBookTitles();
            cursor = db.rawQuery(query, new String[] { markerModel.getTitleId(), markerModel.getVolNo() });
            // The cursor is closed here whether or not a row was found, because this method's
            // finally block handles only the transaction.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    revision = cursor.getInt(cursor.getColumnIndex("marker_revision"));
                }

                cursor.close();
            }


            values.put("marker_revision", Integer.valueOf(revision));
            // The transaction wraps only the insert; the revision lookup above has already
            // finished.
            db.beginTransaction();
            db.insert(
                    "book_marker",
                    null,
                    values
            );

            db.setTransactionSuccessful();
        }
        catch(SQLException sqle)
        {
            throw new BookmarkException (sqle);
        }
        finally
        {
            // Ends the transaction and rolls back the insert if setTransactionSuccessful was not
            // reached.
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }

        // Runs as a separate transaction after the insert has committed. If it throws, the new
        // marker stays stored but the other rows of the volume are not flagged.
        markMarkersChanged(markerModel.getTitleId(), markerModel.getVolNo());
    }

    /**
     * Writes the reading position for one title and volume. If a row for that pair already exists,
     * the work goes to updateReadingBook; otherwise a new row is written from the model. A null
     * title id is rejected with a BookmarkException before the database is touched.
     */
    public static void saveReadingBook(ReadingBookModel readingBookModel)
            throws BookmarkException {
        String[] selectionArgs = { readingBookModel.getTitle_id(), readingBookModel.getVol_id() };
        String[] columns = { "title_id", "vol_id" };

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if (readingBookModel.getTitle_id() == null) {
                throw new BookmarkException();
            }

            db = BookDatabase.getInstance().getBookTitles();
            // The empty strings for group by, having and order by leave those clauses out, so only
            // the existence of a matching row matters here.
            cursor = db.query("reading_book", columns,
                    "title_id=? AND vol_id=?", selectionArgs, "", "", "");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                // Closed before delegating. The early return still runs the finally block, which
                // finds no open transaction because updateReadingBook manages its own.
                cursor.close();
                updateReadingBook(readingBookModel);
                return;
            }

            ContentValues values = new ContentValues();
            values.put("title_id", readingBookModel.getTitle_id());
            values.put("vol_id", readingBookModel.getVol_id());
            values.put("offset", Long.valueOf(readingBookModel.getOffset()));
            values.put("percentage", Integer.valueOf(readingBookModel.getPercentage()));
            values.put("nowpage", Integer.valueOf(readingBookModel.getNowpage()));
            values.put("maxpage", Integer.valueOf(readingBookModel.getMaxpage()));
            values.put("flow_id", Long.valueOf(readingBookModel.getFlowId()));
            values.put("flowIndex", Long.valueOf(readingBookModel.getFlowIndex()));
            values.put("revision", Integer.valueOf(readingBookModel.getRevision()));
            db.beginTransaction();
            // replace is used instead of insert, so a row that conflicts with the table's unique
            // constraints is overwritten rather than causing an error.
            db.replace("reading_book", null, values);
            db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            throw new BookmarkException(ex);
        }
        finally {
            // Rolls the write back if the transaction was not marked successful, then releases the
            // existence-check cursor.
            if ((db != null) && (db.inTransaction())) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Returns the bookmarks of one title and volume, leaving out placeholder rows. Returns an
     * empty list at once when a viewer book is given and its shelf category is not SHELF. A null
     * viewerBook takes the normal path, and a null title or volume id throws a BookmarkException.
     */
    public static ArrayList getBookmarksForViewer(String titleId, String volNo, ViewerBook viewerBook)
            throws BookmarkException
    {
        ArrayList bookmarks = new ArrayList();

        // This early return happens before the id checks, so a non-shelf viewer book gets an empty
        // list even when the ids are null.
        if ((viewerBook != null) && (viewerBook.shelfCategory != ShelfCategory.SHELF))
        {
            return bookmarks;
        }

        String[] columns = { "bookmark_id", "contents_id", "title_id", "vol_no", "bookmark_name", "ratio", "offset", "page_no", "text_head", "lastupdate", "flow_id", "flowIndex", "revision" };
        String[] selectionArgs = { titleId, volNo };

        Cursor cursor = null;

        try
        {
            // Checked inside the try block so that the cursor cleanup in finally still runs. No
            // cursor has been opened at this point, however.
            if (titleId == null || volNo == null)
            {
                throw new BookmarkException();
            }

            SQLiteDatabase db = BookDatabase.getInstance().getBookTitles();
            // No order by is given, so the list follows whatever order SQLite returns the rows in.
            cursor = db.query(
                    "bookmarks",
                    columns,
                    "title_id=? AND vol_no=?",
                    selectionArgs,
                    "", "" , ""
            );

            if ((cursor != null) && (cursor.getCount() > 0))
            {
                int count = cursor.getCount();
                cursor.moveToFirst();
                // Visits each of the count rows once; every branch calls moveToNext so the cursor
                // advances in step with j.
                for (int j = 0; j < count; j++)
                {
                    String lastUpdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
                    // Skips placeholder rows that replaceBookmark writes with the text null in
                    // lastupdate; the match ignores case. A real SQL NULL comes back as a Java
                    // null, which this comparison does not match, so such a row is kept. Example:
                    // three rows with the placeholder in the middle produce a list of two
                    // bookmarks.
                    if ("null".equalsIgnoreCase(lastUpdate)) {
                        // Without this advance, the next pass of the loop would read the same
                        // skipped row again.
                        cursor.moveToNext();
                        continue;
                    }

                    BookmarkModel bookmark = new BookmarkModel();
                    bookmark.setBookmarkID(cursor.getInt(cursor.getColumnIndex("bookmark_id")));
                    bookmark.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
                    bookmark.setBookmarkName(cursor.getString(cursor.getColumnIndex("bookmark_name")));
                    bookmark.setRatio(cursor.getDouble(cursor.getColumnIndex("ratio")));
                    bookmark.setOffset(cursor.getLong(cursor.getColumnIndex("offset")));
                    bookmark.setPageNo(cursor.getInt(cursor.getColumnIndex("page_no")));
                    bookmark.setTextHead(cursor.getString(cursor.getColumnIndex("text_head")));
                    bookmark.setFlowId(cursor.getLong(cursor.getColumnIndex("flow_id")));
                    bookmark.setFlowIndex(cursor.getLong(cursor.getColumnIndex("flowIndex")));
                    bookmark.setRevision(cursor.getInt(cursor.getColumnIndex("revision")));
                    bookmark.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
                    bookmark.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                    bookmarks.add(bookmark);
                    cursor.moveToNext();
                }
            }
        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return bookmarks;
    }


    /**
     * Does the same read as getBookmarksForViewer without the shelf check: it returns every
     * non-placeholder bookmark of the title and volume. Null ids throw before any query runs, and
     * an empty table gives an empty list.
     */
    public static ArrayList getBookmarks(String titleId, String volNo) throws BookmarkException {
        ArrayList bookmarks = new ArrayList();
        String[] columns = { "bookmark_id", "contents_id", "title_id", "vol_no", "bookmark_name", "ratio", "offset", "page_no", "text_head", "lastupdate", "flow_id", "flowIndex", "revision" };
        String[] selectionArgs = { titleId, volNo };
        Cursor cursor = null;
        // This check sits outside the try block, so the exception reaches the caller before any
        // cursor exists.
        if ((titleId == null) || (volNo == null)) {
            throw new BookmarkException();
        }
        try {
            SQLiteDatabase db = BookDatabase.getInstance().getBookTitles();
            cursor = db.query(
                    "bookmarks",
                    columns,
                    "title_id=? AND vol_no=?",
                    selectionArgs,
                    "", "", ""
            );
            if ((cursor != null) && (cursor.getCount() > 0)) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                // Walks the rows in the same way as getBookmarksForViewer, advancing the cursor on
                // both the skip path and the add path.
                for (int j = 0; j < count; j++)
                {
                    String lastUpdate = cursor.getString(cursor.getColumnIndex("lastupdate"));
                    if ("null".equalsIgnoreCase(lastUpdate)) {
                        cursor.moveToNext();
                        continue;
                    }

                    BookmarkModel bookmark = new BookmarkModel();
                    bookmark.setBookmarkID(cursor.getInt(cursor.getColumnIndex("bookmark_id")));
                    bookmark.setContentsID(cursor.getString(cursor.getColumnIndex("contents_id")));
                    bookmark.setBookmarkName(cursor.getString(cursor.getColumnIndex("bookmark_name")));
                    bookmark.setRatio(cursor.getDouble(cursor.getColumnIndex("ratio")));
                    bookmark.setOffset(cursor.getLong(cursor.getColumnIndex("offset")));
                    bookmark.setPageNo(cursor.getInt(cursor.getColumnIndex("page_no")));
                    bookmark.setTextHead(cursor.getString(cursor.getColumnIndex("text_head")));
                    bookmark.setFlowId(cursor.getLong(cursor.getColumnIndex("flow_id")));
                    bookmark.setFlowIndex(cursor.getLong(cursor.getColumnIndex("flowIndex")));
                    bookmark.setRevision(cursor.getInt(cursor.getColumnIndex("revision")));
                    bookmark.setTitleID(cursor.getString(cursor.getColumnIndex("title_id")));
                    bookmark.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                    bookmarks.add(bookmark);
                    cursor.moveToNext();
                }
            }

        }
        catch (SQLException ex)
        {
            throw new BookmarkException(ex);

        }
        finally
        {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bookmarks;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ReaderDatabase getInstance()
    {
        if (instance == null) {
            instance = new ReaderDatabase();
        }

        return instance;
    }

    /**
     * Looks up one live marker (delete_reserved 0) of a title and volume whose start and end
     * offsets both match exactly. Returns null when none matches. If several match, only the first
     * row the cursor returns is used. The contentID argument is compared against the title_id
     * column.
     */
    public static MarkerModel getMarker (long startOffset, long endOffset, String contentID, String volNo)
            throws BookmarkException{

        MarkerModel marker = null;
        String[] columns = { "marker_id", "title_id", "vol_no", "update_date", "marker_memo", "marker_flowid", "marker_index", "marker_startoffset", "marker_endoffset", "marker_string", "marker_pos", "marker_type", "marker_revision", "marker_update_flg", "delete_reserved" };
        // The offsets and the live flag are bound as decimal text, in the same order as the
        // placeholders in the where clause.
        String[] selectionArgs = { contentID, volNo, String.valueOf(startOffset),String.valueOf(endOffset), String.valueOf(0) };
        Cursor cursor = null;

        try
        {
            if ((contentID == null) || (volNo == null))
            {
                throw new BookmarkException("Content IDがNull");
            }

            SQLiteDatabase db = BookDatabase.getInstance().getBookTitles();
            cursor = db.query("book_marker",  columns, "title_id=? and vol_no =? and marker_startoffset=? and marker_endoffset=? and delete_reserved=?"
                    , selectionArgs, "", "", "");

            // No match leaves marker as null, which is the value returned to the caller.
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                marker = new MarkerModel();
                marker.setMarkerId(cursor.getInt(cursor.getColumnIndex("marker_id")));
                marker.setTitleId(cursor.getString(cursor.getColumnIndex("title_id")));
                marker.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                marker.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
                marker.setMarkerFlowId(cursor.getLong(cursor.getColumnIndex("marker_flowid")));
                marker.setMarkerMemo(cursor.getString(cursor.getColumnIndex("marker_memo")));
                marker.setMarkerIndex(cursor.getLong(cursor.getColumnIndex("marker_index")));
                marker.setMarkerStartOffset(cursor.getLong(cursor.getColumnIndex("marker_startoffset")));
                marker.setMarkerEndOffset(cursor.getLong(cursor.getColumnIndex("marker_endoffset")));
                marker.setMarkerString(cursor.getString(cursor.getColumnIndex("marker_string")));
                marker.setMarkerPos(cursor.getDouble(cursor.getColumnIndex("marker_pos")));
                marker.setMarkerType(cursor.getInt(cursor.getColumnIndex("marker_type")));

                marker.setMarkerRevision(cursor.getInt(cursor.getColumnIndex("marker_revision")));
                marker.setMarkerUpdateFlg(cursor.getString(cursor.getColumnIndex("marker_update_flg")));
                marker.setMarkerDeleteReserved(cursor.getInt(cursor.getColumnIndex("delete_reserved")));

                // Closed after mapping; the finally block closes it again on every path.
                cursor.close();
            }
        }
        catch (SQLException ex)
        {
            throw new BookmarkException(ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return marker;

    }

    /**
     * Counts only live markers (delete_reserved 0) of a title and volume. Rows reserved for
     * deletion and placeholder rows are left out, so a volume holding only a placeholder counts as
     * 0. Null ids throw a BookmarkException.
     */
    public static int countMarkers (String contentID, String volNo)
            throws BookmarkException {

        int markerCount = 0;
        String[] columns = { "marker_id", "title_id", "vol_no", "delete_reserved" };
        String[] selectionArgs = { contentID, volNo,  String.valueOf(0) };
        Cursor cursor = null;

        try
        {
            if ((contentID == null) || (volNo == null))
            {
                throw new BookmarkException("Content IDがNull");
            }

            SQLiteDatabase db = BookDatabase.getInstance().getBookTitles();
            cursor = db.query("book_marker",  columns, "title_id=? and vol_no =? and delete_reserved =? ",
                    selectionArgs, "", "", "");
            if ((cursor != null) )
            {
                // The count of rows in the cursor is the count of markers; none of the selected
                // columns is read.
                markerCount = cursor.getCount();
            }
        }
        catch (SQLException ex)
        {
            throw new BookmarkException(ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return markerCount;

    }


    /**
     * Returns the marker_revision of the newest marker row of a title and volume, meaning the
     * highest marker_id, whether that row is live, reserved or a placeholder. Returns 0 when there
     * is no row. Any exception is logged and turned into 0, so callers never see an error from
     * this method.
     */
    public static int getMarkerRevision (String contentID, String volNo)  {
        int revision = 0;
        String query =
                new StringBuilder()
                        .append("select ")
                        .append("marker_revision ")
                        .append("from book_marker ")
                        .append("where title_id = ? ")
                        .append("and vol_no = ? ")
                        .append("order by marker_id desc")
                        .toString();

        String[] selectionArgs = { contentID , volNo};

        Cursor cursor = null;
        try
        {
            SQLiteDatabase db = BookDatabase.getInstance().getBookTitles();
            cursor = db.rawQuery(query, selectionArgs);
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                revision = cursor.getInt(cursor.getColumnIndex("marker_revision"));
            }


        }
        catch(Exception e)
        {
            Logger2.error(e);
            return 0;
        }
        finally
        {
            if ((cursor != null) && (!cursor.isClosed()))
                cursor.close();
        }

        return revision;
    }




    /**
     * Returns every marker of a title and volume that has the chosen delete_reserved value. true
     * selects rows reserved for deletion, placeholders included; false selects live rows. Null ids
     * throw before any query runs.
     */
    public static java.util.ArrayList getMarkers (String titleId, String volNo , boolean deleteReserved)
            throws BookmarkException
    {
        if (titleId == null || volNo == null)
        {

            throw new BookmarkException("aTitleIdかaVolIdがnull");
        }
        java.util.ArrayList markers = new java.util.ArrayList();
        String[] columns = { "marker_id", "title_id", "vol_no", "update_date", "marker_memo", "marker_flowid", "marker_index", "marker_startoffset", "marker_endoffset", "marker_string", "marker_pos", "marker_type", "marker_revision", "marker_update_flg", "delete_reserved" };
        String[] selectionArgs;

        // Both branches build the same three arguments; the only difference is whether the flag is
        // bound as 1 or 0.
        if (deleteReserved) {
            selectionArgs = new String[3];
            selectionArgs[0] = titleId;
            selectionArgs[1] = volNo;
            selectionArgs[2] = String.valueOf(1);
        }
        else {
            selectionArgs = new String[3];
            selectionArgs[0] = titleId;
            selectionArgs[1] = volNo;
            selectionArgs[2] = String.valueOf(0);
        }
        Cursor cursor = null;

        try
        {
            SQLiteDatabase db = BookDatabase.getInstance().getBookTitles();
            cursor = db.query("book_marker",  columns, "title_id=? and vol_no =? and delete_reserved =? "
                    , selectionArgs, "", "", "");
            if ((cursor != null) && (cursor.getCount() > 0)) {
                int count = cursor.getCount();
                cursor.moveToFirst();
                // Reads count rows in cursor order; no order by is given, so the order is whatever
                // SQLite returns.
                for (int i = 0 ; i < count; i++)
                {
                MarkerModel marker = new MarkerModel();
                marker.setMarkerId(cursor.getInt(cursor.getColumnIndex("marker_id")));
                marker.setTitleId(cursor.getString(cursor.getColumnIndex("title_id")));
                marker.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                marker.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
                marker.setMarkerMemo(cursor.getString(cursor.getColumnIndex("marker_memo")));
                marker.setMarkerFlowId(cursor.getLong(cursor.getColumnIndex("marker_flowid")));
                marker.setMarkerIndex(cursor.getLong(cursor.getColumnIndex("marker_index")));
                marker.setMarkerStartOffset(cursor.getLong(cursor.getColumnIndex("marker_startoffset")));
                marker.setMarkerEndOffset(cursor.getLong(cursor.getColumnIndex("marker_endoffset")));
                marker.setMarkerString(cursor.getString(cursor.getColumnIndex("marker_string")));
                marker.setMarkerPos(cursor.getDouble(cursor.getColumnIndex("marker_pos")));
                marker.setMarkerType(cursor.getInt(cursor.getColumnIndex("marker_type")));
                marker.setMarkerRevision(cursor.getInt(cursor.getColumnIndex("marker_revision")));
                marker.setMarkerUpdateFlg(cursor.getString(cursor.getColumnIndex("marker_update_flg")));
                marker.setMarkerDeleteReserved(cursor.getInt(cursor.getColumnIndex("delete_reserved")));

                markers.add(marker);
                    cursor.moveToNext();
                }

            }

        }
        catch (SQLException ex)
        {
            throw new BookmarkException(ex);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return markers;
    }

    /**
     * Runs a caller-supplied where clause and order over book_marker and appends each resulting
     * marker to the caller's list, skipping any marker_id already present. Repeated calls with
     * different selections can therefore merge into one list without duplicate ids. The caller
     * owns the list and must pass a non-null one; nothing is returned.
     */
    public static void queryMarkers (String selection, String[] selectionArgs, String orderBy, ArrayList markers)
            throws BookmarkException
    {
        String[] columns = {
                "marker_id", "title_id", "vol_no", "update_date", "marker_memo", "marker_flowid", "marker_index", "marker_startoffset", "marker_endoffset", "marker_string", "marker_pos", "marker_type", "marker_revision", "marker_update_flg", "delete_reserved"
        };
       Cursor cursor = null;
        try {
            SQLiteDatabase db = BookDatabase.getInstance().getBookTitles();
            // selection, selectionArgs and orderBy go to the query unchanged, so the caller must
            // supply matching placeholders and arguments.
            cursor = db.query("book_marker", columns, selection, selectionArgs, "", "", orderBy);
            // moveToFirst returns false on an empty result, which leaves the caller's list
            // untouched.
            if ((cursor != null) && (cursor.moveToFirst()))
            {
                do
                {
                    MarkerModel marker = new MarkerModel();
                    marker.setMarkerId(cursor.getInt(cursor.getColumnIndex("marker_id")));
                    marker.setTitleId(cursor.getString(cursor.getColumnIndex("title_id")));
                    marker.setVolNo(cursor.getString(cursor.getColumnIndex("vol_no")));
                    marker.setUpdateDate(cursor.getString(cursor.getColumnIndex("update_date")));
                    marker.setMarkerMemo(cursor.getString(cursor.getColumnIndex("marker_memo")));
                    marker.setMarkerFlowId(cursor.getLong(cursor.getColumnIndex("marker_flowid")));
                    marker.setMarkerIndex(cursor.getLong(cursor.getColumnIndex("marker_index")));
                    marker.setMarkerStartOffset(cursor.getLong(cursor.getColumnIndex("marker_startoffset")));
                    marker.setMarkerEndOffset(cursor.getLong(cursor.getColumnIndex("marker_endoffset")));
                    marker.setMarkerString(cursor.getString(cursor.getColumnIndex("marker_string")));
                    marker.setMarkerPos(cursor.getDouble(cursor.getColumnIndex("marker_pos")));
                    marker.setMarkerType(cursor.getInt(cursor.getColumnIndex("marker_type")));
                    marker.setMarkerRevision(cursor.getInt(cursor.getColumnIndex("marker_revision")));
                    marker.setMarkerUpdateFlg(cursor.getString(cursor.getColumnIndex("marker_update_flg")));
                    marker.setMarkerDeleteReserved(cursor.getInt(cursor.getColumnIndex("delete_reserved")));

                    // Only add markers whose id is not in the list yet
                    boolean alreadyListed = false;
                    // A linear scan of the whole list for each row. The scan also sees markers
                    // added earlier in this same call.
                    for (int i = 0; i < markers.size(); i++)
                    {
                        if (marker.getMarkerId().equals(((MarkerModel) markers.get(i)).getMarkerId()))
                        {
                            alreadyListed = true;
                            break;
                        }
                    }
                    if (!alreadyListed)
                    {
                        markers.add(marker);
                    }
                 } while (cursor.moveToNext());
            }
        }
        catch (SQLException ex)
        {
        throw new BookmarkException(ex);
        }
         finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
    /**
     * Returns the stored reading position of a title and volume. It always returns a model: when
     * no row matches, the model is the freshly constructed one with none of its fields set from
     * the table. A null contentID throws a BookmarkException.
     */
    public static ReadingBookModel getReadingBook (String contentID, String volID)
            throws BookmarkException{
        String[] columns = { "title_id", "vol_id", "offset", "percentage", "nowpage", "maxpage", "flow_id", "flowIndex", "revision" };
        String[] selectionArgs = { contentID, volID };

        ReadingBookModel readingBook = new ReadingBookModel();
        Cursor cursor = null;

        try {

            if (contentID == null)
            {
                throw new BookmarkException();
            }
            SQLiteDatabase db = BookDatabase.getInstance().getBookTitles();
            cursor = db.query("reading_book", columns, "title_id=? AND vol_id=?", selectionArgs
                    , "", "", "");
            // Only the first matching row is read.
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                cursor.moveToFirst();
                readingBook.setTitle_id(cursor.getString(cursor.getColumnIndex("title_id")));
                readingBook.setVol_id(cursor.getString(cursor.getColumnIndex("vol_id")));
                readingBook.setOffset(cursor.getLong(cursor.getColumnIndex("offset")));
                readingBook.setPercentage(cursor.getInt(cursor.getColumnIndex("percentage")));
                readingBook.setNowpage(cursor.getInt(cursor.getColumnIndex("nowpage")));
                readingBook.setMaxpage(cursor.getInt(cursor.getColumnIndex("maxpage")));
                readingBook.setFlowId(cursor.getLong(cursor.getColumnIndex("flow_id")));
                readingBook.setFlowIndex(cursor.getLong(cursor.getColumnIndex("flowIndex")));
                readingBook.setRevision(cursor.getInt(cursor.getColumnIndex("revision")));
            }
        }
        catch( SQLException ex) {
            throw new BookmarkException(ex);

        }

        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return readingBook;

    }

    /**
     * Removes every bookmark row of a title and volume, placeholders included, in one transaction.
     * It writes no placeholder and sets no change flag, so the next insertBookmark for that volume
     * finds no row and starts again at revision 0.
     */
    public static void deleteBookmarks (String contentID, String volID)
            throws BookmarkException {

        SQLiteDatabase db = null;
        try
        {
            String[] whereArgs = { contentID, volID };
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            db.delete(
                    "bookmarks",
                    "title_id=? AND vol_no=?",
                    whereArgs);
            db.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }

        finally
        {
            // Without setTransactionSuccessful, ending the transaction here rolls the delete back.
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }

    }


    /**
     * Despite its name, removes the bookmark with the model's bookmark id and then counts the
     * remaining rows of its title and volume. If none remain, it inserts a placeholder row that
     * keeps the model's revision, and finally flags every row of the volume as changed. The
     * delete, the count, the placeholder insert and the flagging each run as separate steps.
     */
    public static void replaceBookmark (BookmarkModel bookmarkModel)
            throws BookmarkException {
        SQLiteDatabase deleteDb = null;
        try {


            // A null model is rejected before any database work; it is also needed below for the
            // title, volume and revision.
            if (bookmarkModel == null)
            {

                throw new BookmarkException();
            }
            Integer bookmarkId = bookmarkModel.getBookmarkID();
            // The bookmark id is bound as its decimal text.
            String[] whereArgs = { String.valueOf(bookmarkId)};
            deleteDb = BookDatabase.getInstance().getBookTitles();
            deleteDb.beginTransaction();
            deleteDb.delete(
                    "bookmarks",
                    "bookmark_id=?",
                    whereArgs
            );
            // The delete commits here, before the count below runs.
            deleteDb.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }
        finally
        {
            if ((deleteDb != null) && (deleteDb.inTransaction()))
            {
                deleteDb.endTransaction();
            }
        }
        String contentID = bookmarkModel.getTitleID();
        String volID = bookmarkModel.getVolNo();

        Cursor cursor = null;
        int bookmarkCount = 0;
        SQLiteDatabase db = null;


        // count(*) always yields exactly one row, so the getCount check below only guards a null
        // cursor.
        String query =
                new StringBuilder()
                        .append("select ")
                        .append("count(*) ")
                        .append("    from bookmarks ")
                        .append("   where title_id = ? ")
                        .append("     and vol_no = ?")
                        .toString();
        try
        {
            cursor = BookDatabase.getInstance().getBookTitles().rawQuery
                    (query, new String[] { contentID, volID });
            if ((cursor != null)
                    && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                // Column 0 is the single count(*) value.
                bookmarkCount = cursor.getInt(0);
                cursor.close();
            }

        }
        catch(Exception e)
        {
            Logger2.error(e);
        }
        finally
        {	if ((cursor != null) && (!cursor.isClosed()))
            cursor.close();
        }


        // When the last bookmark is gone, keep a placeholder row that carries the revision
        if(bookmarkCount == 0)
        {

            // This model only carries values into the placeholder. Placeholder rows count as
            // remaining rows, so deleting the last real bookmark when a placeholder already exists
            // gives a count of 1, and no second placeholder is written.
            BookmarkModel insertbookmarkModel = new BookmarkModel();
            insertbookmarkModel.setContentsID(bookmarkModel.getContentsID());
            insertbookmarkModel.setBookmarkName(bookmarkModel.getBookmarkName());
            insertbookmarkModel.setRevision(bookmarkModel.getRevision());
            insertbookmarkModel.setChange_flg("1");
            insertbookmarkModel.setTitleID(bookmarkModel.getTitleID());
            insertbookmarkModel.setVolNo(bookmarkModel.getVolNo());
            ContentValues values = new ContentValues();
            values.put("contents_id", insertbookmarkModel.getContentsID());
            values.put("bookmark_name", insertbookmarkModel.getBookmarkName());
            // The position columns hold the text null rather than SQL NULL. The lastupdate column
            // in particular must hold exactly that text for getBookmarks and getBookmarksForViewer
            // to skip the row.
            values.put("ratio","null");
            values.put("offset","null");
            values.put("page_no","null");
            values.put("text_head","null");
            values.put("lastupdate","null");
            values.put("flow_id","null");
            values.put("flowIndex","null");
            // The placeholder keeps the deleted bookmark's revision, so a later insertBookmark for
            // this volume reads it back as the newest row's revision.
            values.put("revision", Integer.valueOf(insertbookmarkModel.getRevision()));
            values.put("change_flg", insertbookmarkModel.getChange_flg());
            values.put("title_id", insertbookmarkModel.getTitleID());
            values.put("vol_no", insertbookmarkModel.getVolNo());
            try
            {
                db = BookDatabase.getInstance().getBookTitles();
                db.beginTransaction();
                db.insert(
                        "bookmarks",
                        null,
                        values
                );

                db.setTransactionSuccessful();
            }
            catch (SQLException ex)
            {
                throw new BookmarkException(ex);
            }
            finally
            {
                if ((db != null) && (db.inTransaction()))
                {
                    db.endTransaction();
                }
            }

        }
        // Runs whether or not a placeholder was inserted, so the remaining rows or the new
        // placeholder carry change_flg 1.
        markBookmarksChanged(bookmarkModel.getTitleID(), bookmarkModel.getVolNo());
    }

    /**
     * Removes every marker row of a title and volume, including live, reserved and placeholder
     * rows, in one transaction. No placeholder is written afterwards, so getMarkerRevision returns
     * 0 for that volume until a new row appears.
     */
    public static void deleteMarkers (String contentID, String volNo)
            throws BookmarkException {

        SQLiteDatabase db = null;
        try
        {
            String[] whereArgs =
                    { contentID, volNo};
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            db.delete(
                    "book_marker",
                    "title_id=? AND vol_no=?",
                    whereArgs);
            db.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }

        finally
        {
            // Rolls the delete back if the transaction was not marked successful.
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes the stored reading position of a title and volume in one transaction; a missing row
     * is not an error.
     */
    public static void deleteReadingBook (String contentID, String volID)
            throws BookmarkException {


        SQLiteDatabase db = null;
        try
        {
            String[] whereArgs = { contentID, volID };
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            db.delete(
                    "reading_book",
                    "title_id=? AND vol_id=?",
                    whereArgs);
            db.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }

        finally
        {
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }

    }

    /**
     * Removes for good every marker of a title and volume that is reserved for deletion. If no
     * live marker remains, it writes a new placeholder holding the revision read beforehand.
     * Example: id 4 live at revision 2 and id 9 reserved at revision 3 gives revision 3, deletes
     * id 9, counts 1 live marker and adds no placeholder. With only id 9, the count is 0 and a
     * placeholder at revision 3 is inserted.
     */
    public static void deleteReservedMarkers (String contentID, String volNo)
            throws BookmarkException {
        // Must be read before the delete, because the reserved rows, an older placeholder among
        // them, may hold the newest revision.
        int markerRevision = getMarkerRevision(contentID, volNo);
        String where = "title_id =? and vol_no =? and delete_reserved=? ";
        String[] whereArgs = { contentID, volNo, String.valueOf(1)};

        SQLiteDatabase db = null;
        try
        {
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            // Also removes any earlier placeholder, since placeholders are stored with
            // delete_reserved 1.
            db.delete(
                    "book_marker",
                    where, whereArgs
            );

            db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            throw new BookmarkException(ex);
        }
        finally
        {
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }
        // Runs after the delete has committed; countMarkers sees only live rows.
        if (countMarkers(contentID,volNo) == 0) {
            MarkerModel propMarkerModel = new MarkerModel();
            propMarkerModel.setTitleId(contentID);
            propMarkerModel.setVolNo(volNo);
            propMarkerModel.setMarkerRevision(markerRevision);

            insertDeletedMarker(propMarkerModel);
        }

    }

    /**
     * Inserts a placeholder marker row that holds only the title, the volume, an empty string,
     * delete_reserved 1, a change flag and the given revision; every other column is left to the
     * table's defaults. Being reserved, it is excluded from countMarkers, getMarker and
     * getMarkers(false) but included in getMarkers(true).
     */
    public static void insertDeletedMarker (MarkerModel markerModel)
            throws BookmarkException {

        SQLiteDatabase db = null;
        try {


        ContentValues values = new ContentValues();
        values.put("title_id", markerModel.getTitleId());
        values.put("vol_no", markerModel.getVolNo());
        values.put("marker_string", "");
        // Storing it as reserved keeps the placeholder out of the live count, so a volume with
        // only a placeholder still counts as empty.
        values.put("delete_reserved", Integer.valueOf(1));
        // The revision comes from the caller, which reads it with getMarkerRevision before or
        // after the deletion it follows.
        values.put("marker_revision", markerModel.getMarkerRevision());
        values.put("marker_update_flg", String.valueOf(1));

            db = BookDatabase.getInstance().getBookTitles();

            db.beginTransaction();

            db.insert(
                    "book_marker",
                    null,
                    values
            );
            db.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }

        finally
        {
            // Rolls the insert back if the transaction was not marked successful.
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }

        }

    /**
     * Overwrites every stored column of the row with the model's bookmark id, refreshes lastupdate
     * to the current time, and then flags all rows of the title and volume as changed. If no row
     * has that id, the update changes nothing and raises no error.
     */
    public static void updateBookmark (BookmarkModel bookmarkModel)
            throws BookmarkException {
        ContentValues values = new ContentValues();
        // String.valueOf turns a null contents id into the text null.
        values.put("contents_id", String.valueOf(bookmarkModel.getContentsID()));
        values.put("bookmark_name", bookmarkModel.getBookmarkName());
        values.put("ratio", String.valueOf(bookmarkModel.getRatio()));
        values.put("offset", String.valueOf(bookmarkModel.getOffset()));
        values.put("page_no", String.valueOf(bookmarkModel.getPageNo()));
        // A null text head is stored as the text null here, whereas insertBookmark stores an empty
        // string.
        values.put("text_head", String.valueOf(bookmarkModel.getTextHead()));
        Date date = new Date(System.currentTimeMillis());
        java.util.Date defaultDate = DateUtil.centuryStart;
        // A real timestamp here also turns a former placeholder row back into a visible bookmark
        // if this id belonged to one.
        values.put("lastupdate", DateFormatType.ISO.getSimpleDateFormat().format(date));

        values.put("flow_id", Long.valueOf(bookmarkModel.getFlowId()));
        values.put("flowIndex", String.valueOf(bookmarkModel.getFlowIndex()));
        // The revision is taken from the model as given; no lookup runs here, unlike
        // insertBookmark.
        values.put("revision", Integer.valueOf(bookmarkModel.getRevision()));
        values.put("title_id", bookmarkModel.getTitleID());
        values.put("vol_no", bookmarkModel.getVolNo());
        String[] whereArgs = { String.valueOf(bookmarkModel.getBookmarkID()) };
        SQLiteDatabase db = null;
        try
        {
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            db.update("bookmarks", values, "bookmark_id= ?"
                    , whereArgs);
           db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }
        finally
        {
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }

        // Runs as its own transaction after the update has committed.
        markBookmarksChanged(bookmarkModel.getTitleID(), bookmarkModel.getVolNo());
    }


    /**
     * Sets change_flg to "1" on every bookmark row of a title and volume, placeholders included. A
     * volume with no rows is updated without error.
     */
    public static void markBookmarksChanged (String titleId, String volNo)
            throws BookmarkException {

        String[] whereArgs = { titleId, volNo };
        ContentValues values = new ContentValues();
        values.put("change_flg", "1");
        SQLiteDatabase db = null;
       try
        {
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            db.update(
                    "bookmarks",
                    values,
                    "title_id=? AND vol_no=?",
                    whereArgs
            );
            db.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }
        finally {
            // Rolls the flag update back if the transaction was not marked successful.
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Reserves one marker for deletion by id within a title and volume rather than removing it,
     * flags every marker of the volume as changed, and writes a placeholder when no live marker
     * remains. Example: if marker 5 at revision 2 is the only one, it becomes reserved, the live
     * count drops to 0, and a placeholder at revision 2 is inserted.
     */
    public static void markMarkerDeleted (int markerId, String contentID, String volNo)
            throws BookmarkException {
        ContentValues values = new ContentValues();
        values.put("delete_reserved", String.valueOf(1));
        values.put("marker_update_flg", Integer.valueOf(1));
        // The marker id is matched together with the title and volume, so an id from another
        // volume changes nothing.
        String[] whereArgs = { contentID, volNo, String.valueOf(markerId) };
        SQLiteDatabase db = null;

        try
        {
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            db.update(
                    "book_marker",
                    values,
                    "title_id=? and vol_no =? and marker_id=? ",
                    whereArgs
            );
            db.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }
        finally {
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }

        markMarkersChanged(contentID, volNo);
        // Read after the reservation has committed. The reserved row still exists, so the newest
        // row's revision is still found.
        int markerRevision = getMarkerRevision(contentID, volNo);
        // Placeholders count as not live, so each call that empties the volume adds another
        // placeholder until deleteReservedMarkers purges them.
        if (countMarkers(contentID,volNo)== 0) {
            MarkerModel propMarkerModel = new MarkerModel();
            propMarkerModel.setTitleId(contentID);
            propMarkerModel.setVolNo(volNo);
            propMarkerModel.setMarkerRevision(markerRevision);
            insertDeletedMarker(propMarkerModel);

        }
    }


    /**
     * Reserves for deletion every marker of a title and volume whose start and end offsets match
     * exactly, which can be several rows or none. It then flags the volume and writes a
     * placeholder when no live marker is left.
     */
    public static void markMarkerRangeDeleted (long startOffset, long endOffset, String contentID, String volNo)
            throws BookmarkException {

        ContentValues values = new ContentValues();
        values.put("delete_reserved", String.valueOf(1));
        values.put("marker_update_flg", Integer.valueOf(1));
        // The where clause does not filter on delete_reserved, so rows already reserved that share
        // these offsets are flagged again.
        String where = "title_id=? and vol_no =? and marker_startoffset=? and marker_endoffset=?";
        String[] whereArgs = { contentID, volNo, String.valueOf(startOffset), String.valueOf(endOffset) };
        SQLiteDatabase db = null;
        try
        {
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            db.update(
                    "book_marker",
                    values,
                    where,
                    whereArgs
            );
            db.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {
            throw new BookmarkException(ex);
        }
        finally
        {
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }

        markMarkersChanged(contentID, volNo);
        // Read after the update, while the reserved rows still exist, so the revision is not lost.
        int markerRevision = getMarkerRevision(contentID, volNo);

        // Uses the same rule as markMarkerDeleted: a placeholder is added only when no row with
        // delete_reserved 0 remains.
        if (countMarkers(contentID, volNo) == 0) {
            MarkerModel propMarkerModel = new MarkerModel();
            propMarkerModel.setTitleId(contentID);
            propMarkerModel.setVolNo(volNo);
            propMarkerModel.setMarkerRevision(markerRevision);
            insertDeletedMarker(propMarkerModel);
        }
    }

    /**
     * Replaces the memo and update time of every marker of a title and volume whose offsets match,
     * including rows already reserved for deletion, then flags the whole volume as changed. The
     * parameter order is start offset, title, volume and only then end offset. Null ids throw
     * before any update.
     */
    public static void updateMarkerMemo (long startOffset, String contentID, String volNo, long endOffset, String markerMemo) throws BookmarkException {
        if ((contentID == null) || (volNo == null))
        {
            throw new BookmarkException("Content IDがNull");
        }

        ContentValues values = new ContentValues();
        values.put("marker_memo", markerMemo);
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        // Uses the same local-time pattern as insertMarker, so both write update_date in one
        // format.
        values.put("update_date", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(date));
        values.put("marker_update_flg", Integer.valueOf(1));
        String where = "title_id=? and vol_no =? and marker_startoffset=? and marker_endoffset=?";
        // The arguments are listed in the order of the where clause placeholders, even though the
        // method takes its parameters in a different order.
        String[] whereArgs = { contentID, volNo, String.valueOf(startOffset), String.valueOf(endOffset) };
        SQLiteDatabase db = null;
        try
        {
            db = BookDatabase.getInstance().getBookTitles();
            db.beginTransaction();
            db.update(
                    "book_marker",
                    values,
                    where,
                    whereArgs
            );
            db.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }
        finally
        {
            if ((db != null) && (db.inTransaction()))
            {
                db.endTransaction();
            }
        }

        // A memo change that matched no row still flags every marker of the volume.
        markMarkersChanged(contentID, volNo);
    }


    /**
     * Sets marker_update_flg to 1 on every marker row of a title and volume, including reserved
     * and placeholder rows. The local named cursor holds the database handle, not a Cursor.
     */
    public static void markMarkersChanged (String titleId, String volNo)
            throws BookmarkException {
        ContentValues values = new ContentValues();
        values.put("marker_update_flg", Integer.valueOf(1));
        String where = "title_id=? and vol_no =?";
        String[] whereArgs = { titleId, volNo };
        SQLiteDatabase cursor = null;
        try
        {
            cursor = BookDatabase.getInstance().getBookTitles();
            cursor.beginTransaction();
            cursor.update(
                    "book_marker",
                    values,
                    where,
                    whereArgs
            );

            cursor.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {

            throw new BookmarkException(ex);
        }
        finally
        {
            // Rolls the flag update back if the transaction was not marked successful.
            if ((cursor != null) && (cursor.inTransaction()))
            {
                cursor.endTransaction();
            }
        }

    }
    /**
     * Overwrites the reading position row of a title and volume with every value in the model. If
     * no row exists, nothing is written, which is why saveReadingBook calls this only after it has
     * found one.
     */
    public static void updateReadingBook (ReadingBookModel readingBookModel) throws BookmarkException {

        ContentValues values = new ContentValues();
        values.put("title_id", readingBookModel.getTitle_id());
        values.put("vol_id", readingBookModel.getVol_id());
        values.put("offset", Long.valueOf(readingBookModel.getOffset()));
        values.put("percentage", Integer.valueOf(readingBookModel.getPercentage()));
        values.put("nowpage", Integer.valueOf(readingBookModel.getNowpage()));
        values.put("maxpage", Integer.valueOf(readingBookModel.getMaxpage()));
        values.put("flow_id", Long.valueOf(readingBookModel.getFlowId()));
        values.put("flowIndex", Long.valueOf(readingBookModel.getFlowIndex()));
        values.put("revision", Integer.valueOf(readingBookModel.getRevision()));
        // The title and volume both select the row and are written back unchanged as values.
        String[] whereArgs = { readingBookModel.getTitle_id(), readingBookModel.getVol_id() };
        SQLiteDatabase cursor = null;
        try
        {
            cursor = BookDatabase.getInstance().getBookTitles();
            cursor.beginTransaction();
            cursor.update(
                    "reading_book",
                    values,
                    "title_id=? AND vol_id=?",
                    whereArgs
            );
            cursor.setTransactionSuccessful();

        }
        catch (SQLException ex)
        {
            throw new BookmarkException(ex);
        }
        finally
        {
            // Rolls the update back if the transaction was not marked successful.
            if ((cursor != null) && (cursor.inTransaction()))
            {
                cursor.endTransaction();
            }
        }

    }

}
