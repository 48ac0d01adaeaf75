/*
 * Lists where the viewer menu is placed: left, right, or vertical buttons only.
 */
package jp.telbevo.reader.commonmenu.viewer;

public enum MenuPosition {
    /**
     * 左側に配置
     */
    POSITION_LEFT,
    /**
     * 右側に配置
     */
    POSITION_RIGHT,
    /**
     * 上下にボタンメニューのみ
     */
    POSITION_VERTICAL
}
