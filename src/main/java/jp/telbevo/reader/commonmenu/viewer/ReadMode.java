/*
 * Lists the viewer's reading layouts: vertical, and two-page spreads in either direction.
 */
package jp.telbevo.reader.commonmenu.viewer;

public enum ReadMode {
    /**
     * 縦読み
     */
    VERTICAL_READ_MODE,
    /**
     * 見開き(左読み)
     */
    SIDE_READ_MODE,
    /**
     * 見開き(右読み)
     */
    SIDE_RIGHT_READ_MODE
}
