/*
 * Owns a SelectBarView with select and release buttons and reports the chosen content IDs to a
 * SelectBarListener. setBooks or setGroupBooks fills mBooks with content IDs. A touch-down on
 * either button records sMode, marks mStatus EXECUTE and starts SelectBookTitleThread, which
 * copies mBooks into mSelectIds off the calling thread and posts SUCCESS. SelectBookTitleHandler,
 * created on the thread that starts the run, then sets mStatus and calls onNotifySelectComplete
 * with mSelectIds. cancel halts the thread, which posts CANCEL. While mStatus is EXECUTE, further
 * touches start nothing.
 */
package jp.telbevo.reader.shelf.bar;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.display.Logger2;

import java.util.ArrayList;

import jp.telbevo.reader.model.BookTitleModelSmall;
import jp.telbevo.reader.shelf.GroupViewContentsArrayElement;

/**
 * 複数選択用クラス
 */
public class SelectBarController
{
    private final static String LOG_TAG = "SelectBarController";

    /**
     * 選択状態
     */
    public enum SELECT_STATUS {
        /**
         * STAT_NONE until the first run; STAT_EXECUTE from touch-down until the handler receives a
         * message or cancel runs.
         */
        STAT_NONE, STAT_EXECUTE, STAT_CANCEL, STAT_FAILED, STAT_SUCCESS
    }

    /**
     * 現在の選択状態
     */
    private SELECT_STATUS mStatus = SELECT_STATUS.STAT_NONE;

    /**
     * Self reference handed to the listener; set near the end of the constructor.
     */
    private SelectBarController mSelectBar = null;
    private SelectBarListener mEventListener = null;
    private Activity mActivity = null;
    public SelectBarView mSelectView = null;
    /**
     * Replaced on every start and cleared by the handler when any message arrives.
     */
    private SelectBookTitleThread mSelectBookTitleThread = null;
    private SelectBookTitleHandler mSelectBookTitleHandler = null;
    /**
     * Filled by the worker thread and passed to the listener as the same list object, which the
     * next run clears and refills.
     */
    private ArrayList<String> mSelectIds = null;
    /**
     * Content IDs of the current shelf or group; the thread reads this list itself, not a copy.
     */
    protected ArrayList<String> mBooks = null;

    /**
     * 実行モード
     */
    private EXEC_MODE sMode;

    /**
     * 選択処理専用Thread
     */
    public class SelectBookTitleThread extends Thread {
        private Handler mHandler = null;
        private EXEC_MODE mMode = EXEC_MODE.EXEC_SELECT;
        private ArrayList<String> mBookTitles = null;
        /**
         * Set by halt; run checks it after the copy, so a halted run posts no SUCCESS.
         */
        private boolean isHalt = false;

        public SelectBookTitleThread(Handler handler, EXEC_MODE mode,
                ArrayList<String> Books) {
            mHandler = handler;
            mMode = mode;
            mBookTitles = Books;
        }

        /**
         * Posts CANCEL itself, so the handler records STAT_CANCEL even when run has nothing left
         * to post.
         */
        public void halt() throws InterruptedException {
            isHalt = true;
            interrupt();
            Message msg = new Message();
            msg.what = CANCEL;
            mHandler.sendMessage(msg);
        }

