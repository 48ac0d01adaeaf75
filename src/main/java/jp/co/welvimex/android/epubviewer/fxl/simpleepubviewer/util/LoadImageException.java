package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

/**
 * Exception for image decode failures; decodeStream throws it without declaring it, and the image
 * loader's retries catch it by type, so it is unchecked.
 */
public class LoadImageException extends RuntimeException {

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
