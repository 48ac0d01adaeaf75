/*
 * Full-screen video player started by an Intent whose extras carry the file path, the exception
 * dialog's message and button ids, and an optional background resource. onCreate centres a
 * MovieView in a RelativeLayout, gives it the file, and starts playback when mIsUserRequestPlay is
 * set. That flag and the MovieView's state survive recreation through the saved-instance Bundle.
 * Playback starts from both onResume and onWindowFocusChanged and pauses in onPause; the file is
 * released when the activity is finishing. MovieView callbacks finish the activity on completion
 * or error and switch the soft guide key between its stop and restart forms.
 */
package jp.co.welrirel.android.xmdf.app;

import android.os.Bundle;
import android.widget.RelativeLayout;

import jp.co.welrirel.android.xmdf.app.view.MovieView;

public class VideoPlayerActivity extends AbstractSoftGuideKeyActivity {
    /** インテントのファイルパスキー */
    public static final String INTENT_FILE_PATH_KEY = "intentFilePathKey";
    /** 例外ダイアログボタンIDキー */
    public static final String INTENT_EXCEPTION_BUTTON_ID_KEY = "intentExceptionButtonIdKey";
    /** 例外ダイアログメッセージIDキー */
    public static final String INTENT_EXCEPTION_MESSAGE_ID_KEY = "intentExceptionMessageIdKey";
    /** 背景色指定キー */
    public static final String INTENT_SET_BG_KEY = "intentSetBgColorKey";
    /** ソフトガイドキー停止キー */
    public static final String INTENT_SET_SOFTGUIDEKEY_STOP_KEY = "intentSetSoftGuideKeyStopKey";
    /** ソフトガイドキー停止アイコンキー */
    public static final String INTENT_SET_SOFTGUIDEKEY_STOP_ICON = "intentSetSoftGuideIconStopKey";
    /** ソフトガイドキー再開キー */
    public static final String INTENT_SET_SOFTGUIDEKEY_RESTART_KEY = "intentSetSoftGuideKeyRestartKey";
    /** ソフトガイドキー再開アイコンキー */
    public static final String INTENT_SET_SOFTGUIDEKEY_RESTART_ICON = "intentSetSoftGuideIconRestartKey";
    /**
     * Created only when a file path is present; onPause sets it to null once the activity is
     * finishing.
     */
    private MovieView mMovieView;
    /** ユーザーから再生が要求されているかどうか */
    private boolean mIsUserRequestPlay = true;
    /** 自身の状態保持用ID */
    private static final String SAVE_SATTE_KEY = "VideoPlayerActivitySaveKey";

    /**
     * Taken from INTENT_FILE_PATH_KEY; a missing path ends the activity in onCreate.
     */
    private String mFilePath;
    /**
     * Both dialog ids are read with getInt, so an absent extra gives 0.
     */
    private int mExceptionDialogMessageId;
    private int mExceptionDialogButtonId;

    /**
     * Chooses the soft guide key form that matches the play request, then sets up its click
     * handling and registers it.
     */
    private void initSoftkey(Bundle savedInstanceState) {
        if (mIsUserRequestPlay) {
            setSoftGuideKeyStop();
        } else {
            setSoftGuideKeyRestart();
        }
        clickEventSoftkey();
        regSoftGuideKey();
    }

    /**
     * ソフトガイドキーを停止にする
     */
    private void setSoftGuideKeyStop() {
    }

    /**
     * ソフトガイドキーを再開にする
     */
    private void setSoftGuideKeyRestart() {
    }

    /**
     * ソフトガイドキーのイベント設定
     */
    private void clickEventSoftkey() {
    }

    /**
     * ソフトガイドキーの初期化
     */
    @Override
    public void initSoftGuideKey() {
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Setup stops here when the viewer is already finishing.
            if (isViewerFinishing()) {
                return;
            }
        } catch (SecurityException e) {
            // 起動時のSecurityExceptionは無視して処理を続行する
        }

