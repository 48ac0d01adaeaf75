/*
 * Declares three constants, LEFT, CENTER and RIGHT, with no fields or methods.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.paging;

public enum ViewPosition {
    LEFT, CENTER, RIGHT
}
