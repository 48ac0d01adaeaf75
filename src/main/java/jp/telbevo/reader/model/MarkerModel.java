/*
 * Represents one text marker row: a selected string with its start and end offsets, page
 * positions, memo, type, revision and flags, plus the table and column names for storing it. It
 * can be built fresh with current-time defaults, copied from another instance, or sent through an
 * Android Parcel, where writeToParcel and the private Parcel constructor must list the fields in
 * the same order.
 */
package jp.telbevo.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * マーカー情報を格納するクラス
 * 
 */
public class MarkerModel implements BookReaderModel, Parcelable {

	/* マーカー情報を格納するテーブル */
	public static final String TABLE_NAME = "book_marker";
	/* カラム定義 */
	public static final String COLUMN_MARKER_ID 		 	= "marker_id";
	public static final String COLUMN_TITLE_ID 		 		= "title_id";
	public static final String COLUMN_VOL_NO		 		= "vol_no";
	public static final String COLUMN_UPDATE_DATE		 	= "update_date";
	public static final String COLUMN_MARKER_FLOWID		 	= "marker_flowid";
	public static final String COLUMN_MARKER_INDEX		 	= "marker_index";
	public static final String COLUMN_MARKER_STARTOFFSET 	= "marker_startoffset";
	public static final String COLUMN_MARKER_ENDOFFSET 		= "marker_endoffset";
	public static final String COLUMN_MARKER_STRING 	 	= "marker_string";
	public static final String COLUMN_MARKER_MEMO 		 	= "marker_memo";
	public static final String COLUMN_MARKER_POS 		 	= "marker_pos";
	public static final String COLUMN_MARKER_TYPE 			= "marker_type";
	public static final String COLUMN_MARKER_REVISION 	 	= "marker_revision";
	public static final String COLUMN_MARKER_UPDATE_FLG	 	= "marker_update_flg";
	public static final String COLUMN_MARKER_DELETE_RESERVED= "delete_reserved";
	
	/**
	 * Parcelableインターフェースのため、シリアライザ用のCreator定義
	 */
	public static final Parcelable.Creator<MarkerModel> CREATOR = new Parcelable.Creator<MarkerModel>() {

		/**
		 * {@inheritDoc}
		 */
		public MarkerModel createFromParcel(Parcel in) {
			// Delegates to the private Parcel constructor, which must read fields in the same
			// order writeToParcel wrote them.
			return new MarkerModel(in);
		}

		/**
		 * {@inheritDoc}
		 */
		public MarkerModel[] newArray(int size) {
			// Only allocates the array; every slot starts null.
			return new MarkerModel[size];
		}
	};

	/* マーカー情報を格納する変数 */
	private Integer mMarkerId;		 	//マーカID
	private String  mTitleId;		 	//タイトルID
	private String  mVolNo;			 	//VOL.No
	private String  mUpdateDate;	 	//更新日
	private long	mMarkerFlowId;	 	//ページ開始位置
	private long    mMarkerIndex;	 	//ページ位置（ページ終了位置）
	private long 	mMarkerStartOffset; //選択文字列開始位置
	private long 	mMarkerEndOffset; 	//選択文字列終了位置
	private String  mMarkerString; 		//選択文字列
	private String  mMarkerMemo; 		//メモ
	private double  mMarkerPos; 		//ノンブル振り時のページ位置
	private Integer mMarkerType; 		//マーカータイプ
	private Integer mMarkerRevision; 	//マーカー改定
	private String  mMarkerUpdateFlg; 	//最終更新日（端末）
	/**
	 * Delete flag starts at 0 in the default constructor; like the other Integer fields it can be
	 * set to null, which writeToParcel cannot unbox.
	 */
	private Integer mMarkerDeleteReserved; //削除予約フラグ
	
	/**
	 * コンストラクタ
	 */
	public MarkerModel()
	{
		// パラメータの初期化
		mMarkerId = new Integer(-1);
		// Stamps the creation time so a new marker carries an update date before anything sets
		// one; SimpleDateFormat uses the default time zone, and the pattern always yields a
		// 19-character string (4+1+2+1+2 for the date, a space, then 2+1+2+1+2 for the time).
		long iCurrentTime = System.currentTimeMillis();
		Date currentTime = new Date(iCurrentTime);
		SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mUpdateDate = updateDateFormat.format(currentTime);
		// With strings empty and numbers zero, a fresh model holds no null, so writeToParcel
		// cannot fail on it; only the id differs, at -1.
		mTitleId = "";
		mVolNo = "";
		mMarkerMemo = "";
		mMarkerFlowId = 0L;
		mMarkerIndex = 0L;
		mMarkerStartOffset = 0L;
		mMarkerEndOffset = 0L;
		mMarkerString = "";
		mMarkerPos = 0.0;		
		mMarkerType = 0;
		mMarkerRevision = 0;
		mMarkerDeleteReserved = 0;
		mMarkerUpdateFlg = "";
	}
	
	/**
	 * コピーコンストラクタ
	 * @param p_model
	 */
	public MarkerModel( MarkerModel p_model ){
		// Copies each field through its getter; Strings and Integers are immutable and the rest
		// are primitives, so the copy shares no mutable state with p_model, which must not be
		// null.
		mMarkerId = p_model.getMarkerId();
		mUpdateDate		= p_model.getUpdateDate();
		mTitleId		= p_model.getTitleId();
		mVolNo			= p_model.getVolNo();
		mMarkerMemo		= p_model.getMarkerMemo();
		mMarkerFlowId	= p_model.getMarkerFlowId();
		mMarkerIndex	= p_model.getMarkerIndex();
		mMarkerStartOffset = p_model.getMarkerStartOffset();
		mMarkerEndOffset = p_model.getMarkerEndOffset();
		mMarkerString 	= p_model.getMarkerString();	
		mMarkerPos 		= p_model.getMarkerPos();	
		mMarkerType 	= p_model.getMarkerType();	
		mMarkerRevision = p_model.getMarkerRevision();	
		mMarkerUpdateFlg= p_model.getMarkerUpdateFlg();
		mMarkerDeleteReserved = p_model.getMarkerDeleteReserved();
	}

