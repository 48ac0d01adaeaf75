package jp.co.welvimex.android.epubviewer.libs.shueishacomic.manager;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Item;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.Page;
import jp.co.welvimex.android.epubviewer.libs.epubengine.epub.PageSpread;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.ComicPagingAdapterListener;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.PortraitSpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.SpreadComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter.VerticalComicPagingAdapter;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.Comic;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.action.FrameAction;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.area.Area;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.model.frame.FrameReference;
import jp.co.welvimex.android.epubviewer.libs.shueishacomic.view.CutView;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;
import jp.co.welvimex.android.epubviewer.libs.viewpager.AbsViewPager;
import jp.co.welvimex.android.epubviewer.libs.viewpager.CanScrollDecider;
import jp.co.welvimex.android.epubviewer.libs.zoomview.ZoomView;

public class Manager implements AbsViewPager.OnPageChangeListener, ComicPagingAdapterListener {
	private static final String LOG_TAG = Manager.class.getSimpleName();

	private Comic mComic;
	private Context mContext;
	private ViewGroup mMainView;
	private AbsViewPager mHorizontalPager;
	private AbsViewPager mVerticalPager;
	private AbsViewPager mCurrentPager;
	private View mProgress;
	private Handler mHandler = new Handler();
	private ComicPagingAdapter mAdapter;
	private ComicPagingAdapter mPortraitStdAdapter;
	private ComicPagingAdapter mPortraitZoomAdapter;
	private ComicPagingAdapter mLandscapeStdAdapter;
	private ComicPagingAdapter mLandscapeZoomAdapter;
	private CutView mCutView;

	private ActivityLibs.ViewState mViewState;

	public Manager(Context context) {
		this.mContext = context;

		// create the viewpagers for vertical and horizontal paging
		CanScrollDecider decider = ActivityLibs.createScrollDecider();
		this.mHorizontalPager = ActivityLibs.createHorizontalViewPager(
				getContext(), this, decider);

		this.mVerticalPager = ActivityLibs.createVerticalViewPager(
				getContext(), this, decider);

		this.setCutView(new CutView(getContext()));
		getCutView().setListener(this);
	}

