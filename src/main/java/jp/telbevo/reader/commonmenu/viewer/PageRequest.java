/*
 * Marks whether a page request is for the left page or the right page.
 */
package jp.telbevo.reader.commonmenu.viewer;

public enum PageRequest {
    /**
     * 左側のページをリクエストするもの
     */
    LEFT_PAGE_REQUEST,
    /**
     * 右側のページをリクエストするもの
     */
    RIGHT_PAGE_REQUEST
}
