/*
 * Watches its own measured height to judge whether the soft keyboard is on screen, and reports
 * changes to one registered listener. On each onMeasure whose height spec differs from the last
 * one handled, it subtracts the status bar height, a title bar adjustment and that height from the
 * display height. A positive remainder means SHOWN and anything else means HIDDEN, but a pass that
 * sees a new orientation only records it and yields NONE. The listener is called only when the
 * state differs from the last one sent. Nothing is checked until setListener has been called.
 */
package jp.telbevo.reader.util.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import app.display.AppLogger;

/**
 * キーボード表示・非表示のレイアウトパラメータ変更監視クラス.
 */
public class DetectableKeyboardLayout extends RelativeLayout{
    private static final String LOG_TAG = "DetectableKeyboardLayout";

    /**
     * キーボードの状態.
     */
    public enum KEYBOARD {
        /**
         * NONE is the starting state and the result of a pass that follows an orientation change;
         * HIDDEN and SHOWN come only from passes where the orientation matched the one recorded.
         */
        NONE, HIDDEN, SHOWN;
    }

    /**
     * キーボードの表示・非表示のリスナーインターフェイス.
     */
    public interface KeyboardListener {
        /**
         * コールバック.
         * @param keyboard キーボードの状態
         */
        public void onKeyboard(KEYBOARD keyboard);
    };

    private KeyboardListener mKeyboardListener = null;
    /**
     * Last state sent to the listener; it starts at NONE, so a first pass that records a new
     * orientation sends nothing.
     */
    private KEYBOARD mKeyboardShow = KEYBOARD.NONE;
    /**
     * Height from the last handled measure spec; an equal height skips all work, so repeated
     * layout passes cost only the comparison.
     */
    private int mViewHeight = 0;
    /**
     * Orientation seen on the last height change; 0 until the first one.
     */
    private int mOrientation = 0;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public DetectableKeyboardLayout(Context context) {
        super(context);
    }

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs 属性リスト
     */
    public DetectableKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs 属性リスト
     * @param defStyle スタイル
     */
    public DetectableKeyboardLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}<br>
     * キーボードの表示・非表示状態を監視し、リスナーに通知.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a listener no height or orientation is recorded, so detection starts from the
        // first measure after setListener.
        if(mKeyboardListener != null) {
            int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
            AppLogger.debug(LOG_TAG, "mViewHeight=" + mViewHeight + " viewHeight=" + viewHeight);
            if(viewHeight != mViewHeight) {
                mViewHeight = viewHeight;
                // The cast requires this layout to be created with an Activity context; any other
                // Context throws ClassCastException.
                Activity activity = (Activity)getContext();

                // ステータスバー高さの取得
                Rect rect= new Rect();
                Window window = activity.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                int barHeight = rect.top;

                // タイトルバー高さの取得
                View content = window.findViewById(Window.ID_ANDROID_CONTENT);
                int titleBarHeight = content.getTop();
                int titleAdjust = 0;
                if (titleBarHeight != 0) {
                    // Example: a content top of 200 with a 72 status bar gives 128; a content top
                    // of 0 leaves the adjustment at 0.
                    titleAdjust = titleBarHeight - barHeight;
                }

                Display display = activity.getWindowManager().getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                int screenHeight = screenSize.y;

                AppLogger.debug(LOG_TAG, "Screen=" + screenHeight + " Bar=" + barHeight + " View=" + viewHeight);

                int orientation = activity.getResources().getConfiguration().orientation;
                // Example: display 1920, bar 72, adjustment 0 and view 1000 give 848, so SHOWN; a
                // view of 1848 gives 0, so HIDDEN.
                int keyHeight = (screenHeight - barHeight - titleAdjust) - viewHeight;

                KEYBOARD show = KEYBOARD.NONE;
                if(mOrientation == orientation) {
                    if(keyHeight > 0) {
                        show = KEYBOARD.SHOWN;
                    } else {
                        show = KEYBOARD.HIDDEN;
                    }
                } else {
                    mOrientation = orientation;
                }
                AppLogger.debug(LOG_TAG, "mKeyboardShow=" + mKeyboardShow + " show=" + show);
                if(show != mKeyboardShow) {
                    mKeyboardShow = show;
                    mKeyboardListener.onKeyboard(mKeyboardShow);
                }
            }
        }
        // Detection only reads the spec, so the normal measurement runs whether or not a state was
        // reported.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * リスナーの登録.
     * @param listener リスナー
     */
    public void setListener(KeyboardListener listener) {
        mKeyboardListener = listener;
    }

}
