/*
 * Keeps a process-wide singleton that serves a generated JavaScript file linking
 * RCContext.Delegate hooks to a native interface object. init must run before getInstance, which
 * otherwise returns null, and each call to init replaces the instance. isDelegateFile recognises
 * the script's path, and getBytes, getFileSize and getInputStream then serve the same script
 * whatever href is passed. The script calls methods on a global named nativeJavascriptInterface,
 * the same name getJavascriptInterfaceName returns.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

public class RichContextDelegate {

	private static final String LOG_TAG = "RichContextDelegate";

	private static RichContextDelegate mInstance;

	public static RichContextDelegate getInstance() {
		return mInstance;
	}

	public static void init(EpubFileJavascriptInterfaceWrapper wrapper) {
		mInstance = new RichContextDelegate(wrapper);
	}

	/**
	 * This is a plain suffix match, so the file is recognised in any directory; a null href throws
	 * NullPointerException.
	 */
	public static boolean isDelegateFile(String href) {
		if (href.endsWith("rich_context_delegate.js")) {
			return true;
		} else {
			return false;
		}
	}

	public static String getJavascriptInterfaceName() {
		return "nativeJavascriptInterface";
	}

	private String mJavaScript;

	private IJavascriptInterfaceObject mInterface;

	/**
	 * A second interface object, built alongside the real one and handed out by
	 * getDummyJavascriptInterface.
	 */
	private IJavascriptInterfaceObject mDummyInterface;

	private RichContextDelegate(EpubFileJavascriptInterfaceWrapper wrapper) {
		LogUtil.mark();
		mInterface = new JavascriptInterfaceObject(wrapper);
		mDummyInterface = new JavascriptInterfaceObjectDummy();

		// The script assigns members of RCContext.Delegate without creating it, so RCContext must
		// already exist in the page when it runs. Most hooks pass location.href first so the
		// native side can tell which document called it; GetBmovBaseUrl and DidTapBackground pass
		// no href.
		StringBuilder sb = new StringBuilder();
		sb.append("RCContext.Delegate.WillOpenPopup = function(url) {");
		sb.append("  return nativeJavascriptInterface.openPopup(location.href, url);");
		sb.append("};");
		sb.append("RCContext.Delegate.WillClosePopup = function(url) {");
		sb.append("  return nativeJavascriptInterface.closePopup(location.href, url);");
		sb.append("};");
		sb.append("RCContext.Delegate.WillOpenLightbox = function(url) {");
		sb.append("  return nativeJavascriptInterface.openLightbox(location.href, url);");
		sb.append("};");
		sb.append("RCContext.Delegate.WillCloseLightbox = function(url) {");
		sb.append("  return nativeJavascriptInterface.closeLightbox(location.href, url);");
		sb.append("};");
		sb.append("RCContext.Delegate.WillMoveToPage = function(number) {");
		sb.append("  return nativeJavascriptInterface.moveToPage(location.href, number);");
		sb.append("};");
		sb.append("RCContext.Delegate.GetDeviceID = function(number) {");
		sb.append("  return nativeJavascriptInterface.getDeviceId(location.href);");
		sb.append("};");
		sb.append("RCContext.Delegate.GetContentID = function(number) {");
		sb.append("  return nativeJavascriptInterface.getContentId(location.href);");
		sb.append("};");
		sb.append("RCContext.Delegate.WillPlayAudio = function(url, aAction) {");
		sb.append("  return nativeJavascriptInterface.playAudio(location.href, url, aAction);");
		sb.append("};");
		sb.append("RCContext.Delegate.WillPlayVideo = function(url) {");
		sb.append("  return nativeJavascriptInterface.playVideo(location.href, url);");
		sb.append("};");
		sb.append("RCContext.Delegate.WillPlayBmovVideo = function(url) {");
		sb.append("  return nativeJavascriptInterface.playBmovVideo(location.href, url);");
		sb.append("};");
		sb.append("RCContext.Delegate.GetBmovBaseUrl = function(url) {");
		sb.append("  return nativeJavascriptInterface.getBmovBaseUrl();");
		sb.append("};");
		sb.append("RCContext.Delegate.DidTapBackground = function(url) {");
		sb.append("  return nativeJavascriptInterface.didTapBackground();");
		sb.append("};");
		sb.append("RCContext.Delegate.WillOpenWeb = function(url) {");
		sb.append("  return nativeJavascriptInterface.openWeb(location.href, url);");
		sb.append("};");

		mJavaScript = sb.toString();
	}

	/**
	 * The href is ignored and the string is encoded with the platform default charset on every
	 * call; getFileSize encodes it the same way, so its length matches these bytes.
	 */
	public byte[] getBytes(String href) {
		return mJavaScript.getBytes();
	}

	public IJavascriptInterfaceObject getDummyJavascriptInterface() {
		return mDummyInterface;
	}

	public long getFileSize(String href) {
		return mJavaScript.getBytes().length;
	}

	public InputStream getInputStream(String href) {
		return new ByteArrayInputStream(mJavaScript.getBytes());
	}

	public IJavascriptInterfaceObject getJavascriptInterface() {
		return mInterface;
	}
}
