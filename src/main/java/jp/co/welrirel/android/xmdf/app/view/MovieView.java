/*
 * Plays one video file in a SurfaceView through its own MediaPlayer, sizes the view from the
 * video's dimensions, and reports start, pause, stop, completion and errors to listeners. A file
 * given to setPlayFile is prepared only once the surface exists. The prepared callback records the
 * video size, computes the target size and fixes the surface buffer to the video size. Playback
 * begins only when start() has requested it and the surface reports exactly that size. Destroying
 * the surface stores the position and stops the player, and a later surface creation prepares the
 * file again and seeks back. The position can also be kept across instance-state saves through the
 * nested Parcelable.
 */
package jp.co.welrirel.android.xmdf.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import jp.co.welrirel.android.xmdf.app.MediaManager;
import jp.co.welrirel.android.xmdf.app.XmdfUIBase;

/**
 * 動画再生Viewクラスです。
 */
public class MovieView extends SurfaceView {
    /** ステート保存用のキー */
    private static final String SAVE_SATTE_KEY = "MovieViewSaveKey";
    /** 動画の準備から再生までの最大遅延時間 [ミリ秒] */
    private static int WAIT_TIME_PREPARED_TO_START = 2000;
    /** 停止状態 */
    public static byte STATE_STOP  = 2;
    /** 一時停止状態 */
    public static byte STATE_PAUSE = 1;
    /** 再生状態 */
    public static byte STATE_START = 0;
    /** メディアプレイヤー */
    private MediaPlayer mPlayer = new MediaPlayer();
    /** ハンドラ(タイアアウト検知用) */
    private Handler mHandler = new Handler();
    /** 再生要求状態 */
    private byte mRequestState = STATE_PAUSE;
    /** 再生ファイルパス */
    private String mFilePath = null;
    /** ビデオ再生位置 [ミリ秒] */
    private int mVideoPosition = 0;
    /** 動画幅 [ピクセル] */
    private int mVideoWidth;
    /** 動画高さ [ピクセル] */
    private int mVideoHeight;
    /** 動画表示領域の幅 [ピクセル] */
    private int mTargetWidth;
    /** 動画表示領域の高さ [ピクセル] */
    private int mTargetHeight;
    /** サーフェス領域の幅 [ピクセル] */
    private int mSurfaceWidth;
    /** サーフェス領域の高さ [ピクセル] */
    private int mSurfaceHeight;
    
    /** ウインドウの幅 */
    private int mWindowWidth;
    /** ウインドウの高さ */
    private int mWindowHeight;
    
    /** 表示サイズ(幅) */
    private int mDisplayWidth;
    /** 表示サイズ(高さ) */
    private int mDisplayHeight;
    /** 縦横比を保存するフラグ */
    private boolean mIsSaveAspect = false;
    /** 画面いっぱいに拡大表示するフラグ */
    private boolean mIsFullScreen = false;
    
    /** 準備完了フラグ */
    private boolean mIsPrepared = false;
    /** サーフェス生成完了フラグ */
    private boolean mIsSurfaceCreated = false;
    
    /** 例外発生通知リスナー */
    private XmdfUIBase.OnXmdfExceptionListener mOnXmdfExceptionListener = null;
    /** 状態変化通知リスナー */
    private OnStateNotificationListener mOnStateNotificationListener = null;
    
    /**
     * 【Runnable】動画再生チェック用Runnableです。
     */
    private Runnable mPlayCheckRunnable = new Runnable() {
        
        // Runs once after the delay posted in onPrepared. It raises a timeout only when both video
        // dimensions are still zero, so a size that arrived through onVideoSizeChanged in the
        // meantime suppresses the report.
        @Override
        public void run() {
            if (mVideoWidth == 0 && mVideoHeight == 0 && mOnStateNotificationListener != null) {
                mOnStateNotificationListener.onTimeOutError();
            }
        }
    };
    