	@Override
	public void comicPagingViewDidDoubleTapped(float x, float y, PagePosition pos) {
		// Tap coordinates arrive negated; flipping the sign gives the position that Area.isInArea
		// expects.
		float absX = x * -1;
        float absY = y * -1;

		final Comic comic = getComic();

		switch (getViewState()) {
			case PORTRAIT_STANDARD:
				// get the current single page
				final Page firstPage = getComic().getEpub().getSinglePages()
						.get(getHorizontalPager().getCurrentPage());

				// some single pages have no areas
				// they are showing spread pages nevertheless
				// we have to detect them in a different way
				final boolean useSpreadDetect = !getComic().getPage(getHorizontalPager().getCurrentPage()).hasAreas();

				// the single had areas, so we found our page!
				if (!useSpreadDetect) {
					int pageNum = getComic().getEpub().getSingleIndex(firstPage);

					// If no area contains the tap, the method falls through to break and the view
					// state is unchanged.
					for (Area a : comic.getPage(pageNum).getAreas()) {
						if (a.isInArea(absX, absY)) {
							LogUtil.v(LOG_TAG, "area found:" + a);

							// This cast assumes every area on a page with areas carries a
							// FrameAction; any other action type throws ClassCastException.
							FrameReference frameRef = ((FrameAction) a.getAction()).reference;

							// switch the view
							this.setViewState(ActivityLibs.ViewState.PORTRAIT_CUT, pageNum, null, frameRef);
							return;
						}
					}
				}
				// this single had no areas, switch to page zoom
				else {
					int pageNum = getComic().getEpub().getSpreadIndex(firstPage);
					AbsViewPager.SnapPosition position = null;
					// A LEFT page snaps to the end of its spread and a RIGHT or NONE page to the
					// start; any other value leaves the position null.
					if (firstPage.getSingleItem().getPageSpread() == PageSpread.LEFT) {
						position = AbsViewPager.SnapPosition.END;
					} else if (firstPage.getSingleItem().getPageSpread() == PageSpread.RIGHT) {
						position = AbsViewPager.SnapPosition.START;
					} else if (firstPage.getSingleItem().getPageSpread() == PageSpread.NONE) {
						position = AbsViewPager.SnapPosition.START;
					}
					this.setViewState(ActivityLibs.ViewState.PORTRAIT_ZOOM, pageNum, position, null);
				}

				break;
			case LANDSCAPE_ZOOM:
				// get the current single page
				Page vertFirst = getComic().getEpub().getSinglePages()
						.get(getVerticalPager().getCurrentPage());
				int pageNum = getComic().getEpub().getSpreadIndex(
						vertFirst);

				this.setViewState(ActivityLibs.ViewState.LANDSCAPE_STANDARD, pageNum, AbsViewPager.SnapPosition.START, null);
				break;
			case LANDSCAPE_STANDARD:
				// zoom into the tapped side of the spread
				Page spread = getComic().getEpub().getSpreadPages().get(getHorizontalPager().getCurrentPage());
				int idx;
				// Any position other than LEFT, null included, zooms into the right-priority item.
				if (pos == PagePosition.LEFT) {
					idx = getComic().getEpub().getSingleIndex(spread.getItemPriorityToLeft());
				} else {
					idx = getComic().getEpub().getSingleIndex(spread.getItemPriorityToRight());
				}
				this.setViewState(ActivityLibs.ViewState.LANDSCAPE_ZOOM, idx, AbsViewPager.SnapPosition.START, null);
				break;
			case PORTRAIT_ZOOM:
				// go back to the single page on the visible side of the spread
				Page single = getComic().getEpub().getSpreadPages().get(getHorizontalPager().getCurrentPage());
				int singleNum;
				// An END snap in portrait zoom means the left half is showing, so the
				// left-priority item is the single page to return to.
				if (getHorizontalPager().getPositionInPage() == AbsViewPager.SnapPosition.END) {
					singleNum = getComic().getEpub().getSingleIndex(single.getItemPriorityToLeft());
				} else {
					singleNum = getComic().getEpub().getSingleIndex(single.getItemPriorityToRight());
				}
				this.setViewState(ActivityLibs.ViewState.PORTRAIT_STANDARD, singleNum, AbsViewPager.SnapPosition.START, null);
				break;
			case PORTRAIT_CUT:
				this.setViewState(ActivityLibs.ViewState.PORTRAIT_STANDARD, getCutView().getPage().getPageNum(), AbsViewPager.SnapPosition.START, null);
				break;
			default:
				throw new IllegalStateException("Unknown ViewState " + getViewState());
		}
	}
	
	@Override
	public void comicPagingViewNeedsMoveToNext() {
		loadNextPage();
	}

	public ComicPagingAdapter getAdapter() {
		return mAdapter;
	}

	public Comic getComic() {
		return mComic;
	}

	public Context getContext() {
		return mContext;
	}
	
	/**
	 * @return The current page index of the cut view or the current pager, 0
	 *         if there is no pager.
	 */
	public int getCurrentPage() {
		// In the cut view the page number comes from the cut view, not from a pager.
		if (getViewState() == ActivityLibs.ViewState.PORTRAIT_CUT) {
			return getCutView().getPage().getPageNum();
		}

		if (getCurrentPager() != null) {
			return getCurrentPager().getCurrentPage();
		}

		return 0;
	}

