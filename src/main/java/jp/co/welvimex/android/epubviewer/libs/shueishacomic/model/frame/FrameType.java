/*
 * Declares three frame kinds: rectangle, circle, polygon.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame;

public enum FrameType {
	RECTFRAME, CIRCLEFRAME, POLYGONFRAME
}
