/*
 * Base type binding the comic adapters to the view pager adapter contract.
 */
package jp.co.welvimex.android.epubviewer.libs.shueishacomic.adapter;

import jp.co.welvimex.android.epubviewer.libs.viewpager.ViewPagerAdapter;

public abstract class AbstractPagingAdapter implements ViewPagerAdapter
{
}