    /**
     * 【リスナ】Playerの準備完了時に呼び出されます。
     */
    private MediaPlayer.OnPreparedListener prepareListener = new MediaPlayer.OnPreparedListener() {
        
        // Marks the player prepared, reads its size and seeks to mVideoPosition. That value is
        // zero for a new file, or the position kept when the surface was destroyed or restored
        // from saved state.
        @Override
        public void onPrepared(MediaPlayer player) {
            try {
                mIsPrepared = true;
                mVideoWidth = player.getVideoWidth();
                mVideoHeight = player.getVideoHeight();
                mPlayer.seekTo(mVideoPosition);
                // A zero dimension means the size is not known yet. The view then waits for
                // onVideoSizeChanged, and the delayed check reports a timeout if no size arrives.
                if (mVideoWidth == 0 || mVideoHeight == 0) {
                    mHandler.postDelayed(mPlayCheckRunnable ,WAIT_TIME_PREPARED_TO_START);
                    return;
                }
                updateTargetSize();
                // Fixing the buffer to the video size makes surfaceChanged report that size, which
                // is the match tryStart waits for.
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                tryStart();
            } catch (Exception e) {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
    };
    
    /**
     * 【リスナ】Playerの再生完了時に呼び出されます。
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer player) {
            try {
                //動画再生終了通知
                if (mOnStateNotificationListener != null) {
                    mOnStateNotificationListener.onCompletion();
                }
            } catch (Exception e) {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
    };
   
     /**
      * 【リスナ】動画サイズ変化時に呼び出されます。
      */
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangeListener = new MediaPlayer.OnVideoSizeChangedListener() {
    
        // Takes the same sizing and start steps as onPrepared, for when the size becomes known
        // later. The size is read back from the player rather than taken from the callback
        // arguments.
        @Override
        public void onVideoSizeChanged(MediaPlayer player, int widht, int height) {
            try {
                mVideoWidth = player.getVideoWidth();
                mVideoHeight = player.getVideoHeight();
                if(mVideoWidth != 0 && mVideoHeight != 0){
                    //動画サイズが設定された
                    updateTargetSize();
                    getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                    tryStart();
                }
            } catch (Exception e) {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
    };
    
    /**
     * 【リスナ】サーフェスの状態変化時に呼び出されます。
     */
    private SurfaceHolder.Callback callBack = new SurfaceHolder.Callback() {
        
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int widht, int height) {
            try {
                // Only a real change of size is recorded. tryStart compares these values with the
                // video size, so playback can begin once the buffer has the fixed video size.
                if(mSurfaceWidth != widht || mSurfaceHeight != height){
                    //サーフェスサイズ不一致
                    mSurfaceWidth = widht;
                    mSurfaceHeight = height;
                    tryStart();
                }
            } catch (Exception e) {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
        
        // A new surface reloads the current file from scratch, because surfaceDestroyed reset the
        // player. startMovie returns at once when no file is set.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                mIsSurfaceCreated = true;
                startMovie();
            } catch (Exception e) {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
        
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            try {
                mIsSurfaceCreated = false;
                if (mIsPrepared){
                    // The position is read only from a prepared player, and it is kept so that the
                    // next onPrepared seeks back to it.
                    mVideoPosition = mPlayer.getCurrentPosition();
                }
                // Zeroing the stored size makes the next surfaceChanged count as a change, even
                // when the new surface has the same size as the old one.
                mSurfaceWidth = 0;
                mSurfaceHeight = 0;
                stop();
            } catch (Exception e) {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
    };

    /**
     * コンストラクタです。
     * @param context
     */
    public MovieView(Context context) {
        super(context);
        initialize();
    }
    
    /**
     * 初期化処理です。
     */
    private void initialize(){
        // Wires the player callbacks and the surface callback before any file is set, so every
        // later prepare and surface event reaches this view.
        mPlayer.setOnPreparedListener(prepareListener);
        mPlayer.setOnCompletionListener(completionListener);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnVideoSizeChangedListener(videoSizeChangeListener);
        getHolder().addCallback(callBack);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * 一時停止します。
     */
    private void pause() {
        // Only a playing player is paused and reported. When it is not playing, mVideoPosition
        // keeps its last value, which saveState and the next prepare then use.
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            mVideoPosition = mPlayer.getCurrentPosition();
            if (mOnStateNotificationListener != null) {
                mOnStateNotificationListener.onPause();
            }
        }
    }
    
    /**
     * MoviewViewの表示サイズを考慮して再生サイズを決定します。
     * 動画幅・高さが表示領域に収まったうえで、動画の縦横比を保存する為、
     * 表示領域の高さ・幅のうち、
     * 動画の縦横比を維持していた際に収まる方よりも小さいサイズに設定されます。
     * @param movieWidth  入力:表示領域の幅 [ピクセル]
     * @param miovieHeight 入力:表示領域の高さ [ピクセル]
     */
    private void saveTargetAspect(int movieWidth, int miovieHeight){
        // Callers reach this only with both video dimensions nonzero, which the divisions below
        // need. It adjusts the target already set by updateTargetSize.
        int arrowMoveWidth = mVideoWidth;
        int arrowMoveHeight = mVideoHeight;
        // Compares the display's aspect with the video's by cross-multiplying, so no division is
        // needed. Example: a 360x640 video in a full-screen 800x600 display gives 600*360=216000 <
        // 800*640=512000. The height stays 600, and the width becomes 600*360/640 = 337 after
        // integer division.
        if(miovieHeight * arrowMoveWidth < movieWidth * arrowMoveHeight){
            //該当動画の幅を基準に、サーフェスで規定された高さとのアスペクトを求めた場合の高さの方が大きい
            if(miovieHeight < mTargetHeight){
                //サーフェスで規定されている高さの方が小さいので、その高さに合わせる
                mTargetHeight = miovieHeight;
            }
            mTargetWidth = (mTargetHeight * arrowMoveWidth) / arrowMoveHeight;
            return;
        }
        // Otherwise the width is the limit. Example: a 640x360 video full screen in 800x600 gives
        // 384000, which is not below 288000. The width stays 800 and the height becomes
        // 800*360/640 = 450.
        if(movieWidth < mTargetWidth){
            //サーフェスで規定されている幅の方が小さいので、その幅に合わせる
            mTargetWidth = movieWidth;
        }
        mTargetHeight = (mTargetWidth * arrowMoveHeight) / arrowMoveWidth;
    }

    /**
     * 動画を開始します。
     */
    private void startMovie(){
        // Needs both a file and a live surface. Whichever of setPlayFile and surfaceCreated
        // happens second performs the load.
        if (mFilePath == null || !mIsSurfaceCreated){
            return;
        }
        
        //プレイヤーストップ
        stop();

        try {
            // reset returns the player to idle so a new data source can be set. mIsPrepared stays
            // false until onPrepared runs again.
            mPlayer.reset();
            mIsPrepared = false;
            mPlayer.setDataSource(mFilePath);
            mPlayer.setDisplay(getHolder());
            mPlayer.prepare();
        } catch (IllegalArgumentException e) {
            // All three failure kinds are routed the same way: to the state listener when one is
            // set, otherwise to the general exception listener.
            if (mOnStateNotificationListener != null) {
                mOnStateNotificationListener.onPreparationError(e);
            } else {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        } catch (IllegalStateException e) {
            if (mOnStateNotificationListener != null) {
                mOnStateNotificationListener.onPreparationError(e);
            } else {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        } catch (IOException e) {
            if (mOnStateNotificationListener != null) {
                mOnStateNotificationListener.onPreparationError(e);
            } else {
                XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
            }
        }
    }
    
    /**
     * 再生を停止します。
     */
    private void stop() {
        // Resets the player to idle and cancels any pending timeout check, so a check posted for
        // an earlier load cannot report after a stop or reload. The file must go through
        // startMovie again before it can play.
        mPlayer.reset();
        if (mPlayer.isPlaying() && mOnStateNotificationListener != null) {
            mOnStateNotificationListener.onStop();
        }
       mIsPrepared = false;
       mHandler.removeCallbacks(mPlayCheckRunnable);
    }
    
    /**
     * 準備済みなら再生します。
     */
    private boolean tryStart() {
        // All four conditions must hold: the player is prepared, not already playing, start has
        // been requested, and the surface size equals the video size. This is called from start(),
        // onPrepared, onVideoSizeChanged and surfaceChanged, so whichever of these completes the
        // set starts playback. It returns true only then.
        if (mIsPrepared && !mPlayer.isPlaying() 
                && mRequestState == STATE_START
                && mSurfaceWidth == mVideoWidth
                && mSurfaceHeight == mVideoHeight) {
            reloadVolume();
            mPlayer.start();
            if (mOnStateNotificationListener != null) {
                mOnStateNotificationListener.onStart();
            }
            return true;
        }
        return false;
    }
    
    /**
     * MoviewViewの表示サイズを考慮して再生サイズを決定します。
     * 基本的には、動画が表示領域に収まるように調整されます。
     * サーフェスの表示領域が動画幅・高さのいずれか、もしくは両方未満である場合に、
     * 本来の幅や高さに合わせて動画のサイズが設定されます。
     * 両方の幅が足りている場合は、本来の動画サイズになります。
     * 
     */
    private void updateTargetSize(){
        // The targets are cleared first, so each early return leaves 0x0, which onMeasure turns
        // into a 1x1 view.
        mTargetWidth = 0;
        mTargetHeight = 0;
        if(mVideoWidth == 0 && mVideoHeight == 0){
            //ビデオ情報がまだセットされていないので処理中断
            return;
        }
        //サーフェスから取得できるサイズの整合性が怪しいので
        //親コンテナの情報(現時点ではScalableView)を使用して表示サイズを決定する
        int targetWidth = mDisplayWidth;
        int targetHeight = mDisplayHeight;
        // The size given to setDisplaySize takes priority. If either of its sides is zero, the
        // size recorded on the first measure is used instead.
        if(targetWidth == 0 || targetHeight == 0){
            targetWidth = mWindowWidth;
            targetHeight = mWindowHeight;
        }
        
        if(targetWidth <= 0 || targetHeight <= 0){
            //ターゲット取得失敗のため中断
            return;
        }
        
        if (mIsFullScreen) {
            // 画面いっぱいに拡大表示するモード
            mTargetWidth = targetWidth;
            mTargetHeight = targetHeight;
        } else {
            // Without full screen, the video keeps its own size on each side that fits and is
            // clamped to the display on each side that does not, checking each side separately.
            // Example: a 1280x720 video in an 800x600 display gives 800x600 here, then 800x450 if
            // aspect saving is on.
            mTargetWidth = mVideoWidth;
            mTargetHeight = mVideoHeight;
            
            if (targetWidth < mVideoWidth) {
                mTargetWidth = targetWidth;
            }
            if (targetHeight < mTargetHeight) {
                mTargetHeight = targetHeight;
            }
        }
        
        // Aspect saving then shrinks one side of this result to the video's ratio.
        if (mIsSaveAspect) {
            saveTargetAspect(targetWidth, targetHeight);
        }
    }
    
    /*
     * (非 Javadoc)
     * @see android.view.SurfaceView#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing failures go to the exception listener instead of being thrown.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
        }
    }
    
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view goes with its window and is not shown again, so its player is released.
        mPlayer.release();
    }

    /**
     * サーフェスの表示領域を指定ピクセル数に応じて決定します。
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The first measure, made before any window size is known, records the default
            // measured size. updateTargetSize falls back to this size when no display size was
            // set, and later measures do not update it.
            if (mWindowWidth == 0 && mWindowHeight == 0) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                mWindowWidth = getMeasuredWidth();
                mWindowHeight = getMeasuredHeight();
            }
            
            // アスペクト比保存OFFかつ画面いっぱいモードONの場合は
            // 標準の計測結果を使用し、以降の処理を実行しない
            if (!mIsSaveAspect && mIsFullScreen) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            
            // Otherwise the view takes exactly the computed target size. While no target is known
            // yet, it measures 1x1.
            if(mTargetWidth != 0 && mTargetHeight != 0){
                setMeasuredDimension(mTargetWidth, mTargetHeight);
            }else{
              setMeasuredDimension(1, 1);
            }
           
        } catch (Exception e) {
            XmdfUIBase.onXmdfException(e, mOnXmdfExceptionListener);
        }
    }

    /**
     * 再生中のファイルパスを取得します。
     * @return 再生中のファイルパス
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * 再生要求状態を取得します。
     * @return 再生要求状態
     */
    public byte getRequestState() {
        return mRequestState;
    }

    /**
     * 再生中かどうかを判別します。
     * @return 再生中の場合はtrue
     */
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * 一時停止します。
     */
    public void pausePlayer() {
        mRequestState = STATE_PAUSE;
        pause();
    }

    /**
     * 再生を停止し、再生ファイルを解放します。
     */
    public void releaseFile() {
        //プレイヤーストップ
        stop();
        // Clearing the path after passing it to MediaManager.deleteFile makes a later
        // surfaceCreated skip startMovie.
        MediaManager.deleteFile(mFilePath);
        mFilePath = null;
    }

    /**
     * プレイヤーのボリュームを取得し直します。
     */
    public void reloadVolume() {
        MediaManager.reloadVolume(getContext(), mPlayer);
    }
    
    /**
     * 動画プレイヤの状態を復元します。
     * @param savedInstanceState 状態情報
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Only the position is restored. If the player is already prepared it seeks now;
            // otherwise the next onPrepared seeks to the stored value.
            StateData status = (StateData)savedInstanceState.getParcelable(SAVE_SATTE_KEY);
            if (status != null) {
               mVideoPosition = status.mPosition;
               if (mIsPrepared) {
                   setPlayPosition(mVideoPosition);
               }
            }
        }
    }
    
    /**
     * 動画プレイヤの状態を保存します。
     * @param savedInstanceState 状態情報
     */
    public void saveState(Bundle savedInstanceState) {
        //状態を保存
        pause();
        // When the video is playing, pause stores the current position first. Otherwise the last
        // stored position is saved.
        StateData.saveStatus(savedInstanceState, mVideoPosition);
    }
    
    /**
     * 動画の表示サイズを設定します。
     * @param width 入力:動画の表示サイズ(幅) [ピクセル]
     * @param height 入力:動画の表示サイズ(高さ) [ピクセル]
     */
    public void setDisplaySize(int width, int height) {
        // These values are only stored. They take effect at the next updateTargetSize, which runs
        // when the video size is reported.
        mDisplayWidth = width;
        mDisplayHeight = height;
    }
    
    /**
     * 画面いっぱいに表示するかどうかを設定します。
     * @param isFullScreen 入力:画面いっぱいに表示する場合はtrue
     */
    public void setIsFullScreen(boolean isFullScreen){
        mIsFullScreen = isFullScreen;
    }
    
    /**
     * 縦横比保存を設定します。
     * @param isSave 入力:縦横比保存設定 trueで縦横比保存ON falseで縦横比保存OFF
     */
    public void setIsSaveAspect(boolean isSave) {
        mIsSaveAspect = isSave;
    }

    /**
     * 動画再生状態が変化した際の通知リスナーを設定します。
     * @param l 入力:状態変化通知リスナー
     */
    public void setOnVideoStateChangeListener(OnStateNotificationListener l) {
        mOnStateNotificationListener = l;
    }

    /**
     * 動画エラーリスナを設定します。
     * @param l 入力:エラーリスナ
     */
    public void setOnXmdfExceptionListener(XmdfUIBase.OnXmdfExceptionListener l) {
        mOnXmdfExceptionListener = l;
    }

    /**
     * 再生するファイルを指定します。
     * ※まだ再生はされません。
     * @param strPath 入力:ファイルパス
     */
    public void setPlayFile(String strPath) {
        //再生停止
        stop();
        // Clears the pending check, the position and all sizes, so nothing from the previous file
        // carries over. The request state is left as it was, so a file set after start() begins
        // playing once it is ready. startMovie loads it now if the surface exists; otherwise
        // surfaceCreated does.
        mIsPrepared = false;
        mHandler.removeCallbacks(mPlayCheckRunnable);
        mFilePath = strPath;
        mVideoPosition = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mTargetWidth = 0;
        mTargetHeight = 0;
        startMovie();
    }

    /**
     * 再生位置を変更します
     * @param msec 入力:再生位値(単位:ミリ秒)
     */
    public void setPlayPosition(int msec) {
        // The position is not written to mVideoPosition, so a later surface rebuild resumes from
        // the last stored position instead.
        mPlayer.seekTo(msec);
    }

    /**
     * 動画再生を開始します。
     */
    public void start() {
        // The request is recorded first, so if the player is not ready yet, a later callback
        // starts playback through tryStart.
        mRequestState = STATE_START;
        tryStart();
    }
    
    /**
     * 再生を停止します。
     */
    public void stopPlayer() {
        // STATE_STOP is not STATE_START, so later callbacks will not restart playback until
        // start() is called again.
        mRequestState = STATE_STOP;
        stop();
    }
    
    /**
     * 動画の再生状態変化の通知用リスナーです。
     */
    public interface OnStateNotificationListener {
        /**
         * 動画の再生が開始された際に呼び出されます。
         */
        public void onStart();
        
        /**
         * 動画が一時停止された際に呼び出されます。
         */
        public void onPause();
        
        /**
         * 動画の再生が停止された際に呼び出されます。
         */
        public void onStop();
        
        /**
         * 動画の再生が正常終了された際に呼び出されます。
         */
        public void onCompletion();
        
        /**
         * 動画の再生準備に失敗した際に呼び出されます。
         * @param e 例外情報
         */
        public void onPreparationError(Exception e);
        
        /**
         * 動画再生準備がタイムアウトした際に呼び出されます。
         */
        public void onTimeOutError();        
    }
    
    /**
     * 状態保存用Parcelable
     */
    public static final class StateData implements Parcelable {
        /** 再生位置(単位:ミリ秒) */
        private int mPosition;
        
        /**
         * コンストラクタ
         * @param position 再生位置(単位:ミリ秒)
         */
        private StateData(int position) {
            mPosition = position;
        }
        /**
         * コンストラクタ
         * @param in パーセル
         */
        private StateData(Parcel in) {
            readFromParcel(in);
        }
        
        /**
         * Parcellableの作成クラスです。
         */
        public static final Parcelable.Creator<StateData> CREATOR = new Parcelable.Creator<StateData>() {
            @Override
            public StateData createFromParcel(Parcel in) {
                return new StateData(in);
            }
            
            @Override
            public StateData[] newArray(int size) {
                return new StateData[size];
            }
        };
        
        @Override
        public int describeContents() {
            return 0;
        }
        /**
         * Parcellable書き込み処理です。
         * @param dest 反映対象
         * @param flags フラグ
         */
        
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the single int that readFromParcel reads back, and the two must stay in the
            // same order.
            dest.writeInt(mPosition);
        }
        
        /**
         * Parcellable読み込み処理です。
         * @param in パーセル
         */
        private void readFromParcel(Parcel in) {
            // A null parcel leaves the position at its default of zero.
            if (in == null) {
                return;
            }
            mPosition = in.readInt();
        }
    
        /**
         * 状態情報を保存します。
         * @param savedInstanceState 保存対象
         * @param position 画面位置(単位:ミリ秒)
         */
        public static void saveStatus(Bundle savedInstanceState, int position) {
            if (savedInstanceState != null) {
                // Stored under the same key that restoreState reads. A null bundle is ignored.
                savedInstanceState.putParcelable(SAVE_SATTE_KEY, new StateData(position));
            }
        }
    }
}
