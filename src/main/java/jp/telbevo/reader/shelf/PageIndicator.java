package jp.telbevo.reader.shelf;

import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total
 * views number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     * 
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewPager and indicator.
     * </p>
     * 
     * <p>
     * This <strong>must</strong> be used if you need to set the page before the
     * views are drawn on screen (e.g., default start page).
     * </p>
     * 
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     * 
     * @param listener
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

    /**
     * ページ遷移のスクロール状態リスナー（左へ）
     * 
     * @param ib
     *            左矢印・ページ遷移とわかるアイコンボタン
     */
    void setLeftButton(ImageButton ib);

    /**
     *
     * ページ遷移のスクロール状態リスナー（右へ）
     * @param ib
     *            右矢印・ページ遷移とわかるアイコンボタン
     */
    void setRightButton(ImageButton ib);

    /**
     * @param state
     *            Constant indicating the current scroll state
     */
    @Override
    public void onPageScrollStateChanged(int state);

    /**
     * This method will be invoked when the current page is scrolled, either as
     * part of a programmatically initiated smooth scroll or a user initiated
     * touch scroll.
     * 
     * @param position
     *            Position index of the first page currently being displayed.
     *            Page position+1 will be visible if positionOffset is nonzero.
     * @param positionOffset
     *            Value from [0, 1) indicating the offset from the page at
     *            position.
     * @param positionOffsetPixels
     *            Value in pixels indicating the offset from position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * This method will be invoked when a new page becomes selected. Animation
     * is not necessarily complete.
     * 
     * @param position
     *            Position index of the new selected page.
     */
    @Override
    public void onPageSelected(int position);

    /**
     * ページの移動状態を取得する
     */
    public int getScrollState();

}
