/*
 * Runs periodic timers that each call the native JNI_TimerProc on the thread of a given Handler.
 * StartBaseTimer schedules a java.util.Timer whose task posts one shared Runnable to the handler.
 * That Runnable passes the stored book ID to native code and sends any exception to the listener.
 * Timers are kept in an ObjectManage under the integer ID returned to the caller, which
 * ReleaseBaseTimer uses to cancel them.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * タイマーを处理するクラス
 */
public class XmdfTimer {


    /**
     * コンストラクタ
     * @param handler ハンドラ
     * @param xmdfExceptionListener XMDFEXCEPTIONリスナー
     */
    public XmdfTimer(Handler handler, XmdfUIBase.OnXmdfExceptionListener xmdfExceptionListener) {
        mHandler                 = handler;
        mXmdfExceptionListener   = xmdfExceptionListener;
    }
    /**
     * タイマイベントを通知する関数(ネイティブ)
     * @param bookID ドキュメントID
     */
    private native void JNI_TimerProc( int bookID );

    static {
        // This runs once when the class is initialised, before any instance can call the native
        // method.
        System.loadLibrary("telbevo");
    }

    /** ハンドラ */
    private Handler mHandler = null;
    /** タイマー管理用クラス */
    private ObjectManage<Timer> mTimerManage = new ObjectManage<Timer>();
    /** BOOKID */
    private int mBookID = -1;
    /** XMDFEXCEPTIONリスナー */
    private XmdfUIBase.OnXmdfExceptionListener mXmdfExceptionListener = null;
    /** ランナブル */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                XmdfTimer timer = XmdfTimer.this;
                // mBookID is read at run time, so the call reports whichever ID the most recently
                // created task stored.
                dispatchTimerProc(timer, getBookID(timer));
            } catch (Exception exception) {
               XmdfUIBase.onXmdfException(exception, getXmdfExceptionListener(XmdfTimer.this));
            }
        }
    };

    /**
     * タイマーを開放する
     * @param timerId タイマーID
     */
    public void ReleaseBaseTimer(int timerId) {
        Timer timer = mTimerManage.getObject(timerId);

        // An unknown or already released ID does nothing.
        if (null == timer) {
            return;
        }

        timer.cancel();
        // The Runnable is shared by every timer of this instance, so this also removes a tick
        // posted by another timer that is still running.
        mHandler.removeCallbacks(mRunnable);
        mTimerManage.deleteObject(timerId);
    }
    /**
     * タイマーを起動する
     * @param bookId ドキュメントID
     * @param period 周期（ミリ秒単位）
     * @return タイマーID
     */
    public int StartBaseTimer(int bookId, int period) {
        final Timer timer = new Timer();

        // The first run is immediate, then about every period milliseconds after the previous run
        // (fixed delay), so a period of 100 gives runs near 0, 100 and 200 ms. A period of zero or
        // below makes schedule throw IllegalArgumentException.
        timer.schedule(new XmdfTimerTask(bookId), 0, (long)period);

        return mTimerManage.setObject(timer);
    }

    public class XmdfTimerTask extends TimerTask {

        public XmdfTimerTask( int bookID ) {
            // This overwrites the single mBookID of the outer instance, so starting a second timer
            // with another book ID changes what all of its timers report.
            setBookID( XmdfTimer.this, bookID );
        }

        @Override
        public void run() {
            // This runs on the Timer's thread. Removing before posting keeps at most one pending
            // tick in the handler queue when the handler falls behind.
            getHandler(XmdfTimer.this).removeCallbacks(getRunnable(XmdfTimer.this));
            getHandler(XmdfTimer.this).post(getRunnable(XmdfTimer.this));
        }
    }

    /**
     * ドキュメントIDを取得する
     * @param xmdfTimer タイマー
     * @return ドキュメントID
     */
    public static int getBookID( XmdfTimer xmdfTimer ) {
        return xmdfTimer.mBookID;
    }


    /**
     * ドキュメントIDを設定する
     * @param xmdfTimer タイマー
     * @param bookID ドキュメントID
     */
    public static void setBookID( XmdfTimer xmdfTimer , int bookID ) {
        xmdfTimer.mBookID = bookID;
    }

    /**
     * ハンドラを取得する
     * @param xmdfTimer タイマー
     * @return ハンドラ
     */
    public static Handler getHandler( XmdfTimer xmdfTimer ) {
        return xmdfTimer.mHandler;
    }

    /**
     * ランナブルを取得する
     * @param xmdfTimer タイマー
     * @return ランナブル
     */
    public static Runnable getRunnable( XmdfTimer xmdfTimer ) {
        return xmdfTimer.mRunnable;
    }

    /**
     * XMDFEXCEPTIONリスナーを取得する
     * @param xmdfTimer タイマー
     * @return XMDFEXCEPTIONリスナー
     */
    public static XmdfUIBase.OnXmdfExceptionListener getXmdfExceptionListener( XmdfTimer xmdfTimer ) {
        return xmdfTimer.mXmdfExceptionListener;
    }

    /**
     * タイマイベントを通知する関数
     * @param xmdfTimer タイマー
     * @param bookID ドキュメントID
     */
    public static void dispatchTimerProc(  XmdfTimer xmdfTimer , int bookID ) {
        xmdfTimer.JNI_TimerProc( bookID );
    }

}
