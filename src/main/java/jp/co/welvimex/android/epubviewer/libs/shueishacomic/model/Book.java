/*
 * Holds the parsed EPUB that a concrete book wraps, and takes its right-to-left reading direction
 * straight from that EPUB.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;

public abstract class Book {

    protected final EpubFile mEpub;

    public Book(EpubFile epub) {
        mEpub = epub;
    }

    public EpubFile getEpub() {
        return mEpub;
    }

    public boolean isRTL() {
        return mEpub.isRTL();
    }
}
