/*
 * Callbacks the paging adapters use to report taps, page-move and snap requests, and the number of
 * pages still loading; PagePosition tells which half of a spread was double-tapped, NONE for
 * single-page views.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager;

public interface ComicPagingAdapterListener
{
    public void comicPagingViewNeedsMoveToNext();
    public void comicPagingViewDidDoubleTapped(float x, float y, PagePosition pagePosition);
    public void onPageLoadingStateChanged(int loadingCount);
    public void showOptionMenu();

	public void onMovePageEvent(int count);
	public void onMovePageOrSnapToPrevEvent();
	public void onMovePageOrSnapToNextEvent();
	public void onSnapPageEvent(AbsViewPager.SnapPosition snapPosition);

	public enum PagePosition
	{
        LEFT, RIGHT, NONE
	}
}
