package jp.co.welrirel.android.xmdf.app;

import preference.PreferenceKey;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import app.display.Logger2;
import app.display.PageLayout;
import app.afterreading.ViewerBook;
import app.jallavo.SizeChangeListener;
import app.storage.ReaderDatabase;
import app.websearch.SearchDialog;
import app.websearch.WebSearchCallback;
import bookmark.BookmarkException;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.CharSelectListener;
import jp.telbevo.reader.commonmenu.viewer.MarkerSelectListener;
import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.BookConfig;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.MarkInfo;
import jp.co.welrirel.android.xmdf.app.view.ImeEditText;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.MediaListenerImpl;
import jp.co.welrirel.android.xmdf.depend.VibrationListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;
import jp.co.welrirel.android.xmdfBook.PointerInfo;

/**
 * 各種UIを実装するクラス.<BR>
 */
public class XmdfUIBase {
    /** スケーラブルビューを必要としないコンテンツを表示している */
    public static final int ACTIVE_VIEW_NORMAL = 0;

    /** スケーラブルビューを必要とするコンテンツを表示している */
    public static final int ACTIVE_VIEW_SCARABLE = 1;

    /** テキストスクロールバーを使用するコンテンツを表示している */
    public static final int ACTIVE_VIEW_BODY_SCALABLE = 2;

    /** 文字選択の最大数(文字) */
    public static final int CHARSELECT_MAX_LEN = 1000;

    /** 検索文字数の最大数(文字) */
    public static final int MAX_SEARCH_LENGTH = 255;

    /** 標準ズーム倍率の定数 */
    private static final int DEFAULT_MAGNIFY = 100;
    /** スクロール時間の定数 */
    private static final int SCROLL_DURATION = 300;
    /** スクロール距離の微調整分(ドット) */
    public static final int ADJUST_SCROLL_DISTANCE = 1000;
    /** タップスクロールを無効とした定数 */
    private static final int DISABLE_TAP_SCROLL = 0;
    /** タップスクロールをデフォルト値に基づき有効とした定数 */
    private static final int ENABLE_TAP_SCROLL_DEPEND = 1;
    /** ページ移動時のスクロール距離の定数 */
    private static final int PAGE_MOVE_AMOUNT = 16;
    /** タップスクロール時のスクロール距離の定数 */
    private static final int TEXT_SCROLL_AMOUNT = 32; // テキスト一行スクロール
    /** タップスクロール時のスクロール距離の定数 */
    private static final int COMIC_SCROLL_AMOUNT = 96; // 縦書画像一行スクロール
    /** 端点を差す矢印のタッチエリアxの範囲 */
    public static final float OPTIONMENU_LEFT_TOUCHAREA = 2; // 矢印の先端の領域
    /**
     * The arrow's touch area is measured in fifths of its width, using
     * OPTIONMENU_TOUCHAREA_DIVIDE_NUM as the divisor.
     */
    public static final float OPTIONMENU_RIGHT_TOUCHAREA = 3; // 矢印の先端の領域
    public static final float OPTIONMENU_TOUCHAREA_DIVIDE_NUM = 5; // 選択範囲のOptionMenuの表示位置変更

    /** 文字選択していない状態 */
    public static final int STATE_NOT_CHAR_SEL = 0;
    /** 文字選択開始時の状態 */
    public static final int STATE_CHAR_SEL_START = 1;
    /** selection変更完了時の状態 */
    public static final int STATE_CHAR_SEL_FIX = 2;
    /** selection端点の変更開始時の状態 */
    public static final int STATE_CHAR_SEL_ADJUST_START = 3;
    /** selection端点の変更終了時の状態 */
    public static final int STATE_CHAR_SEL_ADJUST_END = 4;
    /** 選択範囲のキャンセル */
    public static final int STATE_CHAR_SEL_CANCEL = 5;

    /** 項目選択時のDelayTime */
    private static final int START_CHARACTER_SELECT_DELAY_TIME = 500;

