/*
 * Holds one row of the shelf sub-menu settings list: a string resource id used as the row's label
 * and a flag for whether the row shows its arrow image. Both values can be changed through setters
 * after construction.
 */
package jp.telbevo.reader.shelf;

public class ShelfSubMenuConfigListItem {

    /** 設定アイテムにつけるラベル。<br> */
    private int mConfigTitle;

    /** 設定アイテムに矢印を表示するか否か。<br> */
    private boolean mIsDisplayArrow;

    /**
     * 設定リストアイテムを構築する。<br>
     *
     * @param configTitle 設定アイテムにつけるラベル。<br>
     * @param isDisplayArrow 設定アイテムに矢印を表示するか否か。<br>
     *
     */
    public ShelfSubMenuConfigListItem(int configTitle, boolean isDisplayArrow) {
        this.mConfigTitle = configTitle;
        this.mIsDisplayArrow = isDisplayArrow;
    }

    /**
     * 設定アイテムにつけるラベルを取得する。<br>
     * @return 設定アイテムにつけるラベル。<br>
     */
    public int getConfigTitle() {
        // The value is a resource id, not text; ShelfSubMenuContentAdapter turns it into a string
        // with Context.getString.
        return mConfigTitle;
    }

    /**
     * 設定アイテムにつけるラベルを変更する。<br>
     * @param configTitle 設定アイテムにつけるラベル。<br>
     *
     */
    public void setConfigTitle(int configTitle) {
        this.mConfigTitle = configTitle;
    }

    /**
     * 設定アイテムに矢印を表示するか否かを取得する。<br>
     * @return 設定アイテムに矢印を表示するか否か。<br>
     *
     */
    public boolean isIsDisplayArrow() {
        return mIsDisplayArrow;
    }

    /**
     * 設定アイテムに矢印を表示するか否かを変更する。<br>
     * @param isDisplayArrow 設定アイテムに矢印を表示するか否か。<br>
     *
     */
    public void setIsDisplayArrow(boolean isDisplayArrow) {
        this.mIsDisplayArrow = isDisplayArrow;
    }

}
