/*
 * A test helper that writes a bought volume straight into book_title_volume and links it to the
 * default shelf. The four-argument putOnDefaultShelf does the work, and the other methods fill in
 * fields and delegate to it. The book database must already be started and hold its fixed shelves,
 * because getDefaultShelfId is read.
 */
package app.storage;

import android.content.ContentValues;

import app.error.DatabaseException;

/** A bought volume as the store's shelf sync leaves it in the book database: its book_title_volume row, on the default shelf. */
public final class ShelfBookRows {
    private ShelfBookRows() {
    }

    /** A volume of the title (volume 001, as the sync writes vol_no, unless the fields give it), with the row's other fields, put on the default shelf. */
    public static void putOnDefaultShelf(String titleId, String name, String contentsId, ContentValues fields) throws DatabaseException {
        BookDatabase dao = BookDatabase.getInstance();
        // The caller's fields are copied first, so the fixed columns put after them override any
        // same-named field, except vol_no, which is taken from the fields when present.
        ContentValues row = new ContentValues(fields);
        row.put("title_id", titleId);
        String volNo = fields.containsKey("vol_no") ? fields.getAsString("vol_no") : "001";
        row.put("vol_no", volNo);
        row.put("title_name", name);
        // The volume name is the title name followed by the volume as an integer: "Dune" with
        // "001" gives "Dune 1"; a non-numeric vol_no throws NumberFormatException here, before
        // anything is inserted.
        row.put("title_vol_name", name + " " + Integer.parseInt(volNo));
        row.put("contents_id", contentsId);
        row.put("purchase_date", "2026-01-05T10:00:00.000");
        // insertOrThrow throws on a rejected insert instead of returning -1, so the shelf link is
        // never made for a row that was not written.
        dao.getDatabase().insertOrThrow("book_title_volume", null, row);
        dao.insertShelfRelation(dao.getDatabase(), titleId, volNo, dao.getDefaultShelfId());
    }

    public static void putOnDefaultShelf(String titleId, String name, String contentsId) throws DatabaseException {
        putOnDefaultShelf(titleId, name, contentsId, new ContentValues());
    }

    /** A book of the store stand-in's catalogue (an EPUB_OMF file, supported, its cover not yet fetched) put on the default shelf. */
    public static void putStoreBookOnDefaultShelf(String titleId, String name, String contentsId) throws DatabaseException {
        // The one-volume form passes "001", the same volume putOnDefaultShelf uses when the fields
        // give none.
        putStoreBookOnDefaultShelf(titleId, name, contentsId, "001");
    }

    /** Volume volNo of a title of the store stand-in's catalogue, as above. */
    public static void putStoreBookOnDefaultShelf(String titleId, String name, String contentsId, String volNo) throws DatabaseException {
        ContentValues fields = new ContentValues();
        fields.put("vol_no", volNo);
        fields.put("current_file_format_type", 9);
        fields.put("supported", "1");
        fields.put("image_url", "");
        putOnDefaultShelf(titleId, name, contentsId, fields);
    }
}
