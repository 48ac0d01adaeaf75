/*
 * Pages are indexed from 0 to getCount() minus one; getItem, destroyItem and getViewSize all take
 * that index, and getViewSize's width and height are the pager's own.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.view.View;

/**
 * The pages an AbsViewPager shows: their count, the view of each and its size along the pager.
 */
public interface ViewPagerAdapter {

    int getCount();

    View getItem(int index);

    void destroyItem(int index, View view);

    /** @return the page's extent along the pager's axis, for a pager of the given width and height */
    int getViewSize(int index, int width, int height);
}
