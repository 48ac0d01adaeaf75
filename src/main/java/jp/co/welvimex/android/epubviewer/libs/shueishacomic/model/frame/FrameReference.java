/*
 * Addresses a frame by page and frame number, copying only the numbers from a Page and Frame. Both
 * constructors start in NUMBER mode, which the parser may switch to FIRST or LAST.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame;

import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.page.Page;

public class FrameReference {
	public int pageNum;
	public int frameNum;
	public SearchMode searchMode;

	public FrameReference(int pageNum, int frameNum) {
		this.pageNum = pageNum;
		this.frameNum = frameNum;
		this.searchMode = SearchMode.NUMBER;
	}

	public FrameReference(Page parent, Frame frame) {
		setPage(parent);
		setFrame(frame);
		this.searchMode = SearchMode.NUMBER;
	}

	public void setFrame(Frame frame) {
		this.frameNum = frame.getFrameNum();
	}

	public void setPage(Page page) {
		this.pageNum = page.getPageNum();
	}

}
