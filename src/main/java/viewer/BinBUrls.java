/*
 * Classifies URLs by path only; host, query and fragment are ignored.
 */
package viewer;

import android.net.Uri;

import java.util.ResourceBundle;

/**
 * Tells the pages of the store's web book viewer (BinB/BIB: the text viewer at the settings'
 * {@code bibviewer} path and everything under it, such as the image viewer) from other pages.
 */
public final class BinBUrls {
    private static final String VIEWER_PATH = "/" + ResourceBundle.getBundle("jp.telbevo.reader.resources.resources")
            .getString("bibviewer").trim();

    private BinBUrls() {
    }

    public static boolean isBinBUrl(String url) {
        if (url == null) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        // With a setting of viewer, the paths /viewer and /viewer/page match but /viewerx does
        // not, because a prefix must end at a slash.
        return path != null && (path.equals(VIEWER_PATH) || path.startsWith(VIEWER_PATH + "/"));
    }
}
