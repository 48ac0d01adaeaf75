/*
 * A vertical LinearLayout that builds its one child by calling the subclass's
 * createRefreshableView from its constructor, then adds that child filling the whole layout. The
 * refreshing, pull-enabled and scroll-lock values are plain flags: setting one changes only what
 * its getter returns in this class.
 */
package jp.telbevo.reader.shelf.pulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Wrapper layout around one refreshable view, which the subclass builds in
 * createRefreshableView. It keeps the pull-to-refresh switches that the shelf sets; the shelf
 * itself refreshes through its swipe-refresh layouts.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    private T mRefreshableView;

    /**
     * Starts true, as does mDisableScrollingWhileRefreshing; mRefreshing starts false.
     */
    private boolean mPullToRefreshEnabled = true;

    private boolean mDisableScrollingWhileRefreshing = true;

    private boolean mRefreshing = false;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        // This runs during construction, before the subclass's field initialisers have run, so an
        // implementation may rely only on its parameters.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Returns the same view as getRefreshableView.
     */
    public final T getAdapterView() {
        return mRefreshableView;
    }

    public final boolean isPullToRefreshEnabled() {
        return mPullToRefreshEnabled;
    }

    public final void setPullToRefreshEnabled(boolean enable) {
        mPullToRefreshEnabled = enable;
    }

    public final boolean isDisableScrollingWhileRefreshing() {
        return mDisableScrollingWhileRefreshing;
    }

    public final void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Only sets the flag; onRefreshComplete clears it.
     */
    public final void setRefreshing() {
        mRefreshing = true;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
    }
}