	/**
	 * This declares the current showing page in a single view. If the actual
	 * view is a spread view it declares the next reachable page or the page
	 * where the user defines the center to read as a single page.
	 * 
	 * @return The currently or next visited single page index.
	 */
	public int getCurrentPageAsSingle() {
		switch (getViewState()) {
			case PORTRAIT_STANDARD:
				return getCurrentPage();
			case PORTRAIT_ZOOM:
				int single = Manager.this.getCurrentPage();
				// return the first reachable item of the spread
				// to set the user on the first item of the spread by switching
				// the the view
				if (getHorizontalPager().getPositionInPage() == AbsViewPager.SnapPosition.END) {
					return getComic().getEpub().getSingleIndex(
							getComic().getEpub().getSpreadPages()
									.get(single), PageSpread.LEFT);
				} else {
					return getComic().getEpub().getSingleIndex(
							getComic().getEpub().getSpreadPages()
									.get(single), PageSpread.RIGHT);
				}
			case LANDSCAPE_ZOOM:
				return getCurrentPage();
			case LANDSCAPE_STANDARD:
				return getComic().getEpub().getSingleIndexFromSpreadIndex(
						getCurrentPage());
			case PORTRAIT_CUT:
				return getCutView().getPage().getPageNum();
			default:
				throw new IllegalStateException("Invalid ViewState");
		}
	}

	public AbsViewPager getCurrentPager() {
		return mCurrentPager;
	}

	public CutView getCutView() {
		return mCutView;
	}

	public AbsViewPager getHorizontalPager() {
		return mHorizontalPager;
	}

	public ComicPagingAdapter getLandscapeStdAdapter() {
		return mLandscapeStdAdapter;
	}

	public ComicPagingAdapter getLandscapeZoomAdapter() {
		return mLandscapeZoomAdapter;
	}

	/**
	 * The View which holds the currently shown pager or cut view.
	 */
	public ViewGroup getMainView() {
		return mMainView;
	}

	public int getPageCount() {
		// during cut view the number of single pages represents the count
		if (mViewState == ActivityLibs.ViewState.PORTRAIT_CUT) {
			// The cut view has no adapter, so the count comes from the single pages; other states
			// use the current pager's adapter and need startShow() and setViewState() to have run.
			return mComic.getEpub().getSinglePages().size();
		} else {
			return mCurrentPager.getAdapter().getCount();
		}
	}

	public ComicPagingAdapter getPortraitStdAdapter() {
		return mPortraitStdAdapter;
	}

	public ComicPagingAdapter getPortraitZoomAdapter() {
		return mPortraitZoomAdapter;
	}

	public View getProgress() {
		return mProgress;
	}

	public AbsViewPager getVerticalPager() {
		return mVerticalPager;
	}

	public ActivityLibs.ViewState getViewState() {
		return mViewState;
	}

	public void loadNextPage() {
		if (mCurrentPager != null)
			mCurrentPager.goNextPage();
	}

	public void loadPreviousPage() {
		if (mCurrentPager != null)
			mCurrentPager.goPrevPage();
	}

	/**
	 * Adapters and deciders are detached before the fields are cleared, while the pagers are still
	 * reachable; after this the Manager cannot be used again and getMainView() must not be null.
	 */
	public void onDestroy() {
		// detach adapters and deciders so no references are kept alive
		getHorizontalPager().setAdapter(null);
		getVerticalPager().setAdapter(null);
		getHorizontalPager().setCanScrollDecider(null);
		getVerticalPager().setCanScrollDecider(null);

		// set the pagers to null
		setHorizontalPager(null);
		setVerticalPager(null);
		setCurrentPager(null);

		setPortraitStdAdapter(null);
		setPortraitZoomAdapter(null);
		setLandscapeStdAdapter(null);
		setLandscapeZoomAdapter(null);

		setAdapter(null);

		setComic(null);

		setCutView(null);

		// Removing the children lets the pager or cut view that was shown go with the rest.
		getMainView().removeAllViews();
	}

	@Override
	public void onMovePageEvent(final int page) {
		getCurrentPager().setCurrentPage(page);
	}

	@Override
	public void onMovePageOrSnapToNextEvent() {
		// Portrait zoom pages across halves of a spread, so stepping snaps to the centre of the
		// next or previous position instead of its edge.
		if (getViewState() == ActivityLibs.ViewState.PORTRAIT_ZOOM) {
			getCurrentPager().tryMovePageOrSnapToCenterOfNext();
		} else {
			getCurrentPager().tryMovePageOrSnapToNext();
		}
	}

