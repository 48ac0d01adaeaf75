/*
 * Holds one integer download failure code that can cross process boundaries as a Parcelable or be
 * stored through Java serialization. The constants name the known codes. The single reason field
 * starts as FAILURE_BY_UNDEFINED and is changed through setReason. writeToParcel and the Parcel
 * constructor write and read it as one int, so those two must stay in step.
 */
package jp.telbevo.reader.service.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * ダウンロード失敗要因クラス
 */
public class FailureReason implements Parcelable, Serializable
{
    /**
     * Fixed so Java deserialization keeps accepting instances written by this class while its
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 7731959590830580129L;
    /** 未定義エラー * */
    public static final int FAILURE_BY_UNDEFINED = -1;
    /** 予期せぬエラー * */
    public static final int FAILURE_BY_GENERAL = 0;
    /** サーバからコンテンツが削除されたエラー * */
    public static final int FAILURE_BY_CONTENTS_DELETE = 2;
    /** ユーザ自身がキャンセルしたエラー * */
    public static final int FAILURE_BY_USER_CANCEL = 1;
    /** ダウンロード後、Zip展開時のエラー * */
    public static final int FAILURE_EXTRACT_ZIP = 3;
    /** ダウンロード時のエラー */
    public static final int FAILURE_DOWNLOAD_FILE = 4;
    /** トリツギエラー その1 * */
    public static final int FAILURE_TORITSUGI_1 = 5;
    /** トリツギエラー その2 * */
    public static final int FAILURE_TORITSUGI_2 = 6;
    /** トリツギエラー その3 * */
    public static final int FAILURE_TORITSUGI_3 = 7;
    /** トリツギエラー その4 * */
    public static final int FAILURE_TORITSUGI_4 = 8;
    /** トリツギエラー その5 * */
    public static final int FAILURE_TORITSUGI_5 = 9;
    /** トリツギエラー その6 * */
    public static final int FAILURE_TORITSUGI_6 = 10;
    /** トリツギエラー その7 * */
    public static final int FAILURE_TORITSUGI_7 = 11;
    /** トリツギエラー その8 * */
    public static final int FAILURE_TORITSUGI_8 = 12;
    /** トリツギエラー その9 * */
    public static final int FAILURE_TORITSUGI_9 = 16;
    /** フォントダウンロード エラー IOException * */
    public static final int FAILURE_BY_FONT_IOEXCEPTION = 13;
    /** フォントダウンロード エラー InterruptedIOException * */
    public static final int FAILURE_BY_FONT_INTERRUPTEDIOEXCEPTION = 14;
    /** フォント Decode エラー * */
    public static final int FAILURE_BY_FONT_DECODE_FAILURE = 15;
    /** ストレージの限界時にerror発生 * */
    public static final int FAILURE_DOWNLOAD_FOR_DISK_SPACE_FULL = 20;
    /** フォーマットの変更に伴うダウンロード失敗時 */
    public static final int FAILURE_DOWNLOAD_FOR_FORMAT_CHANGE = 19;
    /** 非対応の作品 */
    public static final int FAILURE_NO_SUPPORT_CONTENT = 18;

    /**
     * Any int is accepted here and by setReason without checking against the constants. Note the
     * codes are not in declaration order, for example FAILURE_TORITSUGI_9 is 16 and
     * FAILURE_BY_USER_CANCEL is 1.
     */
    private int reason = FAILURE_BY_UNDEFINED;

    /**
     *  Parcelableの実装 Creatorを生成
     */
    public static final Parcelable.Creator<FailureReason> CREATOR = new Parcelable.Creator<FailureReason>()
    {
        /**
         * {@inheritDoc}
         */
        @Override
        public FailureReason createFromParcel(Parcel source)
        {
            // Delegates to the Parcel constructor, which reads exactly the one int written by
            // writeToParcel.
            return new FailureReason(source);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public FailureReason[] newArray(int size)
        {
            return new FailureReason[size];
        }
    };

    /**
     * コンストラクタ
     */
    public FailureReason()
    {
        super();
    }

    /**
     * Parcelableインスタンス生成
     * @param source Parcel
     */
    public FailureReason(Parcel source)
    {
        super();
        // Must read the same single int that writeToParcel wrote; adding a field means updating
        // both in the same order.
        this.reason = source.readInt();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * 失敗要因を取得
     * @return reason 失敗要因
     * @see FailureReason
     */
    public int getReason()
    {
        return reason;
    }

    /**
     * 失敗要因を設定
     * @param reason 失敗要因
     */
    public void setReason(int reason)
    {
        this.reason = reason;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // flags is ignored; the reason is the only data written.
        dest.writeInt(reason);
    }
}
