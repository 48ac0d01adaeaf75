/*
 * Three values naming a spread side: left, right or none.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

public enum PageSpread {
    LEFT,RIGHT,NONE
}
