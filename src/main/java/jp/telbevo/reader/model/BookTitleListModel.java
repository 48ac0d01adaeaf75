package jp.telbevo.reader.model;

import java.util.ArrayList;

/**
 * モデル書籍リストクラス.
 * 
 */
public class BookTitleListModel implements BookReaderModel {

	/** ページ数 */
	private Integer page = null;

	/** 書籍の数. */
	private Integer numberBooks = null;

	/** 書籍のリスト. */
	private ArrayList<BookTitleModel> bookTitles = null;

	/**
	 * @return 書籍のリスト
	 */
	public ArrayList<BookTitleModel> getBookTitles() {
		// Null until setBookTitles is called, so an unpopulated model yields null rather than an
		// empty list.
		return bookTitles;
	}

	/**
	 * @return 書籍の数
	 */
	public Integer getNumberBooks() {
		// Boxed Integer that starts as null; unboxing it before a count is set throws
		// NullPointerException.
		return numberBooks;
	}

	/**
	 * @return ページ数
	 */
	public Integer getPage() {
		// Also null until set, so callers must distinguish an unknown page from a real value.
		return page;
	}

	/**
	 * 書籍のリストを設定します.
	 * 
	 * @param bookTitles
	 *            書籍のリスト
	 */
	public void setBookTitles(ArrayList<BookTitleModel> bookTitles) {
		this.bookTitles = bookTitles;
	}

	/**
	 * 書籍の数を設定します.
	 * 
	 * @param numberBooks
	 *            書籍の数
	 */
	public void setNumberBooks(Integer numberBooks) {
		this.numberBooks = numberBooks;
	}

	/**
	 * ページ数を設定します.
	 * 
	 * @param page
	 *            ページ数
	 */
	public void setPage(Integer page) {
		this.page = page;
	}
}
