/*
 * Builds Android XmlPullParsers over in-memory XML after stripping a leading byte-order mark; the
 * byte[] form first decodes with the platform default charset.
 */
package jp.co.welvimex.android.epubviewer.libs.util;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtil {

	public static XmlPullParser newPullParser(String s)
			throws XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();

		p.setInput(new StringReader(StringUtil.trimBOM(s)));

		return p;
	}

	public static XmlPullParser newPullParser(byte[] data)
			throws XmlPullParserException {
		return newPullParser(new String(data));
	}
}
