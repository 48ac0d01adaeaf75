/*
 * Keeps one lazily created instance of the after-reading page state, and tells from the resource
 * bundle's URLs whether a URL is that page or one of its offline copies.
 */
package app.webpage;

import java.util.ResourceBundle;

import app.display.DeviceUtil;
import app.storage.BookDatabase;

/**
 * The after-reading (finish-reading) page's state shared by the web screens: whether a viewer
 * was opened from the page and how far it got, which URLs are the after-reading page, and the
 * local offline copies shown when that page can't be loaded.
 */
public final class ErrorDialogRunnable {
    /**
     * Loaded when the class initializes; every URL below is read from it and trimmed.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");
    private static ErrorDialogRunnable instance;

    /** The viewer started from the after-reading page, and its state. */
    public boolean fromViewer = false;
    public ViewerState viewerState = ViewerState.INIT;

    /**
     * Synchronized so that two threads calling it first cannot each create an instance.
     */
    public static synchronized ErrorDialogRunnable getInstance() {
        if (instance == null) {
            instance = new ErrorDialogRunnable();
        }
        return instance;
    }

    /** True for the after-reading page, on the web (AfterReadingURL) or one of its local copies. */
    public boolean isErrorUrl(String url) {
        if (url == null) {
            return false;
        }
        // The web address may appear anywhere in the URL, while the offline copies must be
        // prefixes.
        if (url.contains(resources.getString("AfterReadingURL").trim())) {
            return true;
        }
        // Each copy's URL is rebuilt per type, so on a tablet only the tab layout copies match.
        for (OfflineHtmlType type : OfflineHtmlType.values()) {
            if (url.startsWith(getOfflineHtmlUrl(type))) {
                return true;
            }
        }
        return false;
    }

    /** True when the book is a sample (it stands in the sample shelf). */
    public boolean isSample(String contentsId) {
        return contentsId != null && BookDatabase.getInstance().isSampleTitle(contentsId);
    }

    public String getHtmlUrl(OfflineHtmlType type) {
        return getOfflineHtmlUrl(type);
    }

    /** The local page of this type; tablets get the tab layout. */
    public static String getOfflineHtmlUrl(OfflineHtmlType type) {
        String key;
        switch (type) {
            case OFFLINE_SAMPLE_HTML:
                key = "AfterReadingOfflineSampleFile";
                break;
            case REVIEW_HTML:
                key = "AfterReadingReviewFile";
                break;
            // Any other type, the purchase page included, uses the purchase file.
            default:
                key = "AfterReadingOfflinePurchaseFile";
                break;
        }
        if (DeviceUtil.isTablet()) {
            // Replaces every "File" in the key, e.g. AfterReadingReviewFile becomes
            // AfterReadingReviewTabFile.
            key = key.replace("File", "TabFile");
        }
        return resources.getString("baseLocalURL").trim() + resources.getString(key).trim();
    }
}
