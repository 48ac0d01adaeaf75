/*
 * Passes false to AbsViewPager's constructor, where VerticalViewPager passes true; that flag alone
 * tells the two apart.
 */
package jp.co.welvimex.android.epubviewer.libs.viewpager;

import android.content.Context;

/**
 * A pager that turns its pages sideways.
 */
public class HorizontalViewPager extends AbsViewPager {

    public HorizontalViewPager(Context context) {
        super(context, false);
    }
}