	@Override
	public void onMovePageOrSnapToPrevEvent() {
		if (getViewState() == ActivityLibs.ViewState.PORTRAIT_ZOOM) {
			getCurrentPager().tryMovePageOrSnapToCenterOfPrev();
		} else {
			getCurrentPager().tryMovePageOrSnapToPrev();
		}
	}

	@Override
	public void onPageLoadingStateChanged(int pageLoadingState) {
		// not need to implement here
	}

	@Override
	public void onPageSelected(int arg0) {
		// not need to implement here
	}

	@Override
	public void onScrollChanged(View v, int l, int t, int oldl, int oldt) {
		// This assumes every scrolled view is a ZoomView. The old offsets become the left and top
		// margins and the remainder of the width and height the right and bottom margins; for
		// example, width 1000, l=100 and oldl=300 give a right margin of 600.
		ZoomView zv = (ZoomView) v;
		zv.setLeftMargin(oldl);
		zv.setRightMargin(v.getWidth() - l - oldl);
		zv.setTopMargin(oldt);
		zv.setBottomMargin(v.getHeight() - t - oldt);
	}

	@Override
	public void onScrollStarted() {
		// not need to implement here
	}

	@Override
	public void onSnapPageEvent(final AbsViewPager.SnapPosition snap) {
		getCurrentPager().snapToPosition(snap);
	}

	/**
	 * Restores the currently visited State on a given Page number.
	 * 
	 * @param cfgOrientation
	 *            The current orientation
	 * @param pageNum
	 *            The current visiting page number
	 */
	public void restoreState(Configuration cfgOrientation, int pageNum) {
		if (cfgOrientation.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Generally switch to landscape standard
			ActivityLibs.ViewState state;
			// A zoomed or cut portrait view maps to the zoomed landscape view, which pages through
			// single pages, so pageNum stays a single index; only the standard case is converted
			// to a spread index.
			if ((mViewState == ActivityLibs.ViewState.PORTRAIT_ZOOM)
					|| (mViewState == ActivityLibs.ViewState.PORTRAIT_CUT)) {
				// Special behaviour when state is ZOOM_PORTRAIT or CUT_PORTRAIT
				state = ActivityLibs.ViewState.LANDSCAPE_ZOOM;
			} else {
				state = ActivityLibs.ViewState.LANDSCAPE_STANDARD;
				pageNum = mComic.getEpub().getSpreadIndexFromSingleIndex(
						pageNum);
			}

			setViewState(state, pageNum, null, null);
		} else {
			// This branch relies on mViewState still holding the landscape state, so restoreState
			// must run before anything else changes the state.
			if (mViewState == ActivityLibs.ViewState.LANDSCAPE_ZOOM) {

				// coming from landscape zoom:
				// if the page has frames, switch to the first one
				FrameReference firstFrame = mComic.getPage(pageNum)
						.getFirstFrameReference();
				ActivityLibs.ViewState nextViewState = null;

				// A non-null first frame means the page has frames, so it opens in the cut view
				// and the zoom fallback below is skipped.
				if (firstFrame != null) {
					nextViewState = ActivityLibs.ViewState.PORTRAIT_CUT;
					setViewState(nextViewState, pageNum, null, firstFrame);
				}

				// else select the PORTRAIT_ZOOM view
				if (nextViewState == null) {
					nextViewState = ActivityLibs.ViewState.PORTRAIT_ZOOM;

					// when we had a double page ahead we have to scroll to the
					// correct side of the double page
					AbsViewPager.SnapPosition pos = null;
					Page p = mComic.getEpub().getSinglePages().get(pageNum);

					PageSpread ps = p.getSingleItem().getPageSpread();

					// Which half of a spread a page lies on depends on reading direction: a left
					// page in a right-to-left comic, or a right page in a left-to-right one, is
					// the second page reached, so the pager snaps to the end.
					if (((mComic.isRTL()) && (ps == PageSpread.LEFT))
							|| ((!mComic.isRTL()) && (ps == PageSpread.RIGHT))) {
						pos = AbsViewPager.SnapPosition.END;
					} else {
						pos = AbsViewPager.SnapPosition.START;
					}

					setViewState(
							nextViewState,
							mComic.getEpub()
									.getSpreadIndexFromSingleIndex(pageNum),
							pos, null);
				}

			} else {
				// In general, we switch to PORTRAIT_STANDARD
				// we also handle cutviews here as there is no orientation change
				setViewState(ActivityLibs.ViewState.PORTRAIT_STANDARD, pageNum, null, null);
			}
		}
	}

