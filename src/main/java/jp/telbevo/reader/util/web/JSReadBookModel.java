/*
 * Builds a serializable record of which book to open from a URI's query parameters. The parameter
 * names come from keys in a resource bundle. Title id, volume number and order group are stored,
 * each as an empty string when absent or empty, and title id and volume number are also
 * URL-decoded. A shelf kind is derived from which parameters are present, and the sample flag is
 * set to match it. Issue number and free-reading flag have their own setters that also accept
 * malformed input.
 */
package jp.telbevo.reader.util.web;

import android.net.Uri;

import app.display.Logger2;

import app.startup.ShelfOrigin;

import java.io.Serializable;
import java.util.ResourceBundle;

public class JSReadBookModel
	implements Serializable {
	/**
	 * ログ用TAG
	 */
	private static final String LOG_TAG = "JSReadBookModel";

	/**
	 * Changing this value stops previously serialized instances from being read back.
	 */
	private static final long serialVersionUID = 922869070602696177L;
	private String titleId;
	private String volNo;
	private int issue;
	private boolean sample;
	private String mOrderGroup;
	private boolean mFreeReading;
	private ShelfOrigin shelf;
	/**
	 * A sample parameter equal to this value selects `SAMPLE_SHELF`.
	 */
	private final String SAMPLECONTENTS = "1";

	/**
	 * リソースファイル
	 */
	private static ResourceBundle resources;
	static {
		// Loaded once at class initialization and shared by every instance. The five keys used in
		// the constructor must exist in it, or `getString` throws `MissingResourceException`.
		resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
	}
	/**
	 * A free-reading parameter equal to this value turns on free reading.
	 */
	private final String FREEREADING = "1";

	public JSReadBookModel (Uri uri) {
		this.mOrderGroup = "";
		ShelfOrigin shelftag = ShelfOrigin.NONE;
		String tid = null;
		String vno = null;
		String sample = null;
		String orderGroup = null;
		String freeReading = null;
		if (uri != null) {
			String samplekey = resources.getString("primarySample").trim();
			String tidkey = resources.getString("primaryQuery2").trim();
			String vnokey = resources.getString("primaryQuery3").trim();
			String orderGroupKey = resources.getString("primaryQuery4").trim();
			String freeReadingKey = resources.getString("primaryFreeReading").trim();
			sample = uri.getQueryParameter(samplekey);
			tid = uri.getQueryParameter(tidkey);
			vno = uri.getQueryParameter(vnokey);
			orderGroup = uri.getQueryParameter(orderGroupKey);
			freeReading = uri.getQueryParameter(freeReadingKey);
			// Checks run in priority order. With neither title nor volume the result is `NONE`;
			// any order group gives `MULTIPLE_DOWNLOAD_SHELF`; a sample of "1" gives
			// `SAMPLE_SHELF`; anything else gives `FREE_READING` or `DOWNLOAD_SHELF`. Example:
			// title A, sample 1 and free reading 1 gives `SAMPLE_SHELF`.
			if ((tid == null) && (vno == null)) {
				shelftag = ShelfOrigin.NONE;
			}
			else if (orderGroup != null) {
				// Only null is tested, so an order-group parameter with an empty value still
				// selects this shelf, while `mOrderGroup` is then stored as "".
				shelftag = ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF;
			}
			else if (sample == null) {
				if (FREEREADING.equals(freeReading)) {
					shelftag = ShelfOrigin.FREE_READING;
				} else {
					shelftag = ShelfOrigin.DOWNLOAD_SHELF;
				}
			}
			else if (sample.equals(SAMPLECONTENTS)) {
				shelftag = ShelfOrigin.SAMPLE_SHELF;
			}
			else {
				if (FREEREADING.equals(freeReading)) {
					shelftag = ShelfOrigin.FREE_READING;
				} else {
					shelftag = ShelfOrigin.DOWNLOAD_SHELF;
				}
			}
		}
		Logger2.log();
		Logger2.log();
		Logger2.log();
		Logger2.log();
		// A null or empty value stores "".
		if ((tid != null) && (tid.length() > 0)) {
			this.setTitleId(tid);
		}
		else {
			this.setTitleId("");
		}
		if ((vno != null) && (vno.length() > 0)) {
			this.setVolNo(vno);
		}
		else {
			this.setVolNo("");
		}
		if ((orderGroup != null) && (orderGroup.length() > 0)) {
			this.setOrderGroup(orderGroup);
		}
		else {
			this.setOrderGroup("");
		}
		// When the parameter is absent, `mFreeReading` keeps its default of false.
		if (freeReading != null) {
			this.setFreeReading(freeReading.equals(FREEREADING));
		}

		// `FIRST_SHELF` remains only when `shelftag` is `NONE`, through the default branch below.
		this.setShelfType(ShelfOrigin.FIRST_SHELF);
		switch (shelftag) {
			case DOWNLOAD_SHELF:
				this.setSample("false");
				this.setShelfType(ShelfOrigin.DOWNLOAD_SHELF);
				break;
			case SAMPLE_SHELF:
				this.setSample("true");
				this.setShelfType(ShelfOrigin.SAMPLE_SHELF);
				break;
			case FREE_READING:
				this.setSample("false");
				this.setShelfType(ShelfOrigin.FREE_READING);
				break;
			case MULTIPLE_DOWNLOAD_SHELF:
				this.setSample("false");
				this.setShelfType(ShelfOrigin.MULTIPLE_DOWNLOAD_SHELF);
				break;
			default:
				this.setSample("false");
		}
	}

	/**
	 * Stays 0 unless `setIssue` is called, because the constructor never sets it.
	 */
	public int getIssue () {
		return issue;
	}

	public String getOrderGroup () {
		return this.mOrderGroup;
	}

	public boolean getSample () {
		return this.sample;
	}

	public ShelfOrigin getShelfType () {
		return shelf;
	}

	public String getTitleId () {
		return this.titleId;
	}

	public String getVolNo () {
		return this.volNo;
	}

	public boolean isFreeReading() {
		return mFreeReading;
	}

	/**
	 * The `Boolean` argument is auto-unboxed, so null throws `NullPointerException`.
	 */
	public void setFreeReading(Boolean freeReading) {
		this.mFreeReading = freeReading;
	}

	/**
	 * 引数の文字列をintに変換して冊号に格納します.<br>
	 * このメソッドでは例外はThrowされません.
	 * @param _issue
	 *            冊号
	 */
	public void setIssue (String _issue) {
		// "3" stores 3, while "abc" or null stores 1, since `parseInt` throws
		// `NumberFormatException` for both.
		try {
			issue = Integer.parseInt(_issue);
		}
		catch (NumberFormatException nfe) {
			issue = 1;
		}
	}

	public void setOrderGroup (String _orderGroup) {
		this.mOrderGroup = _orderGroup;
	}

	/**
	 * 引数の文字列をbooleanに変換してsampleに格納します.<br>
	 * このメソッドでは例外はThrowされません.
	 * @param _sample
	 *            サンプルか否か「true」
	 *            「false」
	 */
	public void setSample (String _sample) {
		// True only for "true" in any letter case; null or any other text gives false.
		sample = Boolean.parseBoolean(_sample);
	}

	public void setShelfType (ShelfOrigin shelftype) {
		shelf = shelftype;
	}

	public void setTitleId (String _titleId) {
		// Percent escapes are decoded, so "a%20b" is stored as "a b".
		this.titleId = Uri.decode(_titleId);
	}

	public void setVolNo (String _volNo) {
		this.volNo = Uri.decode(_volNo);
	}
}
