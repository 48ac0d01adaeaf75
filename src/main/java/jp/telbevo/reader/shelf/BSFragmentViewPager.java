/*
 * ViewPager for the shelf screens that adds a one-shot draw callback, page-move notifications,
 * screen tracking on page changes, and gesture exclusion. setCurrentItemWithListener stores an
 * OnDrawListener, and each later onLayout or onDraw restarts a delayed handler message. The
 * listener therefore fires once, 200 ms after layout and drawing have gone quiet, and is then
 * cleared. onScrollChanged reports the start of a drag once to the OnPageMoveListener, and
 * callEndMove must be called before the next drag can be reported. Both setCurrentItem overloads
 * record the previous page and report a page name for the target index.
 */
package jp.telbevo.reader.shelf;

import app.storage.CommonEnvironment;
import app.analytics.AnalyticsTracker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>画面間移動処理</b>
 */
public class BSFragmentViewPager extends ViewPager {
    public static interface OnDrawListener {
        /**
         * Called once with the item that was passed to setCurrentItemWithListener.
         */
        abstract void ViewPagerOnDraw(int beforeItemIndex);
    }
    
    /**
     * Page shown before the most recent setCurrentItem call; -1 until the first call.
     */
    private int mBeforeItemIndex = -1;
    private BSFragmentViewPager.OnDrawListener mOnDrawListener = null;
    private int mOnDrawListenerItem = -1;
    /**
     * Quiet period in milliseconds after the last layout or draw before the pending OnDrawListener
     * runs.
     */
    private static final int DELAY_TIME = 200;
    /**
     * BSFragmentPagerAdapter.getOffScreenItems also reads this as how many neighbours to collect
     * on each side.
     */
    public static final int OFFSCREEN_PAGE_LIMIT = 2;
    private OnPageMoveListener mListener = null;
    /**
     * True from the first dragging scroll until callEndMove. It keeps onBeginMove from being
     * reported again during the same move.
     */
    private boolean isMoving = false;
    List<Rect> exclusionRects;

    /**
     * コンストラクタ.
     * 
     * @param context コンテキスト
     * @param attrs 属性文字列
     */
    public BSFragmentViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * 前回表示ページ取得.
     * 
     * @return 前回表示したページ
     */
    public int getBeforeIndex() {
        return mBeforeItemIndex;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mOnDrawListener != null) {
            // Removing the pending message first restarts the delay, so continuous redraws keep
            // postponing the callback.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, BSFragmentViewPager.DELAY_TIME);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull final MotionEvent ev) {
        // A disabled pager never intercepts, so touches go to its children.
        if (!isEnabled()) {
            return false;
        }

        // During a fake drag the pager claims every event so the drag is not disturbed.
        if (isFakeDragging()) {
            return true;
        }

        try {
            // An IllegalArgumentException from the base touch handling is caught and reported as
            // not intercepted.
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Layout restarts the same delay as onDraw, so the callback waits until layout has also
        // settled.
        if (mOnDrawListener != null) {
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, BSFragmentViewPager.DELAY_TIME);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API29以上：ビュー全体をシステムジェスチャーの除外領域に設定する
            Rect target = new Rect();
            target.set(l, t, r, b);
            exclusionRects = new ArrayList<>();
            exclusionRects.add(target);
            setSystemGestureExclusionRects(exclusionRects);
        }

        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A move is reported only when a listener is set, no move is in progress, and the listener
        // reports SCROLL_STATE_DRAGGING. onBeginMove receives true when the scroll x grew (l >
        // oldl) and false otherwise.
        if (mListener != null && !isMoving) {
            if (mListener.getScrollState() == ViewPager.SCROLL_STATE_DRAGGING) {
                isMoving = true;
                if (l > oldl) {
                    mListener.onBeginMove(true);
                } else {
                    mListener.onBeginMove(false);
                }
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void callEndMove() {
        // Clearing the flag rearms onScrollChanged, so the next drag reports onBeginMove again.
        isMoving = false;
        if (mListener != null) {
            mListener.onEndMove();
        }
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent ev) {
        try {
            // As in onInterceptTouchEvent, an IllegalArgumentException from the base class is
            // caught and the event counts as unhandled.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
    
    /**
     * 前回表示ページ設定.
     * 
     * @param beforeIndex 前回表示したページ
     */
    public void setBeforeIndex(final int beforeIndex) {
        mBeforeItemIndex = beforeIndex;
    }

    @Override
    public void setCurrentItem(int item) {
        // The current index is read before the switch so that getBeforeIndex returns the page
        // being left.
        mBeforeItemIndex = getCurrentItem();
        super.setCurrentItem(item);
        // Tracking is skipped while CommonEnvironment.activity is null. Indexes 0 to 2 map to the
        // fixed page names and any higher index to UserShelfFragment, while a negative index keeps
        // the name unknown.
        if (CommonEnvironment.activity != null) {
            String pageName = "unknown";
            switch (item) {
                case 0:
                    pageName = "SampleShelfFragment";
                    break;
                case 1:
                    pageName = "OblaVelFragment";
                    break;
                case 2:
                    pageName = "DefaultShelfFragment";
                    break;
                default:
                    if (item > 0) {
                        pageName = "UserShelfFragment";
                    }
                    break;
            }
            AnalyticsTracker.getInstance().trackScreen(CommonEnvironment.activity, pageName);
        }
    }

    @Override
    public void setCurrentItem(final int item, final boolean smoothScroll) {
        // Same previous-index capture and page-name mapping as the single-argument overload, with
        // the caller choosing smooth scrolling.
        mBeforeItemIndex = getCurrentItem();
        super.setCurrentItem(item, smoothScroll);
        if (CommonEnvironment.activity != null) {
            String pageName = "unknown";
            switch (item) {
                case 0:
                    pageName = "SampleShelfFragment";
                    break;
                case 1:
                    pageName = "OblaVelFragment";
                    break;
                case 2:
                    pageName = "DefaultShelfFragment";
                    break;
                default:
                    if (item > 0) {
                        pageName = "UserShelfFragment";
                    }
                    break;
            }
            AnalyticsTracker.getInstance().trackScreen(CommonEnvironment.activity, pageName);
        }
    }

    /**
     * 示すタブページの変更とitemViewが描画されたタイミングでインターフェース呼び出し.
     * 
     * @param item　示すタブページ
     * @param listener　itemViewが描画された際に呼び出されるinterface
     */
    public void setCurrentItemWithListener(final int item,
            final BSFragmentViewPager.OnDrawListener listener) {
        // The listener and item are stored before the switch, which runs without smooth scrolling,
        // so the layout and draw it triggers schedule the callback.
        mOnDrawListener = listener;
        mOnDrawListenerItem = item;
        setCurrentItem(item, false);
    }

    public void setOnPageMoveListener(OnPageMoveListener l) {
        mListener = l;
    }

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the view.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(@NonNull final Message msg) {
            // The listener runs at most once per registration and is then cleared. Later draws
            // stop scheduling messages until a new listener is set.
            if (mOnDrawListener != null) {
                mOnDrawListener.ViewPagerOnDraw(mOnDrawListenerItem);
                mOnDrawListener = null;
                mOnDrawListenerItem = -1;
            }
        }
    };
}
