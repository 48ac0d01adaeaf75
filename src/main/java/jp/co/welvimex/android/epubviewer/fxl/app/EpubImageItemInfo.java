/*
 * Holds one spine item and works out its page-image path the first time a stream is requested,
 * storing it in the inherited filepath.
 */
package jp.co.welvimex.android.epubviewer.fxl.app;

import jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util.ImageInfo;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.EpubFile;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;

class EpubImageItemInfo extends ImageInfo {

    private final Item mSpineItem;

    public EpubImageItemInfo(Item spineItem) {
        mSpineItem = spineItem;
    }

    public void parseImagePathIfNeeded(EpubFile epub) {
        // Synchronized so that concurrent requests parse the XHTML only once. Once filepath is
        // set, it is never recomputed.
        synchronized (this) {
            if (filepath == null) {
                filepath = FxlEpubImagePath.getImagePath(epub, mSpineItem);
            }
        }
    }

}