    /**
     * Index positions into a two-element bookmark array: the head and tail bookmarks of the
     * current page.
     */
    private static final int INDEX_HEAD_BOOKMARK = 0;
    private static final int INDEX_TAIL_BOOKMARK = 1;
    private static final int MARKER_COLOR_DEFAULT = 6412031;
    /**
     * Direction keys passed to OnSaveJumpPageListener.saveStateListener.
     */
    private static final int SAVE_BACKWARD = 0;
    private static final int SAVE_FORWARD = 1;
    private static final String SAVE_SCALABLE_VIEW_ROTATE_KEY = "ScalableViewRotateSaveKey";
    private static final String SAVE_VIEW_STATE_KEY = "ActiveViewSaveKey";
    public static final String ZBK_EXTENSION = ".zbk";

    static boolean mShowWebSearchDialog;
    static String mWebSearchWord;

    private int mBaseLine;
    private PageLayout mFontLayoutInfo;

    private int mCharSelState;
    private int mOldCharSelState;
    private View mStartArrow; // 端点を差す矢印
    private View mEndArrow; // 端点を差す矢印
    private KeyControlListener mKeyControlListener;
    private SizeChangeListener mOnScrollLayoutSizeChangedListener;
    private ScrollLayout.UiStatusListener mUiStatusListener;
    private ScrollLayout.OnFlingListener mOnFlingListener;

    /** 展開する内部スクロール枠の各種情報 */
    private TextPanelView mPartialZoomView;

    /** コンテキスト */
    private Context mContext = null;
    /** 現在表示しているBookView */
    private BookView mBookView = null;
    private BookConfig mBookConfig;
    /** しおり関連 */
    private BookMark mBookMark = null;
    /** フローで取得したイベント発生したかしていないかの結果用情報クラス */
    private EventExecInfo mCharSelectEvent = null;
    /** タッチイベントのスタート地点 */
    private Point mTouchStartPoint = null;
    private Point mDistance;
    /** 初期の横幅 */
    private int mBaseWidth = 0;
    /** 初期の縦幅 */
    private int mBaseHeight = 0;
    /** UIのハンドラ */
    private Handler mHandler = new Handler();
    /** Decoderとのやりとりを行うクラス */
    private XmdfImageDecoder mXmdfImageDecoder = null;
    /** タイマー処理 */
    private XmdfTimer mXmdfTimer = null;
    /** 振動 */
    private VibrationListenerImpl mVibrator = null;
    private MediaListenerImpl mMediaListenerImp = null;

    /** BookView で表示するサーフェスビュー */
    private XmdfDraw mXmdfSurfaceView = null;
    /** ScrollLayoutクラス */
    private ScrollLayout mScrollLayout = null;
    private ImeEditText mSearchEditText = null;
    private DialogInterface.OnClickListener mSearchEditTextOnClickListener;

    /** InputDiaog */
    private Dialog mInputDialog = null;
    /** 検索結果なしダイアログ */
    private Dialog mNotSearchResultDialog = null;

    private Dialog mMarkerDeleteDialog = null;

    private Dialog mMarkerMemoDialog = null;
    private Dialog mMarkerMultipleMemoDialog = null;

    /**
     * Result codes for marker registration. Zero means success and negative values are distinct
     * failure kinds.
     */
    private static final int MARKER_REGIST_RESULT_ERROR = -1;
    private static final int MARKER_REGIST_RESULT_NUMBER_OVER = -2;
    private static final int MARKER_REGIST_RESULT_STRING_OVER = -3;
    private static final int MARKER_REGIST_RESULT_MULTIPLE_MEMO = -4;
    private static final int MARKER_REGIST_RESULT_OK = 0;

