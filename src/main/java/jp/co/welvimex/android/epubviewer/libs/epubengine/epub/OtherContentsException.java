/*
 * Checked exception that reports other contents could not be loaded; Page's constructors throw it
 * for a null single item, or when both spread items are null.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * "その他のコンテンツを読み込めなかったことを知らせる" 時に利用する例外クラスです。
 */
public class OtherContentsException extends Exception {

    private static final long serialVersionUID = -2375275544511939611L;

    /**
     * コンストラクタ。
     */
    public OtherContentsException() {
        super();
    }

    /**
     * コンストラクタ。
     * @param detailMessage
     */
    public OtherContentsException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * コンストラクタ。
     * @param detailMessage
     * @param throwable
     */
    public OtherContentsException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
