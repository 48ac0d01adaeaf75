/*
 * A SwipeRefreshLayout that decides whether a pull may start by looking at a target view passed
 * in, rather than at its direct child. setupSwipeRefresh installs the refresh listener and that
 * scroll-up check. Enabling and stopping are thin wrappers, and the stop is posted with a delay.
 */
package jp.telbevo.reader.shelf.swiperefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Swipe-to-refresh layout whose scrollable target may sit deeper than its direct child: the swipe
 * starts only when that target is scrolled to its top.
 */
public class ShelfSwipeRefreshLayout extends SwipeRefreshLayout {

    public ShelfSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public ShelfSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupSwipeRefresh(final View target, OnRefreshListener listener) {
        setOnRefreshListener(listener);
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
                if (target instanceof RecyclerView) {
                    // at its top when its first item stands there, also one laid out 0x0 (the home's
                    // banner of a member with books), which its scroll offset counts as scrolled past
                    RecyclerView list = (RecyclerView) target;
                    View first = list.getChildAt(0);
                    // Example: a first child at adapter position 0 whose top equals the top
                    // padding returns false, so the pull may start. The same child 20 pixels above
                    // the padding, or any first child past position 0, returns true.
                    return first != null && (list.getChildAdapterPosition(first) > 0 || first.getTop() < list.getPaddingTop());
                }
                // Any other view uses its own upward-scroll check, and a null target always allows
                // the pull.
                return target != null && target.canScrollVertically(-1);
            }
        });
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /**
     * Stops the spinner after millis, so that a swipe enabled again right away does not start a
     * second refresh.
     */
    public void stopSwipeRefreshing(int millis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, millis);
    }
}
