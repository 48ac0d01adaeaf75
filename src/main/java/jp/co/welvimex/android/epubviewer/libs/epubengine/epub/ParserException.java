/*
 * Checked exception that EpubFile's constructor throws when the container or package is missing or
 * unreadable; other parse failures reach callers wrapped in it as the cause.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * The EPUB's container or package document is missing or cannot be parsed.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String detailMessage) {
        super(detailMessage);
    }

    public ParserException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
