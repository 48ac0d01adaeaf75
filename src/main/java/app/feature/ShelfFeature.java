/*
 * Jumps by either form of bookmark, the library's BookMark or the app's BookmarkModel; neither
 * call returns a result.
 */
package app.feature;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.telbevo.reader.model.BookmarkModel;

/**
 * A viewer's access to jumping to a bookmark or page, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface ShelfFeature extends app.features.ContentsInfo {
    boolean isEnable();
    void bookMarkJump(BookMark mark);
    void bookMarkModelJump(BookmarkModel bookMark);
}
