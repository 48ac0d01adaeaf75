/*
 * Gives the current position in two forms, the app's BookmarkModel and the library's BookMark, but
 * jumps only by BookmarkModel.
 */
package app.feature;

import jp.co.welrirel.android.xmdf.BookMark;
import jp.telbevo.reader.model.BookmarkModel;

/**
 * A viewer's access to the current position as a bookmark and jumping to one, handed to the common menu by ViewerBaseActivity.deploy.
 */
public interface PrevPageFeature extends app.features.ContentsInfo {
    boolean isEnable();
    BookmarkModel getCurrentPos();
    void jumpToBookmark(BookmarkModel bookMark);
    BookMark getCurrentBookmark();
}
