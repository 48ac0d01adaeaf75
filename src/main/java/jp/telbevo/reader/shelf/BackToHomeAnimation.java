/*
 * Runs the return-to-home transition in three steps. run fades the top view out over 800 ms. The
 * end of that fade moves the pager to the home index through setCurrentItemWithListener. Once the
 * pager reports the page drawn, the view fades back in over 600 ms. Both animations use this
 * object as their listener, and their start and end events are forwarded to an optional
 * OnBackToHomeListener with fade-out and fade-in told apart.
 */
package jp.telbevo.reader.shelf;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * ホーム画面に戻るアニメーション.
 */
public class BackToHomeAnimation implements Animation.AnimationListener, BSFragmentViewPager.OnDrawListener {
    private View mTopView;
    private AlphaAnimation mFadeOutAnimation;
    private AlphaAnimation mFadeInAnimation;
    private BSFragmentViewPager mPager;
    private int mHomePageItemIdx;
    private OnBackToHomeListener mListener;

    /**
     * コンストラクタ.
     * 
     * @param topView トップビュー
     * @param viewPager ViewPager
     * @param pageIndex ホームページインデックス
     */
    public BackToHomeAnimation(final View topView, final BSFragmentViewPager viewPager,
            final int pageIndex) {
        mTopView = topView;
        mPager = viewPager;
        mHomePageItemIdx = pageIndex;
        mFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        mFadeOutAnimation.setAnimationListener(this);
        mFadeOutAnimation.setDuration(800L);
        // Fill-after keeps the view transparent after the fade-out until the fade-in starts, so
        // the page switch stays hidden.
        mFadeOutAnimation.setFillAfter(true);
        mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        mFadeInAnimation.setDuration(600L);
        mFadeInAnimation.setAnimationListener(this);
        mListener = null;
    }
    
    private void invokeEnd(final Animation animation) {
        if (mListener == null) {
            return;
        }
        // Events are matched to this object's two animation instances; any other animation
        // produces no callback.
        if (mFadeOutAnimation.equals(animation)) {
            mListener.onEndFadeOut();
        } else if (mFadeInAnimation.equals(animation)) {
            mListener.onEndFadeIn();
        }
    }
    
    private void invokeStart(final Animation animation) {
        if (mListener == null) {
            return;
        }
        if (mFadeOutAnimation.equals(animation)) {
            mListener.onStartFadeOut();
        } else if (mFadeInAnimation.equals(animation)) {
            mListener.onStartFadeIn();
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        if (animation == mFadeOutAnimation) {
            // Passing this object as the OnDrawListener makes the pager call ViewPagerOnDraw once
            // the home page has drawn, and that call starts the fade-in.
            mPager.setCurrentItemWithListener(mHomePageItemIdx, this);
        }
        // onEndFadeOut is called only after setCurrentItemWithListener has already been issued.
        invokeEnd(animation);
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
        // Not Use
    }

    @Override
    public void onAnimationStart(final Animation animation) {
        invokeStart(animation);
    }

    /**
     * ページ描画後にフェードインアニメーションを開始する.
     * 
     * @see jp.telbevo.reader.shelf.BSFragmentViewPager.OnDrawListener
     *      #ViewPagerOnDraw(int)
     */
    @Override
    public void ViewPagerOnDraw(final int item) {
        // The item argument is ignored; any draw callback from the pager starts the fade-in.
        mTopView.startAnimation(mFadeInAnimation);
    }

    /**
     * フェードアウトアニメーションを開始.
     */
    public void run() {
        mTopView.startAnimation(mFadeOutAnimation);
    }

    /**
     * アニメーションリスナーを設定する.
     * 
     * @param l OnBackToHomeListener
     */
    public void setListener(final OnBackToHomeListener l) {
        mListener = l;
    }
}
