/*
 * Holds one manifest entry whose id, resolved href, media type and properties are fixed at
 * construction; EpubFile, in the same package, sets the fallback and page side afterwards, once
 * the whole manifest and the spine have been read.
 */
package jp.co.welvimex.android.epubviewer.libs.epubengine.epub;

/**
 * One manifest item of the package document. The href is the file's full path in the archive.
 */
public class Item {
    private final String mId;
    private final String mHref;
    private final String mMediaType;
    private final String mProperties;
    Item mFallback;
    PageSpread mPageSpread = PageSpread.NONE;

    Item(String id, String href, String mediaType, String properties) {
        mId = id;
        mHref = href;
        mMediaType = mediaType;
        mProperties = properties;
    }

    public String getId() {
        return mId;
    }

    public String getHref() {
        return mHref;
    }

    public String getMediaType() {
        return mMediaType;
    }

    /** @return the item named by the manifest's fallback attribute, or null */
    public Item getFallback() {
        return mFallback;
    }

    /** @return the side the spine places the page on (page-spread-left/right), else NONE */
    public PageSpread getPageSpread() {
        return mPageSpread;
    }

    public boolean isXhtml() {
        // An exact, case-sensitive match of the media type.
        return "application/xhtml+xml".equals(mMediaType);
    }

    public boolean isImage() {
        return mMediaType != null && mMediaType.startsWith("image/");
    }

    boolean hasProperty(String property) {
        // Matches whole space-separated tokens: properties "nav scripted" has nav, while "navx"
        // does not.
        return mProperties != null && (" " + mProperties + " ").contains(" " + property + " ");
    }

    @Override
    public String toString() {
        return mId + ":" + mHref;
    }
}
