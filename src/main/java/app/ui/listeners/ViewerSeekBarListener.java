/*
 * Connects the page seek bar to the viewer. While the bar moves, it updates the page label, the
 * tooltip popup and the bookmark marks. When a drag starts, it records the reading position for
 * the back/forward button; when the drag ends, it jumps the pager and updates the back/forward
 * pair. In vertical direction the bar runs reversed, so progress p stands for page max − p.
 */
package app.ui.listeners;

import app.storage.ReaderDatabase;

import android.content.res.Configuration;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import app.display.Logger2;

import app.afterreading.ContentsType;
import app.afterreading.ViewerBook;

import app.model.Orientation;

import app.error.BookmarkException;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.PopupMenuLayout;
import jp.telbevo.reader.model.BookmarkModel;

/**
 * Page seek bar listener of the viewer.
 */
public final class ViewerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Controller whose fields this listener reads and writes directly; ViewerMenuListener changes
	 * the same position slots.
	 */
	public final ViewerController viewer;

	public ViewerSeekBarListener(ViewerController viewer) {
		this.viewer = viewer;
	}

	/**
	 * Handles both user drags and programmatic changes while forceUpdatePageText is set; the
	 * tooltip popup appears only for user drags. Example: vertical direction, max 200, progress 50
	 * gives index 150.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		Logger2.trace();
		boolean enable = fromUser;
		if (viewer.forceUpdatePageText) {
			enable = true;
		}
		if (viewer.pageTip != null && enable) {
			int index = progress;
			if (viewer.pager.getDirection() ==  Orientation.VERTICAL) {
				index = viewer.bottomBar.getPageBar().getMax() - progress;
			}
			String pageNum = this.viewer.buildPageLabel(index, viewer.bottomBar.getPageBar().getMax(), true);
			if (fromUser) {
				PopupMenuLayout pageTip = viewer.pageTip;
				pageTip.textView.setText(pageNum);
				PopupWindow popup = pageTip.popupWindow;
				if (!popup.isShowing()) {
					popup.showAtLocation(pageTip, 17, 0, 0);
				} else {
					popup.update();
				}
			}
			viewer.bottomBar.setPageText(pageNum, false);
			// Bookmarks are reloaded on every change. A BookmarkException is logged and leaves
			// maker null, which skips the mark update; marks are redrawn only while
			// forceUpdatePageText is set.
			ArrayList maker = null;
			try {
				ReaderDatabase instance = ReaderDatabase.getInstance();
				String titleInfoID = this.viewer.content.getTitleID();
				String volNo = this.viewer.content.getVolNo();
				ViewerBook contents = this.viewer.content;
				maker = instance.getBookmarksForViewer(titleInfoID, volNo, contents);
			} catch (BookmarkException e) {
				Logger2.logException(e);
			}
			if (enable && viewer.forceUpdatePageText) {
				if (maker != null) {
					viewer.bottomBar.updateBookmarks(maker, viewer.wrapBookmarks(maker));
				}
			}
		}
	}

	/**
	 * Before the drag, the current position is saved with the same bookkeeping as the menu
	 * buttons, so onStopTrackingTouch can compare the landing spot against it.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		viewer.hideOptionMenu();
		Logger2.trace();
		int index = seekBar.getProgress();
		if (viewer.pager.getDirection() ==  Orientation.VERTICAL) {
			index = seekBar.getMax() - index;
		}
		if (viewer.content.getContentsType() ==
				ContentsType.CONTENTS_TYPE_ANDROID_XMDF
				|| viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
				|| viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
				) {
			if (viewer.bookmarkState != 0) {
				viewer.pendingBookmark = viewer.savedBookmark;
				viewer.targetBookmark = viewer.currentBookmark;
			}
			viewer.savedBookmark = viewer.bookmarkNavigator.getCurrentBookmark();
		} else if (viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL
				|| viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE
				) {
			if (viewer.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (viewer.bookmarkState != 0) {
					viewer.pendingModel = viewer.currentModel;
					viewer.targetModel = viewer.lastModel;
				}
				viewer.currentModel = viewer.bookmarkNavigator.getCurrentPos();
			} else {
				if (viewer.bookmarkState != 0) {
					viewer.pendingModel = viewer.currentModel;
					viewer.targetModel = viewer.lastModel;
				}
				viewer.currentModel = viewer.bookmarkNavigator.getCurrentPos();
			}
		} else {
			if (viewer.bookmarkState != 0) {
				viewer.pendingModel = viewer.currentModel;
				viewer.targetModel = viewer.lastModel;
			}
			viewer.currentModel = viewer.bookmarkNavigator.getCurrentPos();
		}
		String pageNum = viewer.buildPageLabel(index, seekBar.getMax(), true);
		viewer.bottomBar.setPageText(pageNum, false);
	}

	/**
	 * Jumps only when the pager is enabled, then compares the landing spot with the position saved
	 * at drag start. Landing on the same spot swaps the pending state back if a pair existed.
	 * Landing elsewhere makes the new spot pending.
	 */
	@Override
	public final void onStopTrackingTouch(SeekBar sb) {
		Logger2.trace();
		if (ViewerController.isNavigatorEnabled(viewer.pager)) {
			int index = sb.getProgress();
			int page = index;
			if (viewer.pager.getDirection() ==  Orientation.VERTICAL) {
				page = sb.getMax() - index;
			}
			viewer.pager.jumpPage(page);
			viewer.dismissTooltip();
			String pageNum = viewer.buildPageLabel(viewer.pager.getCurrentPage(), viewer.pager.getContentsMax(), false);
			viewer.bottomBar.setPageText(pageNum, false);

			if (viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_XMDF
					|| viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF
					|| viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW
					) {
                // Same offset and same flow ID count as no move; for example, a drag that starts
                // and ends at offset 40 in the same flow keeps the old pair.
                if (viewer.savedBookmark.getOffset() == viewer.bookmarkNavigator.getCurrentBookmark().getOffset()
                        && viewer.savedBookmark.getFlowID() == viewer.bookmarkNavigator.getCurrentBookmark().getFlowID()) {
                    if (viewer.bookmarkState != 0)
                        viewer.swapPendingState();
                } else {
                    viewer.setPendingBookmark(viewer.bookmarkNavigator.getCurrentBookmark());
                }
			} else if (viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_FXL
					|| viewer.content.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_PAGE
					) {
				if (viewer.currentModel.getPageNo() == viewer.pager.getCurrentPage()) {
					if (viewer.bookmarkState != 0) {
						viewer.swapPendingState();
					}
				} else {
					BookmarkModel bookmark2 = viewer.bookmarkNavigator.getCurrentPos();
					viewer.setPendingModel(bookmark2);
				}
			} else {
				// For the remaining content types, the new position is made pending even when the
				// page did not change, after any swap.
				if (viewer.currentModel.getPageNo() == viewer.pager.getCurrentPage() && viewer.bookmarkState != 0) {
					viewer.swapPendingState();
				}
				BookmarkModel bookmark2 = viewer.bookmarkNavigator.getCurrentPos();
				viewer.setPendingModel(bookmark2);
			}
		}
	}
}
