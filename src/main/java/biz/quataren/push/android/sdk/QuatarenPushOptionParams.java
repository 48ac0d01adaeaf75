/*
 * Holds optional large-icon and icon-background-color settings, each an int paired with a flag
 * that records whether its setter was called, so an unset value can be told from an explicit 0.
 */
package biz.quataren.push.android.sdk;

public class QuatarenPushOptionParams {

    /**
     * Only setLargeIcon sets this true; nothing resets it.
     */
    private boolean largeIconSpecified = false; // LARGE ICON指定判定用フラグ
    private boolean pushIconColorSpecified = false; // プッシュアイコン背景色指定判定用フラグ

    /**
     * LARGE ICON
     */
    private int largeIcon;

    /**
     * プッシュアイコン背景色
     */
    private int pushIconColor;

    /**
     * LARGE ICONの設定を返す
     *
     * @return LARGE ICON
     */
    public int getLargeIcon() {
        // Returns 0 when never set, so check isLargeIconSpecified first.
        return largeIcon;
    }

    /**
     * プッシュアイコン背景色を返す
     */
    public int getPushIconColor() {
        return pushIconColor;
    }

    /**
     * LARGE ICON指定されているか
     *
     * @return true:指定済み false:未指定
     */
    public boolean isLargeIconSpecified() {
        return largeIconSpecified;
    }

    /**
     * プッシュアイコン背景色指定されているか
     *
     * @return true:指定済み false:未指定
     */
    public boolean isPushIconColorSpecified() {
        return pushIconColorSpecified;
    }

    /**
     * LargeIcon指定
     */
    public void setLargeIcon(int largeIcon) {
        this.largeIconSpecified = true;
        this.largeIcon = largeIcon;
    }

    /**
     * プッシュアイコン背景色指定
     */
    public void setPushIconColor(int backgroundColor) {
        // Any int, including 0, marks the color as specified.
        this.pushIconColorSpecified = true;
        this.pushIconColor = backgroundColor;
    }
}