        @Override
        public void run() {
            // addSelectContents does not check the interrupt flag; only isHalt decides whether
            // SUCCESS is posted.
            addSelectContents(mMode, mBookTitles);
            if (isHalt) {
                return;
            }
            Message msg = new Message();
            msg.what = SUCCESS;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 選択処理 実行スレッドからの呼び出し専用ハンドラ
     */
    public class SelectBookTitleHandler extends Handler {
        /**
         * Runs on the looper of the thread that created the handler, which for a touch-started run
         * is the UI thread.
         */
        @Override
        public void handleMessage(Message msg) {
            // Cleared before the checks, so the next start finds no stale thread even when there
            // is no listener.
            mSelectBookTitleThread = null;
            if (msg == null) {
                return;
            }
            if (mEventListener == null) {
                return;
            }

            switch (msg.what) {
            case SUCCESS:
            // Any code other than CANCEL or FAIL takes the success path and notifies the listener.
            default:
                mStatus = SELECT_STATUS.STAT_SUCCESS;
                mEventListener.onNotifySelectComplete(mSelectBar, mSelectIds);
                break;
            case CANCEL:
                mStatus = SELECT_STATUS.STAT_CANCEL;
                break;
            case FAIL:
                mStatus = SELECT_STATUS.STAT_FAILED;
                break;
            }
        }

    }

    /**
     * 実行モード
     */
    public static enum EXEC_MODE {
        /** 選択機能 */
        EXEC_SELECT,
        /** 解除機能 */
        EXEC_RELEASE
    };

    /**
     * 選択Thread用 ステータス
     */
    private static final int SUCCESS = 0;
    private static final int FAIL = 1;
    private static final int CANCEL = 2;

    /**
     * The view gets its listeners and is hidden before it is added to the parent; with a null
     * parent it stays detached and is reachable only through mSelectView.
     */
    public SelectBarController(Activity activity, ViewGroup parent) {

        mActivity = activity;

        mSelectIds = new ArrayList<String>();
        mBooks = new ArrayList<String>();

        mSelectView = new SelectBarView(mActivity);
        mSelectView.setSelectButtonEvent(new SelectControl());
        mSelectView.setReleaseButtonEvent(new ReleaseControl());

        // 初期は非表示
        setBarVisible(false);

        mSelectBar = this;

        // 親ビューに追加
        if (parent != null) {
            parent.addView(mSelectView);
        }
    }

    /**
     * 選択バーの表示 下側にpadding表示
     *
     * @param visible
     *            表示設定
     */
    public void setBarVisible(boolean visible) {
        // Defaults to showing the bottom padding.
        setBarVisible(visible, true);
    }

    /**
     * 選択バーの表示
     *
     * @param visible
     *            表示設定
     * @param isvisiblePaddingBottom
     *            下側padding表示/非表示
     */
    public void setBarVisible(boolean visible, boolean isvisiblePaddingBottom) {
        // Padding is applied before the visibility change, so the next layout uses it.
        mSelectView.visiblePaddingBottom(isvisiblePaddingBottom);
        if (visible) {
            mSelectView.setVisibility(View.VISIBLE);
        } else {
            mSelectView.setVisibility(View.GONE);
        }
    }

    /**
     * 個別処理のコンテンツセット
     *
     * @param mode
     *            実行モード
     * @param addIds
     *            bookIDセット
     * @return 常にfalse
     */
    private boolean addSelectContents(EXEC_MODE mode, ArrayList<String> addIds) {
        // A null list leaves mSelectIds untouched, so IDs from the previous run remain.
        if (addIds == null) {
            return false;
        }

        // Cleared first so IDs from an earlier run are not mixed in; both modes then copy the
        // whole list, and the method always returns false.
        mSelectIds.clear();

        if (mode == EXEC_MODE.EXEC_SELECT) {
            mSelectIds.addAll(addIds);
        } else {
            mSelectIds.addAll(addIds);
        }
        return false;
    }

    /**
     * 選択バー 選択処理実行
     *
     * @param v
     *            選択バー
     * @param mode
     *            実行モード
     */
    private void onSelectBarClick(View v, EXEC_MODE mode) {
        // Without a listener nothing starts and the status stays as it was.
        if (mEventListener == null) {
            return;
        }
        // A second touch-down while a run is pending is dropped.
        if (isExecuting()) {
            return;
        }
        // 実行中に設定
        mStatus = SELECT_STATUS.STAT_EXECUTE;
        try {
            startSelectBookTitleThread(mode);
        } catch (InterruptedException e) {
            e.toString();
            Logger2.debug();
        }
    }

    /**
     * 選択処理実行スレッド開始
     *
     * @param mode
     *            実行モード
     */
    private void startSelectBookTitleThread(EXEC_MODE mode)
            throws InterruptedException {
        // A previous thread is interrupted if still running and dropped along with its handler
        // before fresh ones are created.
        if (mSelectBookTitleThread != null) {
            if (mSelectBookTitleThread.isAlive()) {
                mSelectBookTitleThread.interrupt();
            }

            mSelectBookTitleThread = null;
            mSelectBookTitleHandler = null;
        }

        mSelectBookTitleHandler = new SelectBookTitleHandler();
        mSelectBookTitleThread = new SelectBookTitleThread(
                mSelectBookTitleHandler, mode, mBooks);
        mSelectBookTitleThread.start();
    }

    /**
     * スレッドを止める
     */
    public void cancel() {
        if (mSelectBookTitleThread != null) {

            try {
                mSelectBookTitleThread.halt();
            } catch (InterruptedException e) {
                e.toString();
                Logger2.debug();
            }

        }
        // The status becomes STAT_CANCEL even when no thread exists.
        mStatus = SELECT_STATUS.STAT_CANCEL;
    }

    /**
     * 現在の実行モードを取得
     *
     * @return 実行モード
     */
    public EXEC_MODE getExecMode() {
        // Null until the first touch-down on either button.
        return sMode;
    }

    /**
     * 選択バーの表示設定
     *
     * @return true:表示 false:非表示
     */
    public boolean isBarVisible() {
        return mSelectView.getVisibility() == View.VISIBLE;
    }

    /**
     * 選択処理実行状態の確認
     *
     * @return true:選択処理中 false:それ以外
     */
    public boolean isExecuting() {
        return mStatus == SELECT_STATUS.STAT_EXECUTE;
    }

    /**
     * 本棚のコンテンツをセット
     *
     * @param books
     *            本棚のコンテンツ
     */
    public void setBooks(ArrayList<BookTitleModelSmall> books) {
        // Category titles and null items are skipped; for [title A, category, null, title B] the
        // list becomes [idA, idB].
        if (mBooks != null) {
            mBooks.clear();
            for (BookTitleModelSmall item : books) {
                if ((mBooks != null) && ((item != null) && !item.isCategoryTitle())) {
                    mBooks.add(item.getContentsID());
                }
            }
        }
    }

    /**
     * リスナーセット
     *
     * @param listener
     */
    public void setEventListener(SelectBarListener listener) {
        mEventListener = listener;
    }
    
    /**
     * セットグループブック
     * @param groupBooks 対象グループ
     */
    public void setGroupBooks(ArrayList<GroupViewContentsArrayElement> groupBooks){
        if (mBooks != null) {
            mBooks.clear();
            for (GroupViewContentsArrayElement item : groupBooks) {
                // Null items and entries whose content ID is empty are skipped.
                if ((mBooks != null) && (item != null && 0 < item.getContentId().length())) {
                    mBooks.add(item.getContentId());
                }
            }
        }
    }

    /**
     * 選択機能実行用コントロール
     */
    public class SelectControl implements View.OnTouchListener {
        /**
         * Touch-down both highlights the button and starts the run with sMode set to EXEC_SELECT;
         * returning true keeps the gesture, so the UP that clears the highlight is delivered.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setSelected(true);
                onSelectBarClick(v, sMode = EXEC_MODE.EXEC_SELECT);
                break;

            case MotionEvent.ACTION_UP:
                v.setSelected(false);
                break;
            default:
                break;
            }
            return true;
        }
    }

    /**
     * 解除機能実行用コントロール
     */
    public class ReleaseControl implements View.OnTouchListener {
        /**
         * Same flow as SelectControl, but sMode is set to EXEC_RELEASE.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setSelected(true);
                onSelectBarClick(v, sMode = EXEC_MODE.EXEC_RELEASE);
                break;

            case MotionEvent.ACTION_UP:
                v.setSelected(false);
                break;

            default:
                break;
            }
            return true;
        }
    }
}
