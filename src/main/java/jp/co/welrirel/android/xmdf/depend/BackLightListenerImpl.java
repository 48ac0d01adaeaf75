/*
 * Makes the screen blink by switching the window brightness between full and a low level on a
 * Handler. The brightness read at construction is put back when the cycles finish, on stop, or
 * when a step throws. start stores the timings and posts the runnable, and each run flips the
 * brightness, applies it with setAttributes and reposts itself.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import jp.co.welrirel.android.xmdf.BackLightRequestInfo;
import jp.co.welrirel.android.xmdf.BackLightRequestListener;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

public class BackLightListenerImpl implements
		BackLightRequestListener {
    private Window mWindow = null;
    private WindowManager.LayoutParams mWindowLayout = null;
    private Handler mHandler = null;

    /**
     * Counts dimming steps in the current blink run and is reset to 0 when the run ends or stop is
     * called.
     */
    private int mCounter = 0;
    private int mRepeat;
    private int mLightingSec;
    private int mExtinction;

    private float mDefultBright;
    private static final float MAX_BRIGHT = 1.00f; //最大モニタ画面輝度
    private static final float MIN_BRIGHT = 0.10f; //最小モニタ画面輝度

	private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;


    public BackLightListenerImpl(Window window,
            WindowManager.LayoutParams windowLayout, Handler handler, XmdfUIBase.OnXmdfExceptionListener listener) {
        mWindow = window;
        mWindowLayout = windowLayout;
        // Read once here, and every restore path writes this value back.
        mDefultBright = windowLayout.screenBrightness;
        mHandler = handler;
        mOnXmdfExceptionListener = listener;
    }

    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
		    try{
		        // Ends when the dim count reaches repeat: with repeat 2 the runs go bright, dim
		        // (1), bright, dim (2), then restore, while repeat 0 restores on the first run.
		        if (mRepeat == mCounter) {
		            mCounter = 0;
		            mWindowLayout.screenBrightness = mDefultBright;
		            mWindow.setAttributes(mWindowLayout);
		            return;
		        }
		        int sec = 0;
		
		        // This is an exact float match, so any other value, including the saved default,
		        // counts as not bright and the next step lights the screen.
		        if (mWindowLayout.screenBrightness == MAX_BRIGHT) {
		            mCounter++;
		            mWindowLayout.screenBrightness = MIN_BRIGHT;
		            sec = mLightingSec;
		        } else {
		            mWindowLayout.screenBrightness = MAX_BRIGHT;
		            sec = mExtinction;
		        }
		        mWindow.setAttributes(mWindowLayout);
		        // postDelayed takes milliseconds, so the timings given to start are used as
		        // milliseconds.
		        mHandler.postDelayed(this, sec);
		    }catch(Exception e){
		    	//例外発生時は保持しているスクリーンの輝度に戻してから例外を通知する
		    	mWindowLayout.screenBrightness = mDefultBright;
		        mWindow.setAttributes(mWindowLayout);
		        XmdfUIBase.onXmdfException(e,mOnXmdfExceptionListener);
		    }
        }
    };

    @Override
    public int start(int lightingSec, int extinction, int repeat, BackLightRequestInfo info) {
        mRepeat = repeat;
        mLightingSec = lightingSec;
        mExtinction = extinction;
        mHandler.post(mRunnable);
        return 0;
    }

    @Override
    public int stop(BackLightRequestInfo info) {
        // Pending toggles are removed first so none can overwrite the restored brightness
        // afterwards.
        mHandler.removeCallbacks(mRunnable);
        mCounter = 0;
        mWindowLayout.screenBrightness = mDefultBright;
        mWindow.setAttributes(mWindowLayout);
        return 0;
    }

}