        try {
            final Bundle bundle = getIntent().getExtras();
            // Without extras there is nothing to play, so the activity closes.
            if (bundle == null) {
                finish();
            } else {
                mFilePath = bundle.getString(INTENT_FILE_PATH_KEY);

            mExceptionDialogButtonId = bundle.getInt(INTENT_EXCEPTION_BUTTON_ID_KEY);
            mExceptionDialogMessageId = bundle.getInt(INTENT_EXCEPTION_MESSAGE_ID_KEY);

                // The window background is replaced only when this key is present.
                if (bundle.containsKey(INTENT_SET_BG_KEY)) {
                    getWindow().setBackgroundDrawableResource(bundle.getInt(INTENT_SET_BG_KEY));
                }

                // ファイルパスがnullでないか
                if (mFilePath != null) {
                    // 動画プレイヤーを生成する
            mMovieView = new MovieView(this);

                    // WRAP_CONTENT together with CENTER_IN_PARENT keeps the video at its own size,
                    // centred on screen.
                    final RelativeLayout rl = new RelativeLayout(this);
                    final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // プレイヤーを中央配置する
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rl.addView(mMovieView, params);
                    setContentView(rl);

                    // ○リスナー設定
                    mMovieView.setOnVideoStateChangeListener(mOnStateNotificationListener);
                    // The activity itself receives the MovieView's exceptions.
                    mMovieView.setOnXmdfExceptionListener(this);

             mMovieView.setPlayFile(mFilePath);
            // On recreation, the saved view state and the saved play request replace the defaults.
            if (savedInstanceState != null) {
                mMovieView.restoreState(savedInstanceState);
                mIsUserRequestPlay = savedInstanceState.getBoolean(SAVE_SATTE_KEY);
            }
            initSoftkey(savedInstanceState);
            // Starts only while a play request is recorded.
            if (mIsUserRequestPlay) {
                mMovieView.start();
            }
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            // Any failure during setup goes to the activity's exception handling.
            onXmdfException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            // When finishing, the file is released and the view dropped. Otherwise playback is
            // only paused, so onResume or a focus change can start it again.
            if (isFinishing()) {
                // 終了時の場合
                mMovieView.releaseFile();
                mMovieView = null;
            } else {
                // 動画を一時停止
                mMovieView.pausePlayer();
            }
        } catch (Exception e) {
            onXmdfException(e);
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Starting also waits for window focus; onWindowFocusChanged covers the case where focus
        // arrives after onResume.
        if (hasWindowFocus()) {
            if (mIsUserRequestPlay) {
            // 動画を再生する
            mMovieView.start();
            }
        }
    }

    /*
     * (非 Javadoc)
     *
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mMovieView must still exist here; it is set to null only in onPause while finishing.
        mMovieView.saveState(outState);
        outState.putBoolean(SAVE_SATTE_KEY, mIsUserRequestPlay);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (mIsUserRequestPlay) {
            mMovieView.start();
        }
        }
    }

    @Override
    public void onFinalizeApp() {
        // Detaches the state listener so no further callbacks reach this activity.
        super.onFinalizeApp();
        // リスナーを削除する
        mMovieView.setOnVideoStateChangeListener(null);
    }

    @Override
    public int setExceptionDialogButtonId() {
        // Hands the button id received through the Intent to the exception dialog.
        return mExceptionDialogButtonId;
    }

    @Override
    public int setExceptionDialogMessageId() {
        return mExceptionDialogMessageId;
    }

    @Override
    public void softGuideKeyClickEventSet() {
        try {
            clickEventSoftkey();
            regUpdateSoftGuideKey();
        } catch (Exception e) {
            onXmdfException(e);
        }
    }

    /** イベント通知用リスナー */
    private MovieView.OnStateNotificationListener mOnStateNotificationListener 
    													= new MovieView.OnStateNotificationListener() {

        // Completion, a preparation error and a timeout all close the player.
        @Override
        public void onCompletion() {
            // 再生が完了したらプレイヤーを終了
            finish();
        }

        @Override
        public void onPause() {
            // Pausing or stopping switches the soft key to its restart form, while starting
            // switches it to its stop form.
            applySoftGuideKeyRestart(VideoPlayerActivity.this);
        }

        @Override
        public void onPreparationError(Exception e) {
            finish();
        }

        @Override
        public void onStart() {
            applySoftGuideKeyStop(VideoPlayerActivity.this);
        }

        @Override
        public void onStop() {
            applySoftGuideKeyRestart(VideoPlayerActivity.this);
        }

        @Override
        public void onTimeOutError() {
            finish();
        }

    };
    /** 再生停止 */
    public static void applySoftGuideKeyStop(VideoPlayerActivity activity) {
        // Calls the private setter on the given activity; the listener passes
        // VideoPlayerActivity.this.
        activity.setSoftGuideKeyStop();
    }
    /** 再生再開 */
    public static void applySoftGuideKeyRestart(VideoPlayerActivity activity) {
        activity.setSoftGuideKeyRestart();
    }
}
