/*
 * Extends the small listing model with the shelf the volume sits on, copying shelf id and name
 * from the full model alongside the parent's fields. When built empty, the shelf id defaults to -1
 * and the name to "". Its ColumnIndex adds the shelf_id, shelf_name and shelf_group_title_num
 * positions to the parent's, each -1 when the cursor lacks that column.
 */
package jp.telbevo.reader.model;

import android.database.Cursor;

public class BookTitleModelSmallSearch extends BookTitleModelSmall {
    private int mShelfId = -1;
    private String mShelfName = "";

    public BookTitleModelSmallSearch() {
    }

    public BookTitleModelSmallSearch(BookTitleModel bookTitleModel) {
        super(bookTitleModel);
        this.mShelfId = bookTitleModel.getShelfID();
        this.mShelfName = bookTitleModel.getShelfName();
    }

    public int getShelfId() {
        return this.mShelfId;
    }

    public String getShelfName() {
        return this.mShelfName;
    }

    public void setShelfId(int shelfId) {
        this.mShelfId = shelfId;
    }

    public void setShelfName(String shelfName) {
        this.mShelfName = shelfName;
    }

    public static class ColumnIndex extends BookTitleModelSmall.ColumnIndex {
        public final int shelfId;
        public final int shelfName;
        public final int shelfGroupTitleNum;

        public ColumnIndex(Cursor cursor) {
            super(cursor);
            this.shelfId = cursor.getColumnIndex("shelf_id");
            this.shelfName = cursor.getColumnIndex("shelf_name");
            this.shelfGroupTitleNum = cursor.getColumnIndex("shelf_group_title_num");
        }
    }
}
