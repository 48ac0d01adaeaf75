/*
 * Describes one home-screen category entry: a display name, a key drawn from the KEY_ constants,
 * and a visibility flag. The @SerializedName annotations fix the JSON property names Gson reads
 * and writes. Renaming a Java field therefore leaves the stored form unchanged, but changing one
 * of those strings stops earlier JSON from mapping onto the field.
 */
package jp.telbevo.reader.model;

import com.google.gson.annotations.SerializedName;

public class EditHomeItem {
    /**
     * ダウンロード済みコンテンツのキー
     */
    public static final String KEY_DOWNLOADED_BOOKS
            = "Key_Downloaded_Books";
    /**
     * おすすめのキー
     */
    public static final String KEY_RECOMMEND_BOOKS
            = "Key_Recommend_Books";
    /**
     * 過去に無料で読んだ作品のキー
     */
    public static final String KEY_HISTORY_FREE_READ_BOOKS
            = "Key_History_Free_Read_Books";
    /**
     * 無料で試し読みができるのキー
     */
    public static final String KEY_FREE_BOOKS
            = "Key_Free_Books";
    /**
     * 最新刊が追加されたのキー
     */
    public static final String KEY_RECENT_ADD_BOOKS
            = "Key_Recent_Add_Books";
    /**
     * 未購入の続編のキー
     */
    public static final String KEY_UNPURCHASED_SEQUEL
            = "Key_UnPurchased_Sequel_Books";
    /**
     * 最近読んだ作品のキー
     */
    public static final String KEY_RECENT_BOOKS
            = "Key_Recent_Books";
    /**
     * 特典一覧のキー
     */
    public static final String KEY_BONUS
            = "Key_Bonus";
    /**
     * プライム無料本のキー
     */
    public static final String KEY_PRIME_FREE_BOOKS
            = "Key_Prime_Free_Books";

    @SerializedName("categoryName")
    private String categoryName;
    @SerializedName("categoryKey")
    private String categoryKey;
    @SerializedName("isVisible")
    private boolean isVisible;

    /**
     * Takes all three values at once; there is no no-argument constructor in the code shown.
     */
    public EditHomeItem(String categoryName, String categoryKey, boolean isVisible) {
        this.categoryName = categoryName;
        this.categoryKey = categoryKey;
        this.isVisible = isVisible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof EditHomeItem)) {
            return false;
        }

        EditHomeItem other = (EditHomeItem) obj;
        // Equality uses only the key and the visibility flag, not the name. For example, ("A",
        // "Key_Bonus", true) equals ("B", "Key_Bonus", true), but not ("A", "Key_Bonus", false). A
        // null categoryKey on this object throws NullPointerException.
        return this.categoryKey.equals(other.categoryKey)
                && this.isVisible == other.isVisible;
    }

    public String getCategoryKey() {
        return this.categoryKey;
    }

    public String getCategoryName() {
        return this.categoryName;
    }

    public boolean isVisible() {
        return this.isVisible;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
