/*
 * Page turn listener that accepts every page change, does nothing on render or cancel, and reports
 * portrait mode.
 */
package jp.co.welrirel.android.xmdf;

import app.pagecurl.PageMoveEvent;
import app.pagecurl.PageTurnListener;

public class PageChangeListener implements PageTurnListener {

	@Override
	public boolean pageChange(PageMoveEvent event) {
		return true;
	}

	@Override
	public void render() {

	}

	@Override
	public void cancel() {

	}

	/**
	 * 画面左右モードを取得する。
	 * @return 画面左右モード
	 */
	public boolean isLandscape() {
		return false;
	}

}
