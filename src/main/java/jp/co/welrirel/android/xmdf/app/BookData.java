package jp.co.welrirel.android.xmdf.app;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import jp.co.welrirel.android.xmdf.BookMark;

/**
 * アクティビティ間で受け渡すデータ.<br>
 * 
 */
public class BookData implements Parcelable {
	/** コンテンツ格納パス */
	private String mContentsPath;
	/** 解除キー */
	private String mPassword;
	/** 表示モード */
	private int mOpenType;
	/** ステータス */
	private int mStatus;
	/** ハイライト選択文字列の最大値 */
	private int mSelectMaxLength;
	/** 選択モード */
	private int mSelectMode;
	/** 描画方向(縦/横の情報) */
	private int mDirection;
	/**
	 * Expected values for mDirection; they are stored as an int, not as a byte.
	 */
	public static final byte DIRECTION_VERTICAL = 0;
	public static final byte DIRECTION_HORIZONTAL = 1;
	/** ブックマーク栞の位置 */
	private BookMark mBookMark;

	/**
	 * A marker byte in the parcel that records whether bookmark fields follow.
	 */
	private static final byte NOT_SAVE_BOOKMARK = 0;
	private static final byte SAVE_BOOKMARK = 1;
	
	/**
	 * Default Bundle key, used when save or restore is given a null key.
	 */
	private static final String SAVE_SATTE_KEY = "BookDataSaveKey";
	
	/**
	 * bundle からBookDataを取得します.
	 * このデータには bundle に登録された SAVE_SATTE_KEY のデータを読み出します.
	 * @param bundle Activity間のbundleデータ<br>
	 * @return bookData データが存在せず、取得できなかった場合、null<br>
	 */
	public final static BookData restore(Bundle bundle){
		return restore(bundle, null);
	}

	/**
	 * bundle からBookDataを取得します.
	 * このデータには bundle に登録された引数 key のデータを読み出します.
	 * 引数にnullを渡した場合、SAVE_SATTE_KEYを参照します.
	 * @param bundle Activity間のbundleデータ<br>
	 * @param key bundle に登録されてる際のキー名
	 * @return bookData データが存在せず、取得できなかった場合、null<br>
	 */
	public final static BookData restore(Bundle bundle, String key){
		// Returns null for a null bundle or a missing key. A value stored under the key that is
		// not a BookData causes a ClassCastException.
		BookData bookData = null;
		if(bundle != null){
			String _key = key;
			if(_key == null){
				_key = SAVE_SATTE_KEY;
			}
			bookData = (BookData)bundle.getParcelable(_key);
		}
		return bookData;
	}
	
	/**
	 * bundle にBookDataを保存します.
	 * @param bundle bundle データを保存する bundle<br>
	 * @param bookData 保存する BookData オブジェクト<br>
	 * @return true 保存完了 false 保存未完了
	 */
	public final static boolean save(Bundle bundle, BookData bookData){
		return save(bundle, bookData , null);
	}

	/**
	 * bundle にデータを保存します.<br>
	 * bundle はBookDataオブジェクトを持っています.<br>
	 * この処理は引数 key にbookDataオブジェクトを保存します.<br>
	 * @param bundle bundle データを保存する bundle<br>
	 * @param bookData 保存する BookData オブジェクト<br>
	 * @param key 保存する bundle のキー
	 * @return true 保存完了 false 保存未完了
	 */
	public final static boolean save(Bundle bundle, BookData bookData, String key){
		boolean result = false;
		// Nothing is written, and false is returned, if either the bundle or bookData is null.
		if(bundle != null && bookData != null){
			String _key = key;
			if(_key == null){
				_key = SAVE_SATTE_KEY;
			}
			bundle.putParcelable(_key, bookData);
			result = true;
		}
		return result;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcel(dest);
	}

	/**
	 * Parcelableのwriteオブジェクト<br>
	 * 
	 * @param parcel
	 *            Parcel<br>
	 */
	private void writeToParcel(final Parcel parcel) {
		// The write order must match readFromParcel field for field; reordering, adding or
		// removing one field without the other shifts every following value.
		parcel.writeString(mContentsPath);
		parcel.writeString(mPassword);
		parcel.writeInt(mOpenType);
		parcel.writeInt(mStatus);
		parcel.writeInt(mSelectMaxLength);
		parcel.writeInt(mSelectMode);
		// The bookmark adds its six values only when present, and the marker byte tells the reader
		// whether to consume them.
		if (mBookMark == null) {
			parcel.writeByte(NOT_SAVE_BOOKMARK);
		} else {
			parcel.writeByte(SAVE_BOOKMARK);
			parcel.writeLong(mBookMark.getFlowID());
			parcel.writeLong(mBookMark.getCharID());
			parcel.writeInt(mBookMark.getBlockNo());
			parcel.writeLong(mBookMark.getOffset());
			// These are written as ints but read back into shorts, so only the low 16 bits survive
			// a round trip.
			parcel.writeInt(mBookMark.getSecDirStartPos());
			parcel.writeInt(mBookMark.getSecClippingOffset());
		}
		// Direction comes after the optional bookmark block, so its position in the parcel depends
		// on the marker byte.
		parcel.writeInt(mDirection);
	}