	public void setAdapter(ComicPagingAdapter adapter) {
		this.mAdapter = adapter;
	}

	public void setComic(Comic comic) {
		this.mComic = comic;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setCurrentPage(int page) {
		if (mViewState == ActivityLibs.ViewState.PORTRAIT_CUT) {
			mCutView.setPageNum(page);
		}else if (getCurrentPager() != null) {
			// The snap is reset to START so a jump never opens partway through a spread.
			getCurrentPager().setLastSnapPosition(AbsViewPager.SnapPosition.START);
			getCurrentPager().setCurrentPage(page, false);
		}
	}

	public void setCurrentPage(Item item) {
		// The item is first resolved to its single page, then converted to the index type that the
		// current view state pages by.
		Page p = getComic().getEpub().getSinglePages().get(
				getComic().getEpub().getSingleIndex(item));
		switch (getViewState()) {
			case PORTRAIT_STANDARD:
				setCurrentPage(getComic().getEpub().getSingleIndex(p));
				break;
			case PORTRAIT_ZOOM:
			// Both of these states page by spread, so they take a spread index.
			case LANDSCAPE_STANDARD:
				setCurrentPage(getComic().getEpub().getSpreadIndex(p));
				break;
			case LANDSCAPE_ZOOM:
				setCurrentPage(getComic().getEpub().getSingleIndex(p));
				break;
			case PORTRAIT_CUT:
				getCutView().setPageNum(getComic().getEpub().getSingleIndex(p));
				break;
			default:
				throw new IllegalStateException("Invalid ViewState");
		}
	}

	public void setCurrentPager(AbsViewPager currentPager) {
		this.mCurrentPager = currentPager;
	}

	public void setCutView(CutView cutView) {
		this.mCutView = cutView;
	}

	public void setHorizontalPager(AbsViewPager horizontalPager) {
		this.mHorizontalPager = horizontalPager;
	}

	public void setLandscapeStdAdapter(ComicPagingAdapter landscapeStdAdapter) {
		this.mLandscapeStdAdapter = landscapeStdAdapter;
	}

	public void setLandscapeZoomAdapter(ComicPagingAdapter landscapeZoomAdapter) {
		this.mLandscapeZoomAdapter = landscapeZoomAdapter;
	}

	/**
	 * The View which holds the currently shown pager or cut view.
	 */
	public void setMainView(ViewGroup mainView) {
		this.mMainView = mainView;
	}

	public void setPortraitStdAdapter(ComicPagingAdapter portraitStdAdapter) {
		this.mPortraitStdAdapter = portraitStdAdapter;
	}

	public void setPortraitZoomAdapter(ComicPagingAdapter portraitZoomAdapter) {
		this.mPortraitZoomAdapter = portraitZoomAdapter;
	}

	public void setProgress(View progress) {
		this.mProgress = progress;
	}

	public void setVerticalPager(AbsViewPager verticalPager) {
		this.mVerticalPager = verticalPager;
	}

	/**
	 * The main method to set a new view state. This controls all settings to
	 * show and display the given state. It sets all depending variables.
	 * 
	 * @param state
	 *            The new ViewState to show
	 * @param pageNum
	 *            The page to show on/in the new state
	 * @param snap
	 *            Optional parameter to define the snap position for the view
	 *            pagers
	 * @param frame
	 *            Used if the new state is PORTRAIT_CUT. To set the correct cut
	 *            start frame for the view.
	 */
	public void setViewState(ActivityLibs.ViewState state, int pageNum, AbsViewPager.SnapPosition snap, FrameReference frame) {
		// The progress view is shown before any adapter swap; nothing in this method hides it
		// again.
		ActivityLibs.showProgress(getProgress(), mHandler);

		// inits
		switch (state) {
			case PORTRAIT_STANDARD:
				mAdapter = getPortraitStdAdapter();
				break;
			case LANDSCAPE_ZOOM:
				mAdapter = getLandscapeZoomAdapter();
				break;
			case LANDSCAPE_STANDARD:
				mAdapter = getLandscapeStdAdapter();
				break;
			case PORTRAIT_ZOOM:
				mAdapter = getPortraitZoomAdapter();
				break;
			case PORTRAIT_CUT:
				getCutView().setEpub(getComic().getEpub());
				// A frame takes precedence over pageNum, which is ignored when a frame is given.
				if (frame == null) {
					getCutView().setPageNum(pageNum);
				} else {
					getCutView().setFrame(frame);
				}
				break;
			default:
				throw new IllegalArgumentException("Unknown ViewState" + " " + state);
		}

		// Only LANDSCAPE_ZOOM pages vertically; the unused pager's adapter is cleared first so
		// just one pager ever holds an adapter and only one is placed in the main view.
		if (state == ActivityLibs.ViewState.LANDSCAPE_ZOOM) {
			getHorizontalPager().setAdapter(null);
			getVerticalPager().setAdapter(mAdapter);
			getVerticalPager().setLastSnapPosition(snap);
			getVerticalPager().setCurrentPage(pageNum, false);
			ActivityLibs.setMainView(mMainView, getVerticalPager(), null);
			setCurrentPager(getVerticalPager());
		} else if (state == ActivityLibs.ViewState.PORTRAIT_CUT) {
			getHorizontalPager().setAdapter(null);
			getVerticalPager().setAdapter(null);
			ActivityLibs.setMainView(mMainView, getCutView(), null);
		} else {
			getVerticalPager().setAdapter(null);
			getHorizontalPager().setAdapter(mAdapter);
			getHorizontalPager().setLastSnapPosition(snap);
			getHorizontalPager().setCurrentPage(pageNum, false);
			ActivityLibs.setMainView(mMainView, getHorizontalPager(), null);
			setCurrentPager(getHorizontalPager());
		}

		// set the state
		setViewState(state);
	}

	public void setViewState(ActivityLibs.ViewState viewState) {
		this.mViewState = viewState;
	}

	@Override
	public void showOptionMenu() {
		// not need to implement here
	}

	/**
	 * Creates the paging adapters for the current comic.
	 */
	public void startShow() {
		// create the adapters
		mPortraitStdAdapter = new ComicPagingAdapter(mProgress, getComic(),
				getContext());
		mPortraitZoomAdapter = new PortraitSpreadComicPagingAdapter(mProgress,
				getComic(), getContext());
		mLandscapeStdAdapter = new SpreadComicPagingAdapter(mProgress,
				getComic(), getContext());
		mLandscapeZoomAdapter = new VerticalComicPagingAdapter(mProgress,
				getComic(), getContext());

		// set this manager to be the listener
		mPortraitStdAdapter.setListener(this);
		mPortraitZoomAdapter.setListener(this);
		mLandscapeStdAdapter.setListener(this);
		mLandscapeZoomAdapter.setListener(this);

		mPortraitStdAdapter.setZoomViewPadding(20);
		mPortraitZoomAdapter.setZoomViewPadding(20);
		mLandscapeStdAdapter.setZoomViewPadding(20);
		mLandscapeZoomAdapter.setZoomViewPadding(20);
	}
}
