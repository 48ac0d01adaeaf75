/*
 * Three vertical placement choices: top, middle or bottom.
 */
package jp.co.welvimex.android.epubviewer.libs.zoomview;

public enum VerticalAlign {
    TOP,
    MIDDLE,
    BOTTOM
}
