/*
 * Names the two page moves: back to the previous page, forward to the next.
 */
package jp.telbevo.reader.commonmenu.viewer;

public enum PageMoveAction {
    /**
     * 前ページへ
     */
    GO_PREV_PAGE,
    /**
     * 次ページへ
     */
    GO_NEXT_PAGE
}
