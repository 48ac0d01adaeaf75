/*
 * Rich features a page may use; parse matches names case-insensitively and gives null for null or
 * unknown names.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

public enum Feature {
	MOVE,
	FADEIN,
	PAGE,
	ROTATABLE,
	POPUP,
	LIGHTBOX,
	XHTML,
	MOVIE,
	PANORAMA,
	RAW,
	AUDIO;

	public static Feature parse(String name) {
		Feature result = null;
		if (name != null) {
			for (Feature f : values()) {
				if (name.toUpperCase().equals(f.toString())) {
					result = f;
					break;
				}
			}
		}
		return result;
	}
	
}