    private DialogUtil.OnMarkerMemoCancelFuncListener mMarkerMemoCancelFuncListener;
    private DialogUtil.OnMarkerMemoFuncListener mMarkerMemoFuncListener;
    private DialogUtil.OnMarkerErrorListener mMarkerErrorListener;
    private DialogInterface.OnClickListener mMarkerDeleteButtonListener;
    private DialogInterface.OnClickListener mMarkerMemoEditConfirmDiscardNegativeButtonListener;
    /** メモありマーカーの色 */
    private int mMemoMarkerColor;
    /** メモなしマーカーの色 */
    private int mNoneMemoMarkerColor;
    private String mMemoTemp;
    private String mBeforeMemo;
    private MarkerModel mOldModel;
    private BookData mRestoreBookData;

    /** ダイアログ作成時に必要な個別情報を取得するためのリスナ */
    private OnRequestResourceListener mOnRequestResourceListener = null;
    /** バックライトOFF設定を制御するリスナ */
    private OnRequestBackLightListener mBackLightListener = null;
    /** ペイントビューサイズ変更時のリスナー */
    private SizeChangeListener mOnSizeChangedListener = null;
    /** SurfaceViewに設定するGestureListener */
    private GestureDetector.OnGestureListener mOnGestrueListener = null;
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener = null;
    private GestureDetector.SimpleOnGestureListener mXmdfUiBaseGestureDetector;
    private View.OnTouchListener mOnTouchListener;
    private OnXmdfCoreStateListener mOnXmdfCoreListener = null;

    private OnXmdfExceptionListener mOnXmdfExceptionListener;

    private OnShowDialogListener mOnShowInputDialogListener;

    private PreferenceKey mOnShowTextSearchBarListener;

    private OnSaveJumpPageListener mOnSaveJumpPageListener;

    /** Web検索ダイアログ */
    public SearchDialog mWebSearchDialog;
    private WebSearchCallback mWebSearchListener;

    private CharSelectListener mCharSelectChangedListener;
    private MarkerSelectListener mMarkerSelectChangedListener;

    /** KeyDownされているkeyCode */
    private int mKeyCode;
    /** キーイベントのリピート状態 */
    private boolean mIsKeyRepeat;
    private final Runnable mKeyRunnable;
    /** スクロールしているかの状態 */
    private boolean mIsScroll;
    /** flingが可能か否か */
    private boolean mIsEnableFling;
    private boolean mIsLongToutch;
    /** フォントサイズ変更イベントが可能か否か */
    private boolean mIsEnableFontSizeChange;
    /** 表示倍率の同期が可能か否か */
    private boolean mIsSyncDisplayMagnify;
    /** スクロールが始まる前の最後に通ったスクロール距離X */
    private float mDistanceX;
    /** スクロールが始まる前の最後に通ったスクロール距離Y */
    private float mDistanceY;

    /** 移動を無効化するフラグ */
    private boolean mDisableMove;

    private ScalableView mScalableView;
    /** テキストスクロールバーを含むScalableView */
    private TextScalableView mTextScalableView;
    private ScalableView mWorkObject;
    private int mActiveViewState;

    private int mScaleViewRotation;
    /** 現在開いているコンテンツ */
    private ViewerBook mViewerContents;
    /** 現在ページの状態を更新するためのハンドラ */
    private Handler mCurrentPageStateHandler;
    private Runnable mCurrentPageStateRunnable;
    /** 現在ページの情報を更新する必要があるかのフラグ. */
    private boolean mIsRequestCurrentPageRefresh;
    /** しおり情報を格納するリスト. */
    private BookMark[] mCurrentPageBookmark;
    /** マーカー選択用ハンドラ */
    private Handler mMarkerHandler;
    /** マーカーの選択を行う */
    private KeyClickForMarker mMarkerRunnable;
    /** マーカーのリスト */
    private ArrayList<MarkerModel> mMarkerList;
    /** しおり&ハイライトを表示する指標クラス */
    private OnShowThumbListener mOnShowThumbListener;
    private boolean mIsThumbStartIconEnable;
    private boolean mIsThumbEndIconEnable;
    /** ダイアログ表示/非表示を管理 */
    private OnShowContextMenuListener mOnShowCharaSelectedContextMenuListener;
    /** ダイアログ表示/非表示を管理 */
    private OnShowContextMenuListener mOnShowMarkerSelectedContextMenuListener;

