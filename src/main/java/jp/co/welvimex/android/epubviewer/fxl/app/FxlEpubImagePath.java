/*
 * Finds the image to show for one fixed-layout page item. An image item gives its own href. An
 * XHTML item is parsed up to three times, looking in turn for a bbook-page-image meta tag, an
 * image inside svg, and the first img. If none of these is found, the item's fallback is tried
 * recursively. Found references are resolved against the XHTML's directory by xmlBuildPath.
 */
package jp.co.welvimex.android.epubviewer.fxl.app;


import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.util.XmlUtil;

import org.xmlpull.v1.XmlPullParser;

class FxlEpubImagePath {
	private static final String LOG_TAG = FxlEpubImagePath.class.getSimpleName();

    public FxlEpubImagePath(){}

	public static String getImagePath(EpubFile epub, Item item) {
		String result = null;
		
		// A null item ends the fallback recursion, so a chain with no image found yields null.
		if (item == null)
			return result;

		if (item.isXhtml()) {
			result = getImagePathByBbook(epub, item);
			if (result != null)
				return result;

			result = getImagePathBySvg(epub, item);
			if (result != null)
				return result;

			result = getImagePathByImg(epub, item);
			if (result != null)
				return result;
		} else if (item.isImage()) {
			return item.getHref();
		}
		
		// Reached when an XHTML item has no image, or when the item is neither XHTML nor an image.
		// The fallback item is then tried the same way.
		return getImagePath(epub, item.getFallback());
	}
	
	/**
	 * Tag names are matched ignoring case, but the name attribute must equal "bbook-page-image"
	 * exactly, and its content must be non-empty.
	 */
	private static String getImagePathByBbook(EpubFile epub, Item imageItem) {
		final String META = "meta";
		final String NAME = "name";
		final String CONTENT = "content";
		final String PAGE_IMAGE = "bbook-page-image";
		
		String result = null;
		try {
			// Each strategy reads and parses the XHTML afresh, so an item that falls through all
			// three is parsed three times.
			XmlPullParser parser = XmlUtil.newPullParser(epub.get(imageItem.getHref()));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(META)) {
					String nameValue = parser.getAttributeValue(null, NAME);
					String contentValue = parser.getAttributeValue(null, CONTENT);
					if (nameValue != null && nameValue.equals(PAGE_IMAGE) && contentValue != null && contentValue.length() > 0) {
						return xmlBuildPath(contentValue, imageItem.getHref());
					}
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		
		return result;
	}

	private static String getImagePathBySvg(EpubFile epub, Item imageItem) {
		final String SVG = "svg";
		final String IMAGE = "image";
		final String HREF = "href";
		final String XMLNS_XLINK = "http://www.w3.org/1999/xlink";
		
		String result = null;
		try {
			XmlPullParser parser = XmlUtil.newPullParser(epub.get(imageItem.getHref()));
			int event = parser.getEventType();
			boolean isSvgType = false;
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					// An image tag counts only while inside an svg element, tracked by isSvgType.
					// Its href is read in the XLink namespace, not as a plain attribute.
					if (isSvgType && parser.getName().equalsIgnoreCase(IMAGE)) {
						String hrefValue = parser.getAttributeValue(XMLNS_XLINK, HREF);
						if (hrefValue != null && hrefValue.length() > 0) {
							return xmlBuildPath(hrefValue, imageItem.getHref());
						}
					} else if (parser.getName().equalsIgnoreCase(SVG)) {
						isSvgType = true;
					}
				} else if (event == XmlPullParser.END_TAG) {
					if (parser.getName().equalsIgnoreCase(SVG)) {
						isSvgType = false;
					}
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		
		return result;
	}
	
	private static String getImagePathByImg(EpubFile epub, Item imageItem) {
		final String IMG = "img";
		final String SRC = "src";

		String result = null;
		try {
			XmlPullParser parser = XmlUtil.newPullParser(epub.get(imageItem.getHref()));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				// The first img with a non-empty src wins, and later ones are ignored.
				if (event == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase(IMG)) {
					String srcValue = parser.getAttributeValue(null, SRC);
					if (srcValue != null && srcValue.length() > 0) {
						return xmlBuildPath(srcValue, imageItem.getHref());
					}
				}
				
				event = parser.next();
			}
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
		
		return result;
	}

	/**
	 * Resolves src relative to the XHTML's directory. For example, src "../images/p1.jpg" with
	 * imagepath "OEBPS/text/p1.xhtml" gives rootdir "OEBPS/text". Stripping "../" leaves
	 * "images/p1.jpg" and rootdir "OEBPS", so the result is "OEBPS/images/p1.jpg".
	 */
	private static String xmlBuildPath(String src, String imagepath) {
		if (imagepath == null) {
			return src;
		}
		String rootdir = "";
		if (imagepath.contains("/")) {
			int index = imagepath.lastIndexOf("/");
			rootdir = imagepath.substring(0, index);
		}
		while (src.startsWith("../")) {
			src = src.substring(3);
			
			if (rootdir.contains("/")) {
				int index = rootdir.lastIndexOf("/");
				rootdir = rootdir.substring(0, index);
			} else {
				// Extra "../" beyond the top only keep rootdir empty, so the result falls back to
				// the bare src.
				rootdir = "";
			}
		}
		if (rootdir.length() == 0) {
			return src;
		} else {
			return rootdir + "/" + src;
		}
	}
}
