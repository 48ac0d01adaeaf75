/*
 * Wraps a shelf grid in a pull-to-refresh container. createRefreshableView builds the inner
 * InternalGridView, and the public methods forward grid calls to it by casting getRefreshableView
 * back to that type. An empty view set on the inner grid is routed to the wrapper, while
 * setEmptyViewInternal reaches the grid's own handling. setVisibilityExtended ties visibility to
 * column count and focus.
 */
package jp.telbevo.reader.shelf.pulltorefresh.lib;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import jp.telbevo.reader.R;
import jp.telbevo.reader.shelf.BookEditGridView;
import jp.telbevo.reader.shelf.ShelfThumbnailViewAdapter;
import jp.telbevo.reader.shelf.pulltorefresh.internal.EmptyViewMethodAccessor;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {
    /**
     * This is the type built in createRefreshableView, and every cast in the forwarding methods
     * below expects it.
     */
    public class InternalGridView extends BookEditGridView implements EmptyViewMethodAccessor {

        public InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Sends the call to the wrapper, so setting an empty view directly on the grid goes
            // through the wrapper's handling rather than the grid's.
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Reaches GridView's own setEmptyView, which the override above no longer does.
            super.setEmptyView(emptyView);
        }
    }

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gv = new InternalGridView(context, attrs);
        gv.setId(R.id.shelf_gridview);
        return gv;
    }

    public void setVisibilityExtended(int visibility) {
        // Passes zero as the column count, which is used only when visibility is VISIBLE.
        setVisibilityExtended(visibility, 0);
    }

    public void setVisibilityExtended(int visibility, int numColumns) {
        super.setVisibility(visibility);
        // For example, VISIBLE with numColumns 4 re-enables scrolling while refreshing, resets the
        // background, gives the inner grid four columns and takes focus.
        if (visibility == View.VISIBLE) {
            setDisableScrollingWhileRefreshing(false);
            setBackgroundResource(2131100658);
            setNumColumns(numColumns);
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.requestFocus();
        } else if (visibility == View.GONE) {
            setFocusable(false);
            setFocusableInTouchMode(false);
            clearDisappearingChildren();
            this.clearFocus();
        }
    }

    public ListAdapter getAdapter() {
        // Each forwarder relies on getRefreshableView returning the grid made in
        // createRefreshableView, since the cast would fail for any other view.
        return ((InternalGridView) getRefreshableView()).getAdapter();
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalGridView) getRefreshableView()).getContextMenuInfo();
    }

    public int getFirstVisiblePosition() {
        return ((InternalGridView) getRefreshableView()).getFirstVisiblePosition();
    }

    public Point getItemCenter(int position) {
        return ((InternalGridView) getRefreshableView()).getItemCenter(position);
    }

    /**
     * Accepts only the shelf adapter type, while getAdapter hands back the plain ListAdapter the
     * grid holds.
     */
    public void setAdapter(ShelfThumbnailViewAdapter adapter) {
        ((InternalGridView) getRefreshableView()).setAdapter(adapter);
    }

    public void setColumnWidth(int columnWidth) {
        ((InternalGridView) getRefreshableView()).setColumnWidth(columnWidth);
    }

    public void setEditMode(boolean editModeEnabled) {
        ((InternalGridView) getRefreshableView()).setEditMode(editModeEnabled);
    }

    public void setItemToTop(int position) {
        ((InternalGridView) getRefreshableView()).setItemToTop(position);
    }

    public void setNumColumns(int numColumns) {
        ((InternalGridView) getRefreshableView()).setNumColumns(numColumns);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        ((InternalGridView) getRefreshableView()).setOnItemClickListener(onItemClickListener);
    }

    public void setSelection(int position) {
        ((InternalGridView) getRefreshableView()).setSelection(position);
    }

}
