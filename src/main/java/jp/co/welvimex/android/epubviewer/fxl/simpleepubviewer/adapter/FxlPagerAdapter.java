/*
 * Source of a fixed-layout book's page lists and image streams. ReversiblePager wraps one,
 * reordering both lists for the page strip and passing close and getInputStream through unchanged.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.adapter;

import java.io.InputStream;
import java.util.List;

import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.ImageInfo;
import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.Page;

/**
 * The pages of a fixed-layout book and the streams of their images, as the pager shows them.
 */
public interface FxlPagerAdapter {

    void close();

    /** @return one page per image, in reading order */
    List<Page> getSinglePageList();

    /** @return the pages as facing pairs */
    List<Page> getSpreadPageList();

    /** @return the image's stream, or null when it cannot be read */
    InputStream getInputStream(ImageInfo imageInfo);
}