	/**
	 * @param in 復元元のParcel
	 */
	private MarkerModel(Parcel in) {
		// Reads in exactly the order writeToParcel writes: an int, three strings, four longs, two
		// strings, a double, two ints, a string, an int. Changing either side alone misaligns
		// every later field.
		mMarkerId 			= new Integer(in.readInt());
		mTitleId 			= in.readString();
		mVolNo 				= in.readString();
		mUpdateDate 		= in.readString();
		mMarkerFlowId 		= in.readLong();
		mMarkerIndex 		= in.readLong();
		mMarkerStartOffset 	= in.readLong();
		mMarkerEndOffset 	= in.readLong();
		mMarkerString 		= in.readString();
		mMarkerMemo 		= in.readString();
		mMarkerPos 			= in.readDouble();
		mMarkerType 		= new Integer(in.readInt());
		mMarkerRevision 	= new Integer(in.readInt());
		mMarkerUpdateFlg 	= in.readString();
		mMarkerDeleteReserved= new Integer(in.readInt());
	}
	
	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	
	public Integer getMarkerDeleteReserved() {
		return mMarkerDeleteReserved;
	}

	public long getMarkerEndOffset() {
		return mMarkerEndOffset;
	}

	public long getMarkerFlowId() {
		return mMarkerFlowId;
	}

	/**
	 * Returns -1 for a model built by the default constructor unless setMarkerId has run.
	 */
	public Integer getMarkerId() {
		return mMarkerId;
	}

	public long getMarkerIndex() {
		return mMarkerIndex;
	}

	public String getMarkerMemo() {
		return mMarkerMemo;
	}

	public double getMarkerPos() {
		return mMarkerPos;
	}

	public Integer getMarkerRevision() {
		return mMarkerRevision;
	}

	public long getMarkerStartOffset() {
		return mMarkerStartOffset;
	}

	public String getMarkerString() {
		return mMarkerString;
	}

	public Integer getMarkerType() {
		return mMarkerType;
	}

	public String getMarkerUpdateFlg() {
		return mMarkerUpdateFlg;
	}

	public String getTitleId() {
		return mTitleId;
	}

	public String getUpdateDate() {
		return mUpdateDate;
	}

	public String getVolNo() {
		return mVolNo;
	}

	public void setMarkerDeleteReserved(Integer mMarkerDeleteReserved) {
		this.mMarkerDeleteReserved = mMarkerDeleteReserved;
	}

	/**
	 * No check ties the end offset to the start offset; any long is stored.
	 */
	public void setMarkerEndOffset(long mMarkerEndOffset) {
		this.mMarkerEndOffset = mMarkerEndOffset;
	}

	public void setMarkerFlowId(long mMarkerFlowId) {
		this.mMarkerFlowId = mMarkerFlowId;
	}

	public void setMarkerId(Integer mMarkerId) {
		this.mMarkerId = mMarkerId;
	}

	public void setMarkerIndex(long mMarkerIndex) {
		this.mMarkerIndex = mMarkerIndex;
	}

	public void setMarkerMemo(String mMarkerMemo) {
		this.mMarkerMemo = mMarkerMemo;
	}

	public void setMarkerPos(double mMarkerPos) {
		this.mMarkerPos = mMarkerPos;
	}

	public void setMarkerRevision(Integer mMarkerRevision) {
		this.mMarkerRevision = mMarkerRevision;
	}

	public void setMarkerStartOffset(long mMarkerStartOffset) {
		this.mMarkerStartOffset = mMarkerStartOffset;
	}

	public void setMarkerString(String mMarkerString) {
		this.mMarkerString = mMarkerString;
	}

	public void setMarkerType(Integer mMarkerType) {
		this.mMarkerType = mMarkerType;
	}

	public void setMarkerUpdateFlg(String mMarkerUpdateFlg) {
		this.mMarkerUpdateFlg = mMarkerUpdateFlg;
	}

	public void setTitleId(String mTitleId) {
		this.mTitleId = mTitleId;
	}

	public void setUpdateDate(String mUpdateDate) {
		this.mUpdateDate = mUpdateDate;
	}

	public void setVolNo(String mVolNo) {
		this.mVolNo = mVolNo;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// writeInt unboxes mMarkerId, and likewise the type, revision and delete flag; a null in
		// any of them throws NullPointerException before the rest is written.
		dest.writeInt(mMarkerId);
		dest.writeString(mTitleId);
		dest.writeString(mVolNo);
		dest.writeString(mUpdateDate);
		dest.writeLong(mMarkerFlowId);
		dest.writeLong(mMarkerIndex);
		dest.writeLong(mMarkerStartOffset);
		dest.writeLong(mMarkerEndOffset);
		dest.writeString(mMarkerString);
		dest.writeString(mMarkerMemo);
		dest.writeDouble(mMarkerPos);
		dest.writeInt(mMarkerType);
		dest.writeInt(mMarkerRevision);
		dest.writeString(mMarkerUpdateFlg);
		// Last value written, so it must stay the last one read in the Parcel constructor.
		dest.writeInt(mMarkerDeleteReserved);
	}
}
