/*
 * Carries an update notice between Android components: the latest version, update level, release
 * notes, download URL and a list of notification items, plus a review-prompt value. Callers fill
 * it through the setters. writeToParcel and CREATOR must stay in step, because the parcel holds
 * its values in a fixed sequence with no field names.
 */
package jp.telbevo.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * [インストールモデル]
 *
 */
public class NotificationModel implements Parcelable {

    /* 最新version */
    private String mLatestcVersion;
    /* アップデートレベル */
    private String mUpdateLevel;
    /* リリースノート */
    private String mReleaseNotes;
    /* ダウンロードURL */
    private String mDownloadUrl;
    /* 通知項目 */
    private ArrayList<NotificationItem> mNotificationItem;
    /* レビュー誘導表示 */
    private String mAllowReviewPrompt = null;

    /**
     * 最新versionを取得します。
     * @return 最新version
     */
    public String getLatestcVersion() {
        return mLatestcVersion;
    }

    /**
     * アップデートレベルを取得します。
     * @return アップデートレベル
     */
    public String getUpdateLevel() {
        return mUpdateLevel;
    }

    /**
     * リリースノートを取得します。
     * @return リリースノート
     */
    public String getReleaseNotes() {
        return mReleaseNotes;
    }

    /**
     * ダウンロードURLを取得します。
     * @return ダウンロードURL
     */
    public String getmDownloadUrl() {
        return mDownloadUrl;
    }

    /**
     * 最新versionの設定
     * @param latestcVersion String
     */
    public void setLatestcVersion(String latestcVersion) {
        this.mLatestcVersion = latestcVersion;
    }

    /**
     * アップデートレベルの設定
     * @param updateLevel String
     */
    public void setUpdateLevel(String updateLevel) {
        this.mUpdateLevel = updateLevel;
    }

    /**
     * リリースノートの設定
     * @param releaseNotes String
     */
    public void setReleaseNotes(String releaseNotes) {
        this.mReleaseNotes = releaseNotes;
    }

    /**
     * ダウンロードURLの設定
     * @param downloadUrl String
     */
    public void setDownloadUrl(String downloadUrl) {
        this.mDownloadUrl = downloadUrl;
    }

    /**
     * 通知項目を取得します。
     * @return 通知項目
     */
    public ArrayList<NotificationItem> getNotificationItem() {
        // Returns the stored list itself, so changes made by the caller show up in this model and
        // in what writeToParcel later writes.
        return mNotificationItem;
    }

    /**
     * 通知項目のセット
     * @param list ArrayList<NotificationItem>
     */
    public void setNotificationItem(ArrayList<NotificationItem> list) {
        // Keeps the given reference. A null list is allowed, and writeList records it as a null
        // marker.
        this.mNotificationItem = list;
    }

    // mAllowReviewPrompt
    public String getAllowReviewPrompt() {
        return this.mAllowReviewPrompt;
    }
    public void setAllowReviewPrompt(String prompt) {
        this.mAllowReviewPrompt = prompt;
    }
    /**
     *
     *
     * @return 0
     */
    @Override
    public int describeContents() {
        // None of the written values is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Parcelによるデータ構築.
     * @param dest Parcel
     * @param flags int
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Four strings are written first, then the list, and createFromParcel reads them back in
        // exactly this sequence.
        dest.writeString(mLatestcVersion);
        dest.writeString(mUpdateLevel);
        dest.writeString(mReleaseNotes);
        dest.writeString(mDownloadUrl);
        dest.writeList(mNotificationItem);
    }
    /**
     * コンストラクタ.
     */
    public NotificationModel() {
        //NO CODE
    }

    /**
     * Parcelからの復元.
     */
    public static final  Parcelable.Creator<NotificationModel> CREATOR = new Parcelable.Creator<NotificationModel>() {
        @Override
        public NotificationModel createFromParcel(Parcel in) {
            NotificationModel data = new NotificationModel();
            data.mLatestcVersion = in.readString();
            data.mUpdateLevel = in.readString();
            data.mReleaseNotes = in.readString();
            data.mDownloadUrl = in.readString();
            // The class loader of NotificationItem lets the parcel rebuild each list element, and
            // a null list written earlier comes back as null.
            data.mNotificationItem = in.readArrayList(NotificationItem.class.getClassLoader());
            return data;
        }

        @Override
        public NotificationModel[] newArray(int size) {
            // Only allocates the array, so every slot stays null until the caller fills it.
            return new NotificationModel[size];
        }
    };
}
