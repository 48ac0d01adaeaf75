/*
 * Keeps a title label and two optional arrow buttons in step with a bound ViewPager. setViewPager
 * must come first: it registers the indicator as the pager's page listener, and every later
 * setCurrentItem needs that binding or throws. Each page change, whether set here or reported by
 * onPageSelected, is stored in mCurrentPage and redrawn through notifyDataSetChanged. Every pager
 * event is then passed to the one optional outside listener.
 */
package jp.telbevo.reader.shelf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The shelf pager's title bar (layout id titles): the title of the current page, taken from the
 * adapter's TitleProvider, with the left and right arrow buttons enabled while a page lies that
 * way. Written in its plainest working form from its callers in BSFragmentActivity and the
 * PageIndicator interface it implements; page events are forwarded to the listener set on it, and
 * the pager's return to idle ends a BSFragmentViewPager's move.
 */
public class TitlePageIndicator extends LinearLayout implements PageIndicator {

    private final TextView mTitle;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private ImageButton mLeftButton;
    private ImageButton mRightButton;
    /**
     * Stays -1 until a page is set, so no title is drawn before binding and the left button stays
     * disabled.
     */
    private int mCurrentPage = -1;
    private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        addView(mTitle);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        // Reads the pager's own current page so the title and buttons match it at once.
        setCurrentItem(mViewPager.getCurrentItem());
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Stored directly, so the redraw below uses the requested page even if the pager sends no
        // selection event.
        mCurrentPage = item;
        notifyDataSetChanged();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        // The title is set only for an in-range page of a TitleProvider adapter; otherwise the
        // previous text stays.
        if (mViewPager.getAdapter() instanceof TitleProvider && mCurrentPage >= 0 && mCurrentPage < count) {
            mTitle.setText(((TitleProvider) mViewPager.getAdapter()).getShelfName(mCurrentPage));
        }
        if (mLeftButton != null) {
            mLeftButton.setEnabled(mCurrentPage > 0);
        }
        if (mRightButton != null) {
            // With 3 pages, page 2 gives 2 < 2, which is false, so the right arrow is disabled;
            // page 0 leaves it enabled and disables the left one.
            mRightButton.setEnabled(mCurrentPage < count - 1);
        }
    }

    @Override
    public void setLeftButton(ImageButton ib) {
        mLeftButton = ib;
        notifyDataSetChanged();
    }

    @Override
    public void setRightButton(ImageButton ib) {
        mRightButton = ib;
        notifyDataSetChanged();
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    @Override
    public int getScrollState() {
        return mScrollState;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored first, so getScrollState returns the new state during the calls below.
        mScrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager instanceof BSFragmentViewPager) {
            ((BSFragmentViewPager) mViewPager).callEndMove();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // A swipe selection updates the title and arrows here; the outside listener is told after
        // the redraw.
        mCurrentPage = position;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }
}
