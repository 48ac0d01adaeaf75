/*
 * Reads a page-to-feature list and answers whether a page's features are all ones the native side
 * handles. The constructor pulls key and string elements from the XML text into mFeatures,
 * grouping each key with the strings that follow it. isSupportedByNative then checks the features
 * listed for an item id against the fixed set in mSupportedFeatures.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.rich;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

import org.xmlpull.v1.XmlPullParser;

public class FeatureManager {
	private static final String LOG_TAG =
            FeatureManager.class.getSimpleName();

    /**
     * Features the native side handles; shared by all instances and filled once in the static
     * block.
     */
    private static final List<Feature> mSupportedFeatures = new ArrayList<Feature>();

	private final HashMap<String, List<Feature>> mFeatures = new HashMap<String, List<Feature>>();
	
	static {
		mSupportedFeatures.add(Feature.LIGHTBOX);
		mSupportedFeatures.add(Feature.POPUP);
		mSupportedFeatures.add(Feature.PANORAMA);
		mSupportedFeatures.add(Feature.ROTATABLE);
		mSupportedFeatures.add(Feature.RAW);
	}
	
	public FeatureManager(String featureString) {
		XmlPullParser xpp = Xml.newPullParser();
		try {
			xpp.setInput(new StringReader(featureString));
		
			// Read FeatureList and store in mFeatures.
	        int eventType = xpp.getEventType();
	        String key = null;
	        
	        List<Feature> featureList = null;
	        while (eventType != XmlPullParser.END_DOCUMENT) {
	        	if (eventType == XmlPullParser.START_TAG) {
	        		String tag = xpp.getName();
	        		
	        		// Each key starts a new entry named by its text; the previous entry is stored
	        		// first, so a repeated key replaces its earlier list.
	        		if (tag.equals("key")) {
	        			if (key != null) {
	        				LogUtil.i(LOG_TAG, "page " + key + " uses feature " + featureList.toString());
	        				mFeatures.put(key, featureList);
	        			}
	        			
	        			key = xpp.nextText();
	        			featureList = new ArrayList<Feature>();
	        		} else if (tag.equals("string")) {
	        			String name = xpp.nextText();
	        			Feature featureName = Feature.parse(name);
	        			
	        			if (featureName == null) {
	        				// Unknown names are logged and dropped, so they never make a page
	        				// unsupported.
	        				LogUtil.e(LOG_TAG, "Unknown feature " + name);
	        			} else {
	        				featureList.add(featureName);
	        			}
	        		}
	        	}
	        	
	        	eventType = xpp.next();
	        }
	        // The last entry has no following key to trigger its store, so it is stored here.
	        if (key != null) {
				LogUtil.i(LOG_TAG, "page " + key + " uses feature " + featureList.toString());
	        	mFeatures.put(key, featureList);
	        }
		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
		}
	}

    /**
     * item ID が指定されたコンテンツがネイティブで対応しているか
     *
     * @param itemId マニフェストから取得した item ID
     * @return 対応していれば {@code true}
     */
	public boolean isSupportedByNative(String itemId) {
		LogUtil.v(LOG_TAG, "check supported native " + itemId);
		
		// Example: features [POPUP, AUDIO] give false because AUDIO is not in the supported set,
		// an empty list gives true, and an id missing from the list gives false.
		List<Feature> features = mFeatures.get(itemId);
		if (features==null) {
			LogUtil.w(LOG_TAG, "itemId not found");
			return false;
		}
		
		for (Feature f : features) {
			if (mSupportedFeatures.contains(f) == false) {
				LogUtil.v(LOG_TAG, "feature " + f + " is not supported");
				return false;
			}
		}
		return true;
	}
}
