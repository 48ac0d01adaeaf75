/*
 * Five origin values for a Scene; BComicParser assigns CENTER to each.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.scene;

public enum Origin {
	LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM, CENTER
}
