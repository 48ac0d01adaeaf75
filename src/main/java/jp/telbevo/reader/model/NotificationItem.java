package jp.telbevo.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * お知らせ情報クラス<br>
 * 
 */
public class NotificationItem implements Parcelable {

	// === メンバ定数定義部 ===//
	/** Parcelable用 */
	public static final Parcelable.Creator<NotificationItem> CREATOR	= new Parcelable.Creator<NotificationItem>() {
		/** Parcelable用 */
		public NotificationItem createFromParcel(Parcel buf) {
			// Reads the six strings in the same order writeToParcel writes them. mNoteType,
			// mNoteCommentType and mDtUpd are not in the parcel, so they come back null after a
			// round trip.
			NotificationItem result = new NotificationItem();

			assignNoteId(result, buf.readString());
			assignNoteDate(result, buf.readString());
			assignNoteTitle(result, buf.readString());
			assignNoteComment(result, buf.readString());
			assignLinkUrl(result, buf.readString());
			assignNoteEndDate(result, buf.readString());

			return result;
		}

		/** Parcelable用 */
		public NotificationItem[] newArray(int size) {
			// Array entries are null until filled by the caller.
			return (new NotificationItem[size]);
		}
	};

	// === メンバ変数定義部 ===//
	/**
	 * お知らせID
	 */
	private String mNoteId = null;
	/**
	 * 表示開始日
	 */
	private String mNoteDate = null;
	/**
	 * お知らせタイトル
	 */
	private String mNoteTitle = null;
	/**
	 * お知らせ本文
	 */
	private String mNoteComment = null;
	/**
	 * リンク先URL
	 */
	private String mLinkUrl = null;
	/**
	 * 表示終了日
	 */
	private String mNoteEndDate = null;

	/**
	 * お知らせタイプ
	 */
	private String mNoteType = null;
	/**
	 * お知らせ本文タイプ
	 */
	private String mNoteCommentType = null;

	/**
	 * 更新日時
	 */
	private String mDtUpd = null;

	// == === メソッド定義部 === ==//
	// == === getter/setter部 === ==//
	/**
	 * お知らせIDを設定
	 *
	 * @param obj
	 * @param noteId
	 *            お知らせID
	 */
	private static void assignNoteId(NotificationItem obj, String noteId) {
		obj.mNoteId = noteId;
	}

	/**
	 * 表示開始日を設定
	 *
	 * @param obj
	 * @param date
	 *            表示開始日
	 */
	private static void assignNoteDate(NotificationItem obj, String date) {
		obj.mNoteDate = date;
	}

	/**
	 * お知らせタイトルを設定
	 *
	 * @param obj
	 * @param title
	 *            お知らせタイトル
	 */
	private static void assignNoteTitle(NotificationItem obj, String title) {
		obj.mNoteTitle = title;
	}

	/**
	 * お知らせ本文を設定
	 *
	 * @param obj
	 * @param comment
	 *            お知らせ本文
	 */
	private static void assignNoteComment(NotificationItem obj, String comment) {
		obj.mNoteComment = comment;
	}

	/**
	 * リンク先URLを設定
	 *
	 * @param obj
	 * @param linkUrl
	 *            リンク先URL
	 */
	private static void assignLinkUrl(NotificationItem obj, String linkUrl) {
		obj.mLinkUrl = linkUrl;
	}

	/**
	 * 表示終了日を設定
	 *
	 * @param obj
	 * @param date
	 *            表示終了日
	 */
	private static void assignNoteEndDate(NotificationItem obj, String date) {
		obj.mNoteEndDate = date;
	}

	/**
	 * 更新日時を取得
	 *
	 * @return 更新日時
	 */
	public String getDtUpd() {
		return mDtUpd;
	}

	/**
	 * リンク先URLを取得
	 *
	 * @return リンク先URL
	 */
	public String getLinkUrl() {
		return mLinkUrl;
	}

	/**
	 * お知らせ本文を取得
	 *
	 * @return お知らせ本文
	 */
	public String getNoteComment() {
		return mNoteComment;
	}

	/**
	 * お知らせ本文タイプを取得
	 *
	 * @return お知らせ本文タイプ
	 */
	public String getNoteCommentType() {
		return mNoteCommentType;
	}

	/**
	 * 表示開始日を取得
	 *
	 * @return 表示開始日
	 */
	public String getNoteDate() {
		return mNoteDate;
	}

	/**
	 * 表示終了日を取得
	 *
	 * @return 表示終了日
	 */
	public String getNoteEndDate() {
		return mNoteEndDate;
	}

	/**
	 * お知らせIDを取得
	 *
	 * @return お知らせID
	 */
	public String getNoteId() {
		return mNoteId;
	}

	/**
	 * お知らせタイトルを取得
	 *
	 * @return お知らせタイトル
	 */
	public String getNoteTitle() {
		return mNoteTitle;
	}

	/**
	 * お知らせタイプを取得
	 *
	 * @return お知らせタイプ
	 */
	public String getNoteType() {
		return mNoteType;
	}

	/**
	 * 更新日時を設定
	 *
	 * @param dtUpd
	 *            更新日時
	 */
	public void setDtUpd(String dtUpd) {
		mDtUpd = dtUpd;
	}

	/**
	 * リンク先URLを設定
	 *
	 * @param linkUrl
	 *            リンク先URL
	 */
	public void setLinkUrl(String linkUrl) {
		mLinkUrl = linkUrl;
	}

	/**
	 * お知らせ本文を設定
	 *
	 * @param noteComment
	 *            お知らせ本文
	 */
	public void setNoteComment(String noteComment) {
		mNoteComment = noteComment;
	}

	/**
	 * お知らせ本文タイプを設定
	 *
	 * @param noteComment
	 *            お知らせ本文タイプ
	 */
	public void setNoteCommentType(String noteComment) {
		mNoteCommentType = noteComment;
	}

	/**
	 * 表示開始日を設定
	 *
	 * @param noteDate
	 *            表示開始日
	 */
	public void setNoteDate(String noteDate) {
		mNoteDate = noteDate;
	}

	/**
	 * 表示終了日を設定
	 *
	 * @param noteDate
	 *            表示終了日
	 */
	public void setNoteEndDate(String noteDate) {
		mNoteEndDate = noteDate;
	}

	/**
	 * お知らせIDを設定
	 *
	 * @param noteId
	 *            お知らせID
	 */
	public void setNoteId(String noteId) {
		mNoteId = noteId;
	}

	/**
	 * お知らせタイトルを設定
	 *
	 * @param noteTitle
	 *            お知らせタイトル
	 */
	public void setNoteTitle(String noteTitle) {
		mNoteTitle = noteTitle;
	}

	/**
	 * お知らせタイプを設定
	 *
	 * @param noteType
	 *            お知らせタイプ
	 */
	public void setNoteType(String noteType) {
		mNoteType = noteType;
	}

	// === オーバーライドメソッド定義部（インターフェース実装） ===//
	public int describeContents() {
		return (0);
	}

	/**
	 * Parcelable用
	 */
	public void writeToParcel(Parcel buf, int flag) {
		// Only these six fields are written, and the order must stay in step with
		// createFromParcel; adding a field means changing both places.
		buf.writeString(mNoteId);
		buf.writeString(mNoteDate);
		buf.writeString(mNoteTitle);
		buf.writeString(mNoteComment);
		buf.writeString(mLinkUrl);
		buf.writeString(mNoteEndDate);
	}

}
