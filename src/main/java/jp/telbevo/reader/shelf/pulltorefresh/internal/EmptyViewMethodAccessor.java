/*
 * Lets PullToRefreshAdapterViewBase set the wrapped view's empty view without calling back into
 * the wrapper, which would recurse.
 */
package jp.telbevo.reader.shelf.pulltorefresh.internal;

import android.view.View;

/**
 * Implemented by the wrapped list and grid views: setEmptyViewInternal reaches the view's own
 * setEmptyView, past the override that hands empty views to the wrapper.
 */
public interface EmptyViewMethodAccessor {

    void setEmptyViewInternal(View emptyView);
}
