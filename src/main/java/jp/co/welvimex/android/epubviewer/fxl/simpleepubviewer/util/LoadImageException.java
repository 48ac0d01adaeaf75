package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

/**
 * Checked exception for image decode failures; decodeStream throws it without declaring it, so
 * callers only see it if they catch Throwable or this type.
 */
public class LoadImageException extends Exception {

    private static final long serialVersionUID = 1501259605117394397L;

    public LoadImageException() {
        super();
    }

    public LoadImageException(String detailMessage) {
        super(detailMessage);
    }

    public LoadImageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
