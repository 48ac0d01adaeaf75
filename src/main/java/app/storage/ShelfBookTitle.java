/*
 * BookTitleModel copy that carries a shelf label and kind. The position constructor sets kind 6, a
 * null label and the shelf ID to the position; the one-argument constructor leaves kind 0 and
 * label null.
 */
package app.storage;

import jp.telbevo.reader.model.BookTitleModel;

public final class ShelfBookTitle extends BookTitleModel {
	public String label;

	public int kind;

	public ShelfBookTitle(BookTitleModel src) {
		super(src);
	}

	public ShelfBookTitle(BookTitleModel src, int position) {
		super(src);
		label = null;
		kind = 6;
		this.setShelfID(position);
		label = null;
	}
}
