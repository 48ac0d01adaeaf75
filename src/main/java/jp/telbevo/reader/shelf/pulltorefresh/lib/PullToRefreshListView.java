/*
 * Wraps a ListView built from the same layout attributes, with the id android.R.id.list, and
 * forwards the list calls callers need. InternalListView sends setEmptyView up to the wrapper,
 * which comes back through setEmptyViewInternal to ListView's own implementation, so both entry
 * points end in the same place. setVisibilityExtended ties the list's focus to visibility.
 * getScrollPositionY pairs with setSelectionFromTop to save and restore a scroll spot.
 */
package jp.telbevo.reader.shelf.pulltorefresh.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import jp.telbevo.reader.shelf.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh wrapper around a ListView; the list calls go to the wrapped list.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    /**
     * An inner, non-static class, so each instance belongs to the wrapper that created it and
     * reaches it as PullToRefreshListView.this.
     */
    public class InternalListView extends ListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = new InternalListView(context, attrs);
        // The standard list id lets code that looks up android.R.id.list find this view.
        lv.setId(android.R.id.list);
        return lv;
    }

    /**
     * VISIBLE also gives the list focus; GONE takes it away.
     */
    public void setVisibilityExtended(int visibility) {
        super.setVisibility(visibility);
        // INVISIBLE changes visibility only and leaves focus as it was.
        if (visibility == View.VISIBLE) {
            getRefreshableView().setFocusable(true);
            getRefreshableView().setFocusableInTouchMode(true);
            getRefreshableView().requestFocus();
        } else if (visibility == View.GONE) {
            getRefreshableView().setFocusable(false);
            getRefreshableView().setFocusableInTouchMode(false);
            getRefreshableView().clearFocus();
        }
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setChoiceMode(int choiceMode) {
        getRefreshableView().setChoiceMode(choiceMode);
    }

    public void clearChoices() {
        getRefreshableView().clearChoices();
    }

    public void setItemsCanFocus(boolean itemsCanFocus) {
        getRefreshableView().setItemsCanFocus(itemsCanFocus);
    }

    /**
     * The top of the first visible row, to restore with setSelectionFromTop.
     */
    public int getScrollPositionY() {
        View first = getRefreshableView().getChildAt(0);
        // Returns zero when the list has no children, for example before layout or with an empty
        // adapter. A row scrolled partly off the top gives a negative value.
        return first == null ? 0 : first.getTop();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        getRefreshableView().setOnItemLongClickListener(listener);
    }
}
