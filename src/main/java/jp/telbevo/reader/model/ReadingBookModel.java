/*
 * Holds one reading-position record for a title and volume: page counts, offset, percentage, flow
 * id and index, revision, a change flag, a device number and a flag marking the record as outside
 * sync. The COLUMN_ constants and TABLE_NAME give the column and table names under which these
 * values are stored in a database. The model also passes between components as a Parcelable, where
 * writeToParcel and CREATOR move ten of the twelve fields in one fixed order.
 */
package jp.telbevo.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * [書籍リードモデル]
 *
 *
 */
public class ReadingBookModel implements Parcelable, BookReaderModel {

    /**
     * 作品ID
     */
    public static final String COLUMN_TITLE_ID = "title_id";

    /**
     * 巻ID
     */
    public static final String COLUMN_VOL_ID = "vol_id";
    /**
     * マックスページ
     */
    public static final String COLUMN_MAX_PAGE = "maxpage";
    /**
     * ナウページ
     */
    public static final String COLUMN_NOW_PAGE = "nowpage";
    /**
     * オフセット
     */
    public static final String COLUMN_OFF_SET = "offset";
    /**
     * パーセンテージ
     */
    public static final String COLUMN_PERCENTAGE = "percentage";

    /**
     * FLOW id
     */
    public static final String COLUMN_FLOW_ID = "flow_id";
    /**
     * 読書進捗
     */
    public static final String COLUMN_FLOW_INDEX = "flowIndex";
    /**
     * リビジョン番号
     */
    public static final String COLUMN_REVISION = "revision";
    /**
     * 変更フラグ
     */
    public static final String COLUMN_CHANGE_FLG = "change_flg";

    /** テーブル名. */
    public static final String TABLE_NAME = "reading_book";

    /**
     * 書籍ID
     */
    private String mTitle_id = null;

    /**
     * 巻
     */
    private String mVol_id = null;

    /**
     * オフセット
     */
    private long mOffset = 0;

    /**
     * パーセンテージ
     */
    private int mPercentage = 0;

    /**
     * ナウページ
     */
    private int mNowpage = 0;

    /**
     * マックスページ
     */
    private int mMaxpage = 0;

    /**
     * FLOW id
     */
    private long mFLowid = 0;

    /**
     * 読書進捗
     */
    private long mFlowIndex = 0;

    /**
     * リビジョン番号
     */
    private int mRevision = 0;

    /**
     * 変更フラグ
     */
    private String mChange_flg = "0";

    /**
     * 端末番号
     */
    private String mDeviceNo = "3";

    // 同期対象外
    private boolean mSyncUnsupported = false;

    /**
     * [概要] parcel化
     */
    public static final Parcelable.Creator<ReadingBookModel> CREATOR = new Parcelable.Creator<ReadingBookModel>() {
        @Override
        public ReadingBookModel createFromParcel(Parcel in) {
            // Values go in through the setters. The change flag and device number are not in the
            // parcel, so the new instance keeps its defaults of "0" and "3".
            ReadingBookModel data = new ReadingBookModel();
            data.setTitle_id(in.readString());
            data.setVol_id(in.readString());
            // Max page is read before the current page, matching writeToParcel rather than the
            // order of the field declarations. Swapping these two reads would silently exchange
            // the values.
            data.setMaxpage(in.readInt());
            data.setNowpage(in.readInt());
            // Offset is a long, and reading it with readInt here would shift every later value.
            data.setOffset(in.readLong());
            data.setPercentage(in.readInt());
            data.setFlowId(in.readLong());
            data.setFlowIndex(in.readLong());
            data.setRevision(in.readInt());
            // The flag travels as an int; only 1 gives true, and any other value gives false.
            boolean value = (in.readInt() == 1) ? true : false;
            data.setSyncUnsupported(value);
            return data;
        }

        @Override
        public ReadingBookModel[] newArray(int size) {
            return new ReadingBookModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    /**
     * parcel化
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract for createFromParcel: two strings, two ints, a long, an int,
        // two longs, an int and the sync flag.
        dest.writeString(mTitle_id);
        dest.writeString(mVol_id);
        dest.writeInt(mMaxpage);
        dest.writeInt(mNowpage);
        dest.writeLong(mOffset);
        dest.writeInt(mPercentage);
        dest.writeLong(mFLowid);
        dest.writeLong(mFlowIndex);
        dest.writeInt(mRevision);
        // Written as 1 or 0 so it can be read back with readInt.
        dest.writeInt((mSyncUnsupported) ? 1 : 0);
    }

    /**
     * 変更フラグ
     * @return
     */
    public String getChange_flg() {
        // Defaults to "0" on a new instance, and this value is not part of the parcel.
        return mChange_flg;
    }

    public String getDeviceNo() {
        // Defaults to "3", and like the change flag it is not written by writeToParcel.
        return mDeviceNo;
    }

    /**
     * FLOW id
     * @return
     */
    public long getFlowId() {
        return mFLowid;
    }

    /**
     * 読書進捗
     * @return
     */
    public long getFlowIndex() {
        return mFlowIndex;
    }

    /**
     * マックスページ
     * @return
     */
    public int getMaxpage() {
        return mMaxpage;
    }

    /**
     * ナウページ
     * @return 現在のページ
     */
    public int getNowpage() {
        return mNowpage;
    }

    /**
     * オフセット
     * @return
     */
    public long getOffset() {
        return mOffset;
    }

    /**
     * パーセンテージ
     * @return
     */
    public int getPercentage() {
        return mPercentage;
    }

    /**
     * リビジョン番号
     * @return
     */
    public int getRevision() {
        return mRevision;
    }

    /**
     * False by default. It survives parcelling as the last int written.
     */
    public boolean getSyncUnsupported() {
        return mSyncUnsupported;
    }

    /**
     * 書籍ID
     * @return
     */
    public String getTitle_id() {
        return mTitle_id;
    }

    /**
     * 巻
     * @return
     */
    public String getVol_id() {
        return mVol_id;
    }

    public void setChange_flg(String change_flg) {
        this.mChange_flg = change_flg;
    }

    public void setDeviceNo(String mDeviceNo) {
        this.mDeviceNo = mDeviceNo;
    }

    /**
     * [概要] FLOW idの値を設定
     *
     * @param flowId
     *            FLOW id
     */
    public void setFlowId(long flowId) {
        this.mFLowid = flowId;
    }

    /**
     * [概要] 読書進捗の値を設定
     *
     * @param flowIndex
     *            読書進捗
     */
    public void setFlowIndex(long flowIndex) {
        this.mFlowIndex = flowIndex;
    }

    public void setMaxpage(int maxpage) {
        this.mMaxpage = maxpage;
    }

    /**
     * ナウページの値を設定
     * @param nowpage 現在のページ
     */
    public void setNowpage(int nowpage) {
        this.mNowpage = nowpage;
    }

    public void setOffset(long offset) {
        this.mOffset = offset;
    }

    public void setPercentage(int percentage) {
        this.mPercentage = percentage;
    }

    public void setRevision(int revision) {
        this.mRevision = revision;
    }

    /**
     * createFromParcel calls this setter with the value decoded from the last int in the parcel.
     */
    public void setSyncUnsupported(boolean value) {
        this.mSyncUnsupported = value;
    }

    /**
     * createFromParcel fills this from the first string. Null is accepted and comes back as null
     * after a parcel round trip.
     */
    public void setTitle_id(String title_id) {
        this.mTitle_id = title_id;
    }

    public void setVol_id(String vol_id) {
        this.mVol_id = vol_id;
    }

}
