package jp.telbevo.reader.model;

/**
 * [プライムフリーモデル]
 *
 */
public class PrimeFreeModel extends BookTitleModelSmall implements BookReaderModel {

    /**
     * All fields here are plain strings stored as given and null until set. This class does no
     * parsing or checking of the count or the dates, so callers must handle null and raw text.
     */
    private String mVolume_count = null;
    /**
     * キャンペーン終了期間
     */
    private String mCampaign_end = null;
    /**
     * 表示文言
     */
    private String mCaption = null;
    /**
     * 開始日
     */
    private String mStart_at = null;
    /**
     * 終了日
     */
    private String mEnd_at = null;

    /**
     * 冊数
     * @return 冊数
     */
    public String getVolumeCount() {
        return mVolume_count;
    }

    /**
     * 終了期間を取得します。
     * @return 終了期間
     */
    public String getCampaignEnd() {
        return mCampaign_end;
    }

    /**
     * 終了期間をセットします。
     * @param count 終了期間
     */
    public void setCampaignEnd(String count) {
        // Stores the campaign end as given. Null is accepted and replaces any earlier value.
        mCampaign_end = count;
    }

    /**
     * 表示文言を取得します。
     * @return 表示文言
     */
    public String getCaption() {
        return mCaption;
    }

    /**
     * 表示文言をセットします。
     * @param count 表示文言
     */
    public void setCaption(String count) {
        mCaption = count;
    }

    /**
     * 開始日を取得します。
     * @return 開始日
     */
    public String getStartAt() {
        return mStart_at;
    }

    /**
     * 開始日をセットします。
     * @param start_at 開始日
     */
    public void setStartAt(String start_at) {
        mStart_at = start_at;
    }

    /**
     * 終了日を取得します。
     * @return 終了日
     */
    public String getEndAt() {
        return mEnd_at;
    }

    /**
     * 終了日をセットします。
     * @param end_at 終了日
     */
    public void setEndAt(String end_at) {
        mEnd_at = end_at;
    }

    /**
     * 冊数
     * @param count 冊数
     */
    public void setVolumeCount(String count) {
        mVolume_count = count;
    }

}
