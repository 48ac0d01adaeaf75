/*
 * Narrows PullToRefreshBase to list-like views. It passes the adapter, first-visible-position and
 * selection calls straight to the wrapped view, so callers can treat the wrapper as the list
 * itself.
 */
package jp.telbevo.reader.shelf.pulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import jp.telbevo.reader.shelf.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh wrapper around a list or grid: the wrapped view's empty view and scroll
 * position are reached through it.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hands the empty view to the wrapped view's own setEmptyView.
     */
    public final void setEmptyView(View emptyView) {
        T view = getRefreshableView();
        // The accessor path avoids endless recursion with InternalListView, whose own setEmptyView
        // calls back here; any other view takes the plain call.
        if (view instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) view).setEmptyViewInternal(emptyView);
        } else {
            view.setEmptyView(emptyView);
        }
    }

    public ListAdapter getAdapter() {
        return getRefreshableView().getAdapter();
    }

    public int getFirstVisiblePosition() {
        return getRefreshableView().getFirstVisiblePosition();
    }

    /**
     * y is the pixel offset of that row's top from the list's top edge, the value
     * getScrollPositionY reports.
     */
    public void setSelectionFromTop(int position, int y) {
        getRefreshableView().setSelectionFromTop(position, y);
    }
}