	/**
	 * コンストラクタ.<br>
	 */
	public BookData() {
	}

	/**
	 * Parcelableのコントラクタ.<br>
	 * 
	 * @param parcel
	 *            Parcel<br>
	 * @param flags
	 *            未使用<br>
	 */
	public BookData(Parcel parcel, int flags) {
		this(parcel);
	}

	/**
	 * Parcelableのコントラクタ.<br>
	 * 
	 * @param parcel
	 *            Parcel<br>
	 */
	private BookData(Parcel parcel) {
		readFromParcel(parcel);
	}

	/**
	 * Parcelableのreadオブジェクト<br>
	 * 
	 * @param parcel
	 *            Parcel<br>
	 */
	private void readFromParcel(Parcel parcel) {
		// A null parcel leaves every field at its default value.
		if (parcel == null) {
			return;
		}

		mContentsPath = parcel.readString();
		mPassword = parcel.readString();
		mOpenType = parcel.readInt();
		mStatus = parcel.readInt();
		mSelectMaxLength = parcel.readInt();
		mSelectMode = parcel.readInt();
		// Any marker other than SAVE_BOOKMARK leaves mBookMark null.
		if (parcel.readByte() == SAVE_BOOKMARK) {
			mBookMark = new BookMark();
			mBookMark.setFlowID(parcel.readLong());
			mBookMark.setCharID(parcel.readLong());
			mBookMark.setBlockNo(parcel.readInt());
			mBookMark.setOffset(parcel.readLong());
			mBookMark.setSecDirStartPos((short)parcel.readInt());
			mBookMark.setSecClippingOffset((short)parcel.readInt());
		}
		mDirection = parcel.readInt();
	}

	/** Parcelableフィールド. */
	public static final Parcelable.Creator<BookData> CREATOR = new Parcelable.Creator<BookData>() {

		@Override
		public BookData createFromParcel(Parcel parcel) {
			return new BookData(parcel, 0);
		}

		@Override
		public BookData[] newArray(int size) {
			return new BookData[size];
		}
	};

	/**
	 * @return mBookMark
	 */
	public BookMark getBookMark() {
		return mBookMark;
	}

	/**
	 * @return mContentsPath
	 */
	public String getContentsPath() {
		return mContentsPath;
	}

	/**
	 * @return mOpenType
	 */
	public int getOpenType() {
		return mOpenType;
	}

	/**
	 * @return mPassword
	 */
	public String getPassword() {
		return mPassword;
	}

	/**
	 * @return mSelectMaxLength
	 */
	public int getSelectMaxLength() {
		return mSelectMaxLength;
	}

	/**
	 * @return mSelectMode
	 */
	public int getSelectMode() {
		return mSelectMode;
	}

	/**
	 * @return mStatus
	 */
	public int getStatus() {
		return mStatus;
	}

	/**
	 * @param value
	 *            mBookMark
	 */
	public void setBookMark(BookMark value) {
		mBookMark = value;
	}

	/**
	 * @param value
	 *            mContentsPath
	 */
	public void setContentsPath(String value) {
		mContentsPath = value;
	}

	/**
	 * @return direction
	 */
	public int getDirection() {
		return mDirection;
	}

	/**
	 * @param value
	 *            direction
	 */
	public void setDirection(int value) {
		mDirection = value;
	}

	/**
	 * @param value
	 *            mOpenType
	 */
	public void setOpenType(int value) {
		mOpenType = value;
	}

	/**
	 * @param value
	 *            mPassword
	 */
	public void setPassword(String value) {
		mPassword = value;
	}

	/**
	 * @param value
	 *            mSelectMaxLength
	 */
	public void setSelectMaxLength(int value) {
		mSelectMaxLength = value;
	}

	/**
	 * @param value
	 *            mSelectMode
	 */
	public void setSelectMode(int value) {
		mSelectMode = value;
	}

	/**
	 * @param value
	 *            mStatus
	 */
	public void setStatus(int value) {
		mStatus = value;
	}
}
