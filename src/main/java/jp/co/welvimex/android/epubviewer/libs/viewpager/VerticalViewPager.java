/*
 * Passes true to AbsViewPager's constructor, where HorizontalViewPager passes false.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.content.Context;

/**
 * A pager that scrolls its pages up and down.
 */
public class VerticalViewPager extends AbsViewPager {

    public VerticalViewPager(Context context) {
        super(context, true);
    }
}
