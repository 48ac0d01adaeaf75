/*
 * Parses an action string of the form "type:filename" or "type:filename,lightboxType" into a
 * RichActionContent. The result holds the type, an optional lightbox type, and either one filename
 * or a list of filenames expanded from a numeric range. The nested Type and LightboxType enums map
 * fixed lowercase tokens to constants, and parse fills the private fields that the getters expose.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class RichActionContent {

	private static final String LOG_TAG = "RichActionContent";

	public enum Type {

		IMAGE, VIDEO, AUDIO, LIGHTBOX, POPUP, PAGE, WEB;

		/**
		 * Matching is exact and case-sensitive, so "IMG" throws; a null action throws
		 * NullPointerException from equals.
		 */
		public static Type parse(String action) {
			if (action.equals("img")) {
				return IMAGE;
			} else if (action.equals("video")) {
				return VIDEO;
			} else if (action.equals("audio")) {
				return AUDIO;
			} else if (action.equals("lightbox")) {
				return LIGHTBOX;
			} else if (action.equals("popup")) {
				return POPUP;
			} else if (action.equals("page")) {
				return PAGE;
			} else if (action.equals("web")) {
				return WEB;
			} else {
				throw new IllegalArgumentException("Unknown RichActionContent.Type " + action);
			}
		}
	}

	public enum LightboxType {
		ROTATABLE, VIDEO;

		public static LightboxType parse(String action) {
			if (action.equals("rotatable")) {
				return ROTATABLE;
			} else if (action.equals("video")) {
				return VIDEO;
			} else {
				throw new IllegalArgumentException("Unknown Lightbox.Type " + action);
			}
		}
	}

	/**
	 * Returns null only for null content; a string without ':' leaves split with length 1, so
	 * split[1] throws ArrayIndexOutOfBoundsException.
	 */
	public static RichActionContent parse(String content) {
		LogUtil.v(LOG_TAG, "parse content " + content);
		if (content == null) {
			return null;
		}
		RichActionContent rich = new RichActionContent();
		ArrayList<String> array = new ArrayList<String>();

		String[] split = content.split(":", 2);
		rich.mType = Type.parse(split[0]);

		String filename = split[1];

		// Only the first two comma-separated parts are read: "lightbox:a.png,rotatable" gives
		// filename a.png and ROTATABLE.
		if (filename.contains(",")) {
			split = filename.split(",");
			filename = split[0];
			rich.mLightboxType = LightboxType.parse(split[1]);
		}

		Pattern p = Pattern.compile("\\[(\\d+)\\-(\\d+)\\]");
		Matcher m = p.matcher(filename);
		if (m.find()) {
			int start = Integer.valueOf(m.group(1));
			int end = Integer.valueOf(m.group(2));
			LogUtil.v(LOG_TAG, "start=" + start + ", end=" + end);

			for (int i = start; i <= end; ++i) {
				// The greedy pattern replaces everything from the first '[' to the last ']':
				// "img:p[1-3].jpg" yields p1.jpg, p2.jpg and p3.jpg, while start greater than end
				// yields an empty array.
				String image = filename.replaceAll("\\[.*\\]", String.valueOf(i));
				LogUtil.v(LOG_TAG, "Image name = " + image);
				array.add(image);
			}
			rich.mFilenames = array.toArray(new String[0]);

		} else {
			// Exactly one of mFilename and mFilenames is set; the other stays null, so callers
			// must check both.
			rich.mFilename = filename;
		}

		return rich;
	}

	private Type mType;

	private LightboxType mLightboxType;

	private String mFilename;

	private String[] mFilenames;

	public String getFilename() {
		return mFilename;
	}

	public String[] getFilenames() {
		return mFilenames;
	}

	public LightboxType getLightboxType() {
		return mLightboxType;
	}

	public Type getType() {
		return mType;
	}
}
