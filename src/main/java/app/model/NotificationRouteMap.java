/*
 * Builds a lookup keyed by (LinkType, name) pairs, and the constructor used decides its entries.
 * Each key and value name is the package name followed by a fixed suffix, and a value is a String
 * array, a single String or null.
 */
package app.model;

import kotlin.Pair;
import app.storage.LinkType;
import app.bookmark2.PageLoader;

import java.util.HashMap;

import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;

/**
 * A raw HashMap keyed by (link type, action) pairs; values are either a String array or a single String.
 */
public final class NotificationRouteMap extends HashMap {
    public NotificationRouteMap(PageLoader pageLoader) {
        java.lang.String viewerEnd = pageLoader.getPackageName() + "viewer_end";
        java.lang.String removedSD = pageLoader.getPackageName() + "removedSD";
        // One key maps to both names, viewer_end first and then removedSD.
        put(new Pair(LinkType.ACTION, pageLoader.getPackageName() + "StartUpLocalPushStartViewer"), new String[]{viewerEnd, removedSD});
    }

    public NotificationRouteMap(ViewerDetailConfigComposeActivity viewerDetailConfigComposeActivity) {
        put(new Pair(LinkType.ACTION, viewerDetailConfigComposeActivity.getPackageName() + "removedSD"), viewerDetailConfigComposeActivity.getPackageName() + "viewer_end");
        // A null value is stored, so get returns null here just as for a missing key; containsKey
        // tells the two apart.
        put(new Pair(LinkType.NONE, viewerDetailConfigComposeActivity.getPackageName() + "StartUpLocalPushStartViewer"), null);
    }

    public NotificationRouteMap() {}
}