    private Dialog mMarkerMemoErrorDialog;

    private boolean mIsMarkerSelected;

    private DialogInterface.OnCancelListener mCancelListener;

    private AlertDialog mMarkerMemoDeleteConfirmDialog;

    private boolean mIsDeleted;

    private boolean mIsCompleteSyncMarker;

    /** 行スクロールのフラグ */
    private boolean mIsLineScroll;
    /** 現在のバインディング */
    private int mBinding;
    /** 現在のePubがAEFファイルを含んでいるかのフラグ */
    private boolean mIsEpubAef;
    /** マークのデータ */
    private MarkInfo mMarkInfo;
    /** 文字選択座標情報(PointerType) */
    private PointerInfo mCharSelData;
    /** backupしたマークのデータ */
    private MarkInfo mBackupMarkInfo;
    /** 現在の画面の背景色 */
    private int mBgColor;

    private boolean isNeedAfterReadingGuidance;
    private Handler mAfterReadingGuidanceToastHandler;

    public interface OnRequestResourceListener {

        int getExceptionDialogMessageResource();
        int getExceptionDialogButtonResource();
        /** 本文検索メッセージリソース */
        int getSearhHintResource();
        /** テキストコピーメッセージリソース */
        int getTextCopyResource();
        /** 検索結果なしメッセージリソース */
        int getNotSearchResultListener();
        int getMovieRestartResource();
        int getMovieStopResource();
        int getMovieRestartIcon();
        int getMovieStopIcon();
    }

    /**
     * アプリ側にバックライトOFF設定を要求する設定リスナ.<BR>
     *
     */
    public interface OnRequestBackLightListener {

        BackLightListenerImpl getBackLightListener();
    }

    public interface OnShowThumbListener {

        /**
         * しおり&ハイライトの指標を表示する。
         *
         * @param pointer 指標の位置情報
         * @param isStartIcon 開始側の指標を表示するか
         * @param isEndIcon 終了側の指標を表示するか
         */
        void showListener(PointerInfo pointer, boolean isStartIcon, boolean isEndIcon);

        /** しおり&ハイライトの指標を非表示する。 */
        void hideListener();
    }

    /** ContextMenuを表示する機能 */
    public interface OnShowContextMenuListener {
        void showListener(PointerInfo point);

        void hideListener();

        boolean isShown();
    }


    /** BookViewで発生した例外を外部に伝えるためのリスナ */
    public interface OnXmdfExceptionListener {
        /**
         * 例外が発生したことを伝えるリスナ
         *
         * @param xe 発生した例外
         */
        void onXmdfException(Exception xe);
    }

    /**
     * State codes passed to onChange together with a start or end flag.
     */
    public interface OnXmdfCoreStateListener {

        byte STATE_OPENED = 0; /* ブックを表示している */
        byte STATE_AREA_COPY_START = 1; /* 範囲選択開始 */
        byte STATE_AREA_COPY_END = 2; /* 範囲選択終了 */
        byte STATE_SEARCH_RESULT = 3; /* 本文検索中 */
        byte STATE_COMIC_PAGE = 4; /* コミックのページ表示直後 */
        byte STATE_INDEX = 5; /* 目次表示中 */
        byte STATE_BOOKINFO = 6; /* 作品情報表示中 */

        /**
         * stateに対応する各処理の開始/終了を通知
         *
         * @param abyState 処理中State
         * @param isStartFlag 処理開始/終了を指定する場合はtrueを指定
         */
        void onChange(byte abyState, boolean isStartFlag);
    }

    public interface OnShowDialogListener {
        /**
         * 本文検索文字列入力Dialog表示を行うリスナ
         *
         */
        void showInputDialogListener(Dialog dlg);

