/*
 * Holds a list of books not yet purchased together with a magazine flag. The list is a
 * CopyOnWriteArrayList, so the iteration in get(String) walks a snapshot even if other threads add
 * or remove items meanwhile. Items are looked up by index or by contents ID.
 * convertBookTitleNoPurchasedModelToBookTitleModel copies shared fields into a fresh
 * BookTitleModel.
 */
package jp.telbevo.reader.shelf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.telbevo.reader.model.BookTitleModel;
import jp.telbevo.reader.model.BookTitleNoPurchasedModel;

public class GroupViewNoPurchasedContentsArray {

	private CopyOnWriteArrayList<BookTitleNoPurchasedModel> mNoPurchaseList = new CopyOnWriteArrayList<BookTitleNoPurchasedModel>();

	private boolean mIsMagazine = false;

	public GroupViewNoPurchasedContentsArray() {
		mNoPurchaseList = new CopyOnWriteArrayList<BookTitleNoPurchasedModel>();
		mIsMagazine = false;
	}

	/**
	 * The passed list is kept by reference, not copied, so changes made through either reference
	 * are seen by both; a null argument makes later calls throw.
	 */
	public GroupViewNoPurchasedContentsArray(CopyOnWriteArrayList<BookTitleNoPurchasedModel> aEstantContentsArrays, boolean isMagazine) {
		mNoPurchaseList = new CopyOnWriteArrayList<BookTitleNoPurchasedModel>();
		mNoPurchaseList = aEstantContentsArrays;
		mIsMagazine = isMagazine;
	}

	/**
	 * @param aIndex
	 * @return BookTitleNoPurchasedModel
	 */
	public BookTitleNoPurchasedModel get(int aIndex) {
		return mNoPurchaseList.get(aIndex);
	}

	/**
	 * 未購入書籍情報を取得. <br>
	 * 
	 * @param contentsID
	 *            コンテンツID
	 * @return 引数コンテンツIDの未購入書籍情報 未購入書籍に該当が無い場合は null
	 *         を返却
	 */
	public BookTitleNoPurchasedModel get(String contentsID) {
		// A null or empty ID returns null without scanning the list.
		if (contentsID == null || contentsID.equals("")) {
			return null;
		}

		// Linear scan that returns the first match. Every element's getContentsID() must be
		// non-null, or equals throws.
		Iterator<BookTitleNoPurchasedModel> iterator = mNoPurchaseList.iterator();
		while (iterator.hasNext()) {
			BookTitleNoPurchasedModel item = iterator.next();
			if (item.getContentsID().equals(contentsID)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * @param aEstantContentsArrays
	 */
	public void add(BookTitleNoPurchasedModel aEstantContentsArrays) {
		mNoPurchaseList.add(aEstantContentsArrays);
	}

	/**
	 * @param aEstantContentsArrays
	 */
	public void addAll(ArrayList<BookTitleNoPurchasedModel> aEstantContentsArrays) {
		// Appends in the given order; the copy-on-write list copies its backing array once for the
		// whole call.
		mNoPurchaseList.addAll(aEstantContentsArrays);
	}

	/**
	 * @param aIndex
	 */
	public void remove(int aIndex) {
		// Later items shift down by one; an out-of-range index throws IndexOutOfBoundsException.
		mNoPurchaseList.remove(aIndex);
	}

	public void clear() {
		mNoPurchaseList.clear();
	}

	/**
	 * @return int
	 */
	public int contentsNum() {
		return mNoPurchaseList.size();
	}

	/**
	 * @return BookTitleModel
	 */
	public BookTitleModel convertBookTitleNoPurchasedModelToBookTitleModel(BookTitleNoPurchasedModel aBookTitleNoPurchasedModel) {
		// Copies ten fields into a new BookTitleModel. Fields not listed here, such as purchase
		// date and status, are not set by this method.
		if (aBookTitleNoPurchasedModel == null) {
			return null;
		}
		BookTitleModel bookTitleModel = new BookTitleModel();
		bookTitleModel.setContentsID(aBookTitleNoPurchasedModel.getContentsID());
		bookTitleModel.setContentsName(aBookTitleNoPurchasedModel.getContentsName());
		bookTitleModel.setImageURL(aBookTitleNoPurchasedModel.getImageURL());
		bookTitleModel.setRead_expiration(aBookTitleNoPurchasedModel.getRead_expiration());
		bookTitleModel.setSupported(aBookTitleNoPurchasedModel.getSupported());
		bookTitleModel.setAuthorName(aBookTitleNoPurchasedModel.getAuthorName());
		bookTitleModel.setPublisherName(aBookTitleNoPurchasedModel.getPublisherName());
		bookTitleModel.setVolNo(aBookTitleNoPurchasedModel.getVolNo());
		bookTitleModel.setHas_sample(aBookTitleNoPurchasedModel.getHasSample());
		bookTitleModel.setDispOrder(aBookTitleNoPurchasedModel.getDispOrder());
		return bookTitleModel;
	}

	/**
	 * @param isMagazine
	 *            the isMagazine to set
	 */
	public void setIsMagazine(boolean isMagazine) {
		mIsMagazine = isMagazine;
	}

	/**
	 * @return the isMagazine
	 */
	public boolean isMagazine() {
		return mIsMagazine;
	}
}
