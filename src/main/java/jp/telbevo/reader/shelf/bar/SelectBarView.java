/*
 * A FrameLayout that inflates the shelf_selectbar layout and exposes its select and release
 * buttons so SelectBarController can attach touch listeners. The inner bar consumes every touch so
 * that taps do not reach views beneath it. The view starts hidden. visiblePaddingBottom toggles
 * the bar's bottom padding and adjusts its minimum height to match.
 */
package jp.telbevo.reader.shelf.bar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.telbevo.reader.R;

/**
 * 複数選択用View
 */
public class SelectBarView extends FrameLayout 
{
    private FrameLayout mSelectBarLayout = null;
    private LinearLayout mSelectBar = null;
    private LinearLayout mSelectButton = null;
    private LinearLayout mReleaseButton = null;
    private Activity mActivity = null;
    /**
     * Pixel size of common_bar_height; visiblePaddingBottom uses it as the full height.
     */
    private int mMinHeight = 0;

    public SelectBarView(Activity activity) {
        super(activity);

        mActivity = activity;
        LayoutInflater li = mActivity.getLayoutInflater();
        // Inflated with a null root, so the root's layout_ attributes are not applied; addView
        // below gives it FrameLayout's default parameters.
        mSelectBarLayout = (FrameLayout)li.inflate(R.layout.shelf_selectbar, null);
        mSelectBar = (LinearLayout) mSelectBarLayout.findViewById(R.id.select_bar_layout);

        mMinHeight = (int)mActivity.getResources().
            getDimensionPixelSize(R.dimen.common_bar_height);
        mSelectBar.setMinimumHeight(mMinHeight);
        // タッチイベントを消費して下のビューに渡さない
        mSelectBar.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }});
        mSelectButton = (LinearLayout)mSelectBarLayout.findViewById(R.id.select_btn_layout);
        mReleaseButton = (LinearLayout)mSelectBarLayout.findViewById(R.id.release_btn_layout);
        
        mSelectButton.setVisibility(View.VISIBLE);
        mReleaseButton.setVisibility(View.VISIBLE);
        
        addView(mSelectBarLayout);
        
        // 初期は非表示
        setVisibility(View.GONE);
    }


    /**
     * 解除ボタンのイベントを設定
     * @param onTouchListener イベント処理Listener
     */
    public void setReleaseButtonEvent(View.OnTouchListener onTouchListener) {
        if (mReleaseButton == null) {
            return;
        }
        
        // The button is enabled only once it has a listener.
        mReleaseButton.setOnTouchListener(onTouchListener);
        mReleaseButton.setEnabled(true);
    }

    /**
     * 選択ボタンのイベントを設定
     * @param onTouchListener イベント処理Listener
     */
    public void setSelectButtonEvent(View.OnTouchListener onTouchListener) {

        if (mSelectButton == null) {
            return;
        }
        
        mSelectButton.setOnTouchListener(onTouchListener);
        mSelectButton.setEnabled(true);
            
    }
    
    /**
     * When shown, the bottom padding copies the top padding and the full minimum height is used;
     * when hidden, the bottom padding is 0 and the minimum height drops by the top padding, e.g.
     * 48 px with 8 px top padding becomes 40 px.
     */
    public void visiblePaddingBottom(boolean isVisible) {
        if (mSelectBar == null) {
            return;
        }
        
        if (isVisible) {
            mSelectBar.setPadding(mSelectBar.getPaddingLeft(), mSelectBar.getPaddingTop(), mSelectBar.getPaddingRight(), mSelectBar.getPaddingTop());
            mSelectBar.setMinimumHeight(mMinHeight);
        } else {
            mSelectBar.setPadding(mSelectBar.getPaddingLeft(), mSelectBar.getPaddingTop(), mSelectBar.getPaddingRight(), 0);
            mSelectBar.setMinimumHeight(mMinHeight-mSelectBar.getPaddingTop());
        }
    }
}
