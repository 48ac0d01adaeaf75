/*
 * Asked with the drag distance along one axis; a true answer leaves the drag to the view instead
 * of the pager.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/**
 * Decides whether a page's view takes a drag itself, so that the pager does not turn the page.
 */
public interface CanScrollDecider {

    boolean canScrollHorizontally(View v, float dx);

    boolean canScrollVertically(View v, float dy);
}