        /**
         * 本文検索結果なしダイアログ表示を行うリスナ
         *
         */
        void showNotSearchResultDialogListener(Dialog dlg);
    }

    public interface OnSaveJumpPageListener {
        void saveStateListener(int saveKey, BookMark bookMark);
    }

    /**
     * Delegates to the five-argument constructor and then, if the context implements
     * OnXmdfExceptionListener, registers it to receive BookView exceptions.
     */
    public XmdfUIBase(Context context, ScrollLayout layout, ScalableView view, TextScalableView textView) {
        this(context, layout, view, textView, null);
        if (context instanceof OnXmdfExceptionListener) {
            mOnXmdfExceptionListener = (OnXmdfExceptionListener) context;
        }
    }

    public static final int MDPI_RESOLUTION = 0;
    public static final int HDPI_RESOLUTION = 4;
    public static final int XHDPI_RESOLUTION = 8;
    private final static float DPI_CORRECTION_RANGE = 79f;
    /** 解析に使用されたDPIのキャッシュ */
    private static float mDpi;
    private final static float NO_DPI_ANALYZE = 0f;

    /**
     * 画面解像度の DPI（dots per inch）を返します。<BR>
     * 端末に設定されている densityDpi・xdpi・ydpi より最も適切な値を返します。<BR>
     *
     * @param display 解像度を取得するディスプレイ
     * @return 使用されている端末のDPI
     */
    public static float getDpi(Display display) {
        // The DPI is computed once per process and cached in a static field; a zero cache value
        // means not yet analysed. Every later call returns the cached value even if a different
        // Display is passed in.
        if (mDpi == NO_DPI_ANALYZE) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            float deviceDpi = metrics.xdpi;

            // An xdpi below 120 is treated as unreliable and replaced with 160. For example, a
            // reported xdpi of 100 yields 160.
            if (deviceDpi < 120) {
                deviceDpi = 160;
            } else if (Math.abs(deviceDpi - metrics.densityDpi) > DPI_CORRECTION_RANGE
                    || Math.abs(deviceDpi - metrics.ydpi) > DPI_CORRECTION_RANGE) {
                // If xdpi differs from densityDpi or from ydpi by more than 79, densityDpi is used
                // instead. For example, xdpi 320, ydpi 318 and densityDpi 240 differ by 80, so the
                // result is 240. With xdpi 300, ydpi 298 and densityDpi 240, no difference exceeds
                // 79, so 300 is kept.
                deviceDpi = metrics.densityDpi;
            }

            mDpi = deviceDpi;

        }
        return mDpi;
    }

    /**
     * 画面解像度の DPI（dots per inch）を返します。<BR>
     * 端末に設定されている densityDpi・xdpi・ydpi より最も適切な値を返します。<BR>
     *
     * @param context WindowManagerの取得に使用するコンテキスト
     * @return 使用されている端末のDPI
     */
    public static float getDpi(Context context) {
        // The WindowManager is looked up only when the cache is empty. Otherwise the cached value
        // is returned without touching the context.
        if (mDpi == NO_DPI_ANALYZE) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Fills the static cache through the Display overload, so both overloads share one
            // result.
            return getDpi(manager.getDefaultDisplay());
        }
        return mDpi;
    }

    /**
     * 活性状態の表示フローをひとつ取得（コンテンツ種別対応版）.<BR>
     */
    public boolean isDisplayFlowBodyOrWord(int info) {
        // 本文、単語
        if ((info & 1) == 1 || (info & 0x20) == 0x20) {
            return true;
        }
        return false;
    }

    /**
     * 活性状態の表示フローをひとつ取得（コンテンツ種別対応版）.<BR>
     */
    public boolean isDisplayFlowComic(int info) {
        // コミック
        if ((info & 4) == 4) {
            return true;
        }
        return false;
    }

    /**
     * 活性状態の表示フローをひとつ取得（コンテンツ種別対応版）.<BR>
     */
    public boolean isDisplayFlowSearch(int info) {
        // 検索
        if ((info & 2) == 2) {
            return true;
        }
        return false;
    }

    /**
     * 活性状態の表示フローをひとつ取得.<BR>
     */
    public boolean isDisplayFlowBodyOrWord() {
        return isDisplayFlowBodyOrWord(getActiveContentsInfo());
    }

    /**
     * 活性状態の表示フローをひとつ取得.<BR>
     */
    public boolean isDisplayFlowComic() {
        return isDisplayFlowComic(getActiveContentsInfo());
    }

    /**
     * 活性状態の表示フローをひとつ取得.<BR>
     */
    public boolean isDisplayFlowSearch() {
        return isDisplayFlowSearch(getActiveContentsInfo());
    }

    /**
     * マーカーを登録する。
     *
     * @param marker 登録するマーカー
     * @param delList 登録前に削除するマーカーのリスト
     * 　・失敗時には、削除だけする
     */
    private void registMarker(MarkerModel marker, ArrayList<MarkerModel> delList) {

        // Deletions run before the insert. If the insert throws BookmarkException, the listed
        // markers stay deleted and only the new mark is cleared, as the Javadoc describes.
        try {

            // A null delList means nothing is removed before the insert.
            if (delList != null) {
                for (MarkerModel delMarker : delList) {
                    // The marker range is flagged as deleted in the database for the current title
                    // and volume before its mark is removed from the view.
                    ReaderDatabase.getInstance().markMarkerRangeDeleted(
                            delMarker.getMarkerStartOffset(),
                            delMarker.getMarkerEndOffset(),
                            mViewerContents.getTitleID(),
                            mViewerContents.getVolNo());

                    // A MarkInfo is rebuilt from the stored marker so the controller can find the
                    // mark to clear. The colour below must match the one used when it was set.
                    MarkInfo delMark = new MarkInfo(delMarker.getMarkerFlowId(),
                            delMarker.getMarkerIndex(),
                            delMarker.getMarkerStartOffset(),
                            delMarker.getMarkerEndOffset(),
                            delMarker.getMarkerString(),
                            delMarker.getMarkerPos(), 0, delMarker.getMarkerType());

                    // An empty memo string selects the no-memo colour and anything else selects
                    // the memo colour. This must follow the same rule as the set path below, or
                    // the rebuilt mark would not match.
                    if ("".equals(delMarker.getMarkerMemo())) {
                    	// メモなし用共通ハイライト色設定
                        delMark.setMarkColor(mNoneMemoMarkerColor);
                    } else {
                    	// メモあり用共通ハイライト色設定
                        delMark.setMarkColor(mMemoMarkerColor);
                    }
                    // This runs once per deleted marker. An exception here skips the remaining
                    // deletions and the insert.
                    mBookView.getMarkController().clearUserMark(delMark);
                }
            }

            // マーカーを登録
            ReaderDatabase.getInstance().insertMarker(marker);

            // The colour is applied to mMarkInfo through setMarkColor before the mark is shown.
            // mMarkInfo, not the marker argument, is what gets displayed.
            if ("".equals(marker.getMarkerMemo())) {
            	// メモなし用共通ハイライト色設定
                setMarkColor(mNoneMemoMarkerColor);
            } else {
                // Memo-bearing markers use the shared memo highlight colour.
                setMarkColor(mMemoMarkerColor);
            }

            // マークを設定・表示
            mBookView.getMarkController().setUserMark(mMarkInfo);

        } catch (BookmarkException e) {
            // Other exceptions leave the database and view as they were at the point of failure,
            // with no rollback of earlier deletions.
            e.getMessage();
            Logger2.log();
            // 登録に失敗したマークを消去
            mBookView.getMarkController().clearUserMark(mMarkInfo);
        } catch (Exception e) {
            e.getMessage();
            Logger2.log();
        }
    }
}
