/*
 * A checked exception with no message or cause; its type alone carries the meaning.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.exception;

/**
 * A viewer setting the fixed-layout viewer cannot apply (an unknown page-turn effect).
 */
public class BookshelfMenuException extends Exception {
    public BookshelfMenuException() {
    }
}
