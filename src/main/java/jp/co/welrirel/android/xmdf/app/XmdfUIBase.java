/*
 * Connects the reading UI to a BookView engine. It registers touch, gesture, fling, size-change
 * and key listeners on a ScrollLayout and turns their input into pointer and key presses on the
 * engine. On that input it builds character selection, marker and memo editing, text search and
 * web search. Most state lives in shared mutable fields: mCharSelState tracks the selection phase
 * (0 none, 1 starting, 2 fixed, 3 dragging the start, 4 dragging the end, 5 cancelled). mMarkInfo,
 * mOldModel and mBackupMarkInfo hold the marker being edited, and mDistanceX/mDistanceY collect
 * drag distance. The expected order is initializeApp, then initializeXmdfCore, then bookOpen,
 * which records mRestoreBookData so resumeBookView or restoreBookOpen can reopen the book after
 * destroyAll. Markers are stored in ReaderDatabase and pushed to the engine for the visible page
 * through getMarkerList, getCurrentBookMark and registMarkerToCore.
 */
package jp.co.welrirel.android.xmdf.app;

import app.storage.PreferenceKey;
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
import app.pagecurl.SizeChangeListener;
import app.storage.ReaderDatabase;
import app.websearch.SearchDialog;
import app.websearch.WebSearchCallback;
import app.error.BookmarkException;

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
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import app.display.AppPaths;
import app.display.DeviceUtil;
import app.prefs.ViewerSettings;
import java.util.Objects;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.PointerStatusInfo;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.depend.XmdfPageDrawInfos;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import app.error.BookmarkException;
import jp.telbevo.reader.R;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;
import android.view.KeyEvent;
import androidx.appcompat.view.ContextThemeWrapper;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.co.welrirel.android.xmdf.FontInfo;
import app.storage.CommonEnvironmentViewer;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import app.display.PageLayoutManager;
import app.display.MarkerUpdateNotifier;
import app.model.ColorTone;
import app.prefs.FontSkipPreferences;
import jp.telbevo.reader.commonmenu.viewer.Side;
import jp.co.welrirel.android.xmdf.FlowDefaultAttribute;
import jp.co.welrirel.android.xmdf.depend.XmdfFontInfo;
import jp.co.welrirel.android.xmdfBook.ViewerActivity;
import android.graphics.Bitmap;
import android.os.Bundle;
import app.helper.PreferenceEditor;
import jp.telbevo.reader.commonmenu.viewer.SwipeDirection;
import jp.telbevo.reader.commonmenu.viewer.PageRequest;
import jp.telbevo.reader.commonmenu.viewer.PageDirection2;
import jp.co.welrirel.android.xmdf.ComicController;
import jp.co.welrirel.android.xmdf.LtxCharPitchDataInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import android.os.Build;
import android.os.Vibrator;
import android.view.WindowMetrics;
import toast.ui.ToastManager;
import jp.co.welrirel.android.xmdf.KeyController;
import jp.co.welrirel.android.xmdf.LtxFontSizeDataInfo;
import jp.co.welrirel.android.xmdf.LtxFontSizeInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.LtxMarginDataInfo;
import jp.co.welrirel.android.xmdf.LtxMarginSizeInfo;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import app.afterreading.ShelfCategory;
import jp.co.welrirel.android.xmdf.app.db.T_BookMarkForViewer;
import android.graphics.Color;
import android.graphics.PorterDuff;
import app.display.ColorFilterMode;
import app.display.ColorFilterUtil;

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
     * Indices into the page bookmark pair: registMarkerToCore reads element 0 as the page start
     * and element 1 as the page end, and createMarkInfo takes the flow ID of element 0.
     */
    private static final int INDEX_HEAD_BOOKMARK = 0;
    private static final int INDEX_TAIL_BOOKMARK = 1;
    /**
     * Same value that bookOpen passes literally to setMarkColor as the engine's mark colour right
     * after opening a book.
     */
    private static final int MARKER_COLOR_DEFAULT = 6412031;
    /**
     * Keys passed to OnSaveJumpPageListener.saveStateListener: notifyTouchXmdf sends 0 with the
     * bookmark before a link jump and 1 with the bookmark after it.
     */
    private static final int SAVE_BACKWARD = 0;
    private static final int SAVE_FORWARD = 1;
    /**
     * Bundle keys; saveViewState and restoreViewState use the same literal strings, so a change
     * here must be matched there.
     */
    private static final String SAVE_SCALABLE_VIEW_ROTATE_KEY = "ScalableViewRotateSaveKey";
    private static final String SAVE_VIEW_STATE_KEY = "ActiveViewSaveKey";
    /**
     * Suffix that checkZBKFile tests (with its own literal); getSimpleBookInfo returns null for
     * paths ending in it.
     */
    public static final String ZBK_EXTENSION = ".zbk";

    /**
     * Static, so the flag and word outlive this instance; mWebSearchListener sets them just before
     * starting the external search activity.
     */
    static boolean mShowWebSearchDialog = false;
    static String mWebSearchWord = null;

    /**
     * Filled in bookOpen from the engine's FlowDefaultAttribute; isSpread treats 3 and 4 as spread
     * and 1 and 2 as single page, and isVerticalDirection maps 3 and 4 to false and 1 and 2 to
     * true.
     */
    private int mBaseLine = 0;
    /**
     * Captured from PageLayoutManager.currentLayout in bookOpen; getMarginList and
     * getLinePitchList read its bounds and width, so they only work after bookOpen has set it.
     */
    private PageLayout mFontLayoutInfo;

    /** マーカー選択状態 */
    private int mCharSelState;
    /**
     * Previous value saved by setCharSelState each time the state changes; createMarkInfo uses it
     * to know which end of an existing marker was dragged (3 keeps the old end, 4 keeps the old
     * start).
     */
    private int mOldCharSelState;
    /** 領域選択開始アイコン */
    private View mStartArrow; // 端点を差す矢印
    /** 検索結果の矢印画像 終端*/
    private View mEndArrow; // 端点を差す矢印
    /**
     * キーイベントを提供するリスナー。
     */
    private KeyControlListener mKeyControlListener = new KeyControlListener() {
        // Runs when the engine fires an event on enter or tap: the event type bits pick one action
        // (dial, mail, view, text search input, or character selection). Exceptions go to
        // onXmdfException, and 0 is returned once the branch finishes.
        @Override
        public int enterKeyPressed(EventExecInfo mEventExecInfo) {

            final long eventExecType = mEventExecInfo.getEventExecType();
            try {
                Intent intent = new Intent();
                // Bits are tested in this order and only the first match runs, so an event
                // carrying both 0x800 and 0x1000 only dials.
                if ((eventExecType & 0x800L) == 0x800L) {
                    // 電話
                    PackageManager packageManager = getContext().getPackageManager();
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse(mEventExecInfo.getContentsString()));
                    // The activity is started only when at least one app can handle the intent;
                    // otherwise an error dialog built from resource IDs is shown instead of
                    // letting startActivity fail.
                    if (0 < packageManager.queryIntentActivities(intent, 0).size()) {
                        getContext().startActivity(intent);
                    } else {
                        DialogUtil.createErrorDialogWithMessage(getContext(), 2131820775,
                                2131820823, null, 2131820625, true).show();
                    }
                } else if ((eventExecType & 0x1000L) == 0x1000L) {
                    // メール
                    PackageManager packageManager = getContext().getPackageManager();
                    intent.setAction("android.intent.action.SENDTO");
                    intent.setData(Uri.parse(mEventExecInfo.getContentsString()));
                    if (0 < packageManager.queryIntentActivities(intent, 0).size()) {
                        getContext().startActivity(intent);
                    } else {
                        DialogUtil.createErrorDialogWithMessage(getContext(), 2131820775,
                                2131820823, null, 2131820625, true).show();
                    }
                } else if ((eventExecType & 0x400L) == 0x400L) {
                    PackageManager packageManager = getContext().getPackageManager();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(mEventExecInfo.getContentsString()));
                    if (0 < packageManager.queryIntentActivities(intent, 0).size()) {
                        getContext().startActivity(intent);
                    } else {
                        DialogUtil.createErrorDialogWithMessage(getContext(), 2131820775,
                                2131820823, null, 2131820625, true).show();
                    }
                } else if ((eventExecType & 0x100L) == 0x100L) {
                    // 検索系イベント
                    String str = mEventExecInfo.getContentsString();

                    // Input flags 8 or 1 force input type 1 here, while getInputType would return
                    // 193 for them; other flags are mapped by getInputType, for example flag 2
                    // gives 145 and flag 4 gives 2.
                    short iType = mEventExecInfo.getInputType();
                    int type;
                    if ((iType & 8) == 8
                            || (iType & 1) == 1) {
                        type = 1;
                    } else {
                        type = getInputType(iType);
                    }

                    // Creates or reuses the single search ImeEditText and loads the keyword and
                    // input type into it; this must come first because the input dialog below
                    // embeds that same view.
                    runSearchEditText(getContext().getApplicationContext(), str, type);

                    // The dialog is built only when a resource listener is set, and only once;
                    // later calls reuse mInputDialog, whose edit text was just refilled.
                    if (getOnRequestResourceListener() != null) {
                        if (getInputDialog() == null) {
                            setInputDialog(DialogUtil
                                    .createInputDialog(
                                            getContext(),
                                            getSearchEditText(),
                                            getSearchEditTextOnClickListener(),
                                            android.R.string.ok,
                                            android.R.string.cancel));
                        }
                        // A registered show-dialog listener decides how the dialog is shown;
                        // without one the dialog is shown directly.
                        if (getOnShowInputDialogListener() != null) {
                            getOnShowInputDialogListener().showInputDialogListener(getInputDialog());
                        } else {
                            getInputDialog().show();
                        }
                    }
                } else if ((eventExecType & 0x10000L) == 0x10000L) {
                    // triggerCoreStateCheck notifies the core-state listener only when the current
                    // engine status differs from 6, the selection status.
                    triggerCoreStateCheck(6);

                    String str = mEventExecInfo.getContentsString();
                    // An empty contents string is ignored; otherwise the event is stored for later
                    // marker creation, and either the character menu is hidden (if shown) or the
                    // loupe is hidden.
                    if (0 != str.length()) {
                        setCharSelectEvent(mEventExecInfo);

                        if (getOnShowCharaSelectedContextMenuListener().isShown()) {
                            getOnShowCharaSelectedContextMenuListener().hideListener();
                        } else {
                            hideZoomView();
                        }
                    }
                }
            } catch (Exception e) {
                onXmdfException(e, getOnXmdfExceptionListener());
            }
            return 0;
        }

    };
    /**
     * When the ScrollLayout changes size, the drawing surface recomputes its scroll, but only
     * while an engine exists and a book is open (status not 0).
     */
    private SizeChangeListener mOnScrollLayoutSizeChangedListener = new SizeChangeListener() {
        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            try {
                if (getBookView() == null || getXmdfSurfaceView() == null || !isOpenBook()) {
                    return;
                }

                getXmdfSurfaceView().updateScroll();

            } catch (Exception e) {
                onXmdfException(e, getOnXmdfExceptionListener());
            }
        }
    };
    /**
     * 画面上の表示状態を取得するためのリスナー。
     */
    private ScrollLayout.UiStatusListener mUiStatusListener = new ScrollLayout.UiStatusListener() {

        // Lets the ScrollLayout ask whether a big image (content bit 0x80) or body text search
        // (status 11) is currently displayed.
        @Override
        public boolean isDisplayFlowBigImage() {
            return isBigImage();
        }

        @Override
        public boolean isTextSearch() {
            return isSearchBody();
        }

    };
    /**
     * ScrollLayout.OnFlingListener。
     */
    private ScrollLayout.OnFlingListener mOnFlingListener =
            new ScrollLayout.OnFlingListener() {

                // Fling decision for the ScrollLayout. With no engine it returns true. When a line
                // or comic scroll disabled flinging, the flag is re-armed and a fling with
                // velocity 2 is swallowed.
                @Override
                public boolean onFling(boolean mIsTextSelect, boolean mIsMoveStart, boolean mIsMoveEnd, byte mScreenViewMode, byte mStatusBarType, int velocity) {

                    if (getBookView() == null) {
                        return true;
                    }

                    if (!isEnableFling()) {
                        setIsEnableFling(true);
                        if (velocity == 2) {
                            return true;
                        }
                    }

                    // false is returned only outside selection mode and comic flows, without text
                    // selection, and when the move end flag is false or both flags are true; for
                    // example start=false, end=true falls through to true.
                    if (getBookViewStatus() != 6 && !isDisplayFlowComic() && !mIsTextSelect
                            && (mIsMoveStart && mIsMoveEnd || !mIsMoveEnd)) {


                        Logger2.logWarning();

                        return false;
                    }

                    return true;
                }
            };

    /** 展開する内部スクロール枠の各種情報 */
    private TextPanelView mPartialZoomView;

    /** コンテキスト */
    private Context mContext = null;
    /** 現在表示しているBookView */
    private BookView mBookView = null;
    /**
     * Engine book configuration saved in bookOpen; isSpread checks it for null but
     * isVerticalDirection calls it directly for non-AEF books, so those calls must follow
     * bookOpen.
     */
    private BookConfig mBookConfig;
    /** しおり関連 */
    private BookMark mBookMark = null;
    /** フローで取得したイベント発生したかしていないかの結果用情報クラス */
    private EventExecInfo mCharSelectEvent = null;
    /** タッチイベントのスタート地点 */
    private Point mTouchStartPoint = null;
    /** タッチで取得したX座標移動量Y座標移動量 */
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
    /** 動画リスナー */
    private MediaListenerImpl mMediaListenerImp = null;

    /** BookView で表示するサーフェスビュー */
    private XmdfDraw mXmdfSurfaceView = null;
    /** ScrollLayoutクラス */
    private ScrollLayout mScrollLayout = null;
    /** 検索入力 */
    private ImeEditText mSearchEditText = null;
    /**
     * テキスト検索入力ダイアログのボタン押下時の処理。
     */
    private DialogInterface.OnClickListener mSearchEditTextOnClickListener = new DialogInterface.OnClickListener() {
        // Positive button of the search input dialog: searches the typed text from index 0 and
        // shows a reusable no-result dialog when searchIndex returns false.
        @Override
        public void onClick(DialogInterface arg0, int which) {

            try {
                // AlertDialog.BUTTON1 is the positive button; cancel and other buttons do nothing.
                if (getBookView() != null && which == AlertDialog.BUTTON1) {

                    // Status is taken before the search so triggerCoreStateCheck afterwards
                    // reports a switch into search results.
                    int beforStatus = getBookViewStatus();

                    // The no-result dialog is shown only when a resource listener exists, because
                    // its message ID comes from that listener.
                    if (!getBookView().searchIndex(getSearchEditText().getText().toString(), 0)) {
                        if (getOnRequestResourceListener() != null) {
                            if (getNotSearchResultDialog() == null) {
                                setNotSearchResultDialog(DialogUtil.createErrorDialog(getContext(), getOnRequestResourceListener()
                                        .getNotSearchResultListener(), null, android.R.string.ok));
                            }
                            if (getOnShowInputDialogListener() != null) {
                                getOnShowInputDialogListener()
                                        .showNotSearchResultDialogListener(
                                                getNotSearchResultDialog());
                            } else {
                                getNotSearchResultDialog().show();
                            }

                        }
                    }
                    triggerCoreStateCheck(beforStatus);
                }
            } catch (Exception e) {
                onXmdfException(e, getOnXmdfExceptionListener());
            }
        }
    };

    /** InputDiaog */
    private Dialog mInputDialog = null;
    /** 検索結果なしダイアログ */
    private Dialog mNotSearchResultDialog = null;

    /**
     * Shared between the marker delete confirmation and the confirmation to discard an edited
     * memo; each use builds a new dialog into this field.
     */
    private Dialog mMarkerDeleteDialog = null;

    private Dialog mMarkerMemoDialog = null;
    private Dialog mMarkerMultipleMemoDialog = null;

    /**
     * Result codes of isCorrectMarker; callers compare against the literals 0 and -4, and every
     * other value is handled as a failure that only redraws.
     */
    private static final int MARKER_REGIST_RESULT_ERROR = -1;
    private static final int MARKER_REGIST_RESULT_NUMBER_OVER = -2;
    private static final int MARKER_REGIST_RESULT_STRING_OVER = -3;
    private static final int MARKER_REGIST_RESULT_MULTIPLE_MEMO = -4;
    private static final int MARKER_REGIST_RESULT_OK = 0;

    /**
     * Memo dialog listeners are replaced by showMarkerMemoEditDialogFromMarker and
     * showMarkerMemoEditDialogFromText before each showMarkerMemoDialog, which passes the current
     * pair to the new dialog.
     */
    private DialogUtil.OnMarkerMemoCancelFuncListener mMarkerMemoCancelFuncListener;
    /** マーカーのメモ機能OKが押下された場合 */
    private DialogUtil.OnMarkerMemoFuncListener mMarkerMemoFuncListener;
    /**
     * マーカーエラー時のリスナー
     */
    private DialogUtil.OnMarkerErrorListener mMarkerErrorListener = new DialogUtil.OnMarkerErrorListener() {

        // After the invalid-memo error dialog closes, the memo dialog reopens in edit mode with
        // the rejected text so the user can correct it.
        @Override
        public void onMarkerMemoErrorClosed(String memo) {
            showMarkerMemoDialogFor(memo, XmdfUIBase.this, true);
        }
    };
    /**
     * Delete button of the marker delete dialog. It flags the range deleted in the database by
     * title, volume and offsets, removes the mark from the engine and notifies listeners.
     * mMarkInfo is cleared on success and on every failure.
     */
    private DialogInterface.OnClickListener mMarkerDeleteButtonListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mMarkInfo != null) {
                try {
                    final ReaderDatabase database = ReaderDatabase.getInstance();
                    String bookId = XmdfUIBase.this.getBookInfo().getTitleID();
                    String volumeId = XmdfUIBase.this.getBookInfo().getVolNo();
                    long markStartOffset = mMarkInfo.getStartOffset();
                    long markEndOffset = mMarkInfo.getEndOffset();

                    // The database is updated before the engine mark is cleared, so a database
                    // failure leaves the highlight on screen.
                    database.markMarkerRangeDeleted(markStartOffset, markEndOffset, bookId, volumeId);

                    getBookView().getMarkController().clearUserMark(mMarkInfo);
                    MarkerUpdateNotifier.notifyUpdated(mContext);
                    mMarkInfo = null;
                } catch (BookmarkException e) {
                    e.getMessage();
                    Logger2.logError();
                    mMarkInfo = null;
                } catch (Exception e) {
                    e.getMessage();
                    Logger2.logError();
                    mMarkInfo = null;
                }
            }
        }
    };
    /**
     * Negative button of the discard-memo confirmation: reopens the memo dialog with the saved
     * text, and only then clears mMemoTemp, because the text is read from it.
     */
    private DialogInterface.OnClickListener mMarkerMemoEditConfirmDiscardNegativeButtonListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            XmdfUIBase.this.showMarkerMemoDialogFor(XmdfUIBase.this.getMemoTemp(), XmdfUIBase.this, true);
            XmdfUIBase.this.clearMemoTemp();
        }
    };
    /** メモありマーカーの色 */
    private int mMemoMarkerColor;
    /** メモなしマーカーの色 */
    private int mNoneMemoMarkerColor;
    /**
     * 注釈の入力テキスト
     */
    private String mMemoTemp;
    /**
     * 入力前の注釈テキスト
     * （マーカー削除ダイアログで使用）
     */
    private String mBeforeMemo;
    /**
     * Database copy of the marker being re-edited, loaded by selectedMarker; null means the
     * selection is for a new marker, and createMarkInfo branches on it.
     */
    private MarkerModel mOldModel;
    /**
     * Open parameters plus the last status and bookmark; bookOpen rebuilds it, destroyAll updates
     * it, and resumeBookView reopens from it once mBookView is null.
     */
    private BookData mRestoreBookData = null;

    /** ダイアログ作成時に必要な個別情報を取得するためのリスナ */
    private OnRequestResourceListener mOnRequestResourceListener = null;
    /** バックライトOFF設定を制御するリスナ */
    private OnRequestBackLightListener mBackLightListener = null;
    /** ペイントビューサイズ変更時のリスナー */
    private SizeChangeListener mOnSizeChangedListener = null;
    /** SurfaceViewに設定するGestureListener */
    private GestureDetector.OnGestureListener mOnGestrueListener = null;
    /** ダブルタップリスナー */
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener = null;
    /**
     * タッチ・ジェスチャーイベント。
     */
    private GestureDetector.SimpleOnGestureListener mXmdfUiBaseGestureDetector = new GestureDetector.SimpleOnGestureListener() {

        // State 5 is set when a selection was cancelled with animation; the next double tap,
        // single tap, fling or long press only resets it to 0, so the gesture that cancelled does
        // not also act on the page.
        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (getBookView() == null) {
                return false;
            }
            if (getCharSelState() == 5) {
                setCharSelState(0);
                return true;
            }

            if (getOnDoubleTapListener() != null) {
                if (getOnDoubleTapListener().onDoubleTap(e)) {
                    return true;
                }
            }

            return false;
        }

        // A down outside a marker while a selection is fixed (state 2) cancels the selection with
        // animation and consumes the gesture; the resulting state 5 makes the follow-up tap a
        // no-op.
        @Override
        public boolean onDown(MotionEvent e) {
            if (getBookView() == null) {
                return false;
            }

            if (getCharSelState() == 2 && !isMarkerSelected()) {
                cancelMarker(true);
                return true;
            }

            if (getOnGestureListener() != null) {
                if (getOnGestureListener().onDown(e)) {
                    return true;
                }
            }

            // Comic page view and big images send the press straight to the engine. Selection mode
            // only consumes it. In text, a long-press lookup is scheduled 500 ms later and
            // cancelled by the up event through cancelKeyClickForMarker.
            Point point = new Point((int) e.getX(), (int) e.getY());
            if (isShowingComicPage()) {
                getBookView().getPoinerController().pressPointer(point);
            } else if(isBigImage()) {
            	getBookView().getPoinerController().pressPointer(point);
            } else if (getBookViewStatus() == 6) {
                return true;
            } else {
    	        postKeyClickForMarkerFor(e);
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (getBookView() == null) {
                return false;
            }

            if (getCharSelState() == 5) {
                setCharSelState(0);
                return true;
            }

            // listener側で、trueで返ってきたらtrue。
            if (getOnGestureListener() != null) {
                if (getOnGestureListener().onFling(e1, e2, velocityX, velocityY)) {
                    return true;
                }
            }

            // In search results, index, book info or search flows, a fling becomes key presses.
            // multiple is |velocityY|/100 and the loop runs while i is below it, so velocityY -350
            // gives 3.5 and 4 down presses, and positive velocity presses up.
            if (isPressKeyScrollableFor()) {
            	float multiple = Math.abs(velocityY/100);
	            if (Math.abs(velocityX) <= Math.abs(velocityY) * 1000) {

	                    if (0 < velocityY) {
	                        for (int i = 0; i < multiple; i++) {
	                        	getBookView().getKeyController().pressUpKey(false, true, 16);
	                        }
	                    } else {
	                        for (int i = 0; i < multiple; i++) {
	                            getBookView().getKeyController().pressDownKey(false, true, 16);
	                        }
	                    }

	            }
                return true;

            }

            return false;
        }

        // Forwarded to the host listener first. The ScrollLayout context menu opens when its
        // layout status is 0. In selection mode the long-touch flag lets later MOVE events keep
        // extending the selection.
        @Override
        public void onLongPress(MotionEvent e) {
            if (getBookView() == null) {
                return;
            }

            if (getCharSelState() == 5) {
                setCharSelState(0);
                return;
            }
            if (getOnGestureListener() != null) {
                getOnGestureListener().onLongPress(e);
            }

            if (getScrollLayout().getLayoutStatus() == 0) {
                getScrollLayout().openContextMenu();
            }

            if (getBookViewStatus() == 6) {

                setIsLongToutch(true);

                return;
            }
        }

        // Drag handling. Distance is accumulated first along the axis that matters for the current
        // flow. Then the host listener, selection mode, key-scroll states, comic steps, big images
        // and text line scroll are tried in that order. Anything left falls back to
        // startScrollFor.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getBookView() == null) {
                return false;
            }
            // Text with direction true collects X (updateDistance favours X unless X is almost 0),
            // other text collects Y, comics collect X, and any other view resets both.
            if (isShowingBook() && isDisplayFlowBodyOrWord()) {
                if (getFontInfo().getDirection()) {
                    updateDistanceFor(distanceX, distanceY);
                } else {
                    updateVerticalDistanceFor(distanceX, distanceY);
                }
            } else if (isDisplayFlowComic()) {
                updateDistanceFor(distanceX, distanceY);
            } else {
                setDistanceX(0);
                resetDistanceY();
            }

            // Once a comic step set mDisableMove, every further scroll event of the gesture is
            // swallowed until the touch up clears the flag.
            if (!isDisableMove()) {
                // listener側で、trueで返ってきたらtrue。
                if (getOnGestureListener() != null) {
                    if (getOnGestureListener().onScroll(e1, e2, distanceX, distanceY)) {
                        return true;
                    }
                }

                // During selection mode, dragging moves the engine pointer to extend the selection
                // and reports the new select status.
                if (getBookViewStatus() == 6) {
                    setIsScroll(true);
                    startScrollFor(e2);

                    fireCoreStateChangeListener();
                    return true;
                }

                if (isPressKeyScrollableFor()) {
                    if (Math.abs(distanceX) <= Math.abs(distanceY) * 1000) {
                        // Each scroll event moving more than 16 px vertically presses one key;
                        // smaller events do nothing and are not accumulated here.
                        if (distanceY < -16) {
                            getBookView().getKeyController().pressUpKey(false, true, 16);
                            return true;
                        } else if (distanceY > 16) {
                            getBookView().getKeyController().pressDownKey(false, true, 16);
                            return true;
                        }
                    }

                } else {
                    if (isDisplayFlowComic()) {
                        // Every 96 px of collected X drag turns one comic page and subtracts 96,
                        // for example 100 becomes 4 after one up key. Moves are then disabled so a
                        // single drag turns only one page, and fling is disabled too.
                        if (Math.abs(getDistanceX()) >= 96) {
                            setIsEnableFling(false);
                            if (getDistanceX() > 0) {
                                setDistanceX(getDistanceX() - 96);
                                getBookView().getKeyController().pressUpKey(false, true, 0);
                            } else {
                                setDistanceX(getDistanceX() + 96);
                                getBookView().getKeyController().pressDownKey(false, true, 0);
                            }
                            setDisableMove(true);
                        }
                        return true;
                    } else if (isBigImage()) {
                        // do nothing
                    } else if (isShowingBook() && isDisplayFlowBodyOrWord()) {
                    	// Line scroll is used only when the stored book config value read with key
                    	// 20 is 0; otherwise the drag is consumed with a log.
                    	int fontStatus = DaoFactory.getInstance(getContext())
        		                                   .getBookConfig()
        		                                   .read(20);
                    	if (fontStatus==0) {
                    		textLineScrollFor(e1,e2,distanceX, distanceY);
                    		return true;
                    	}
                    	Logger2.logWarning();
                    	return true;
                    }
                }

                startScrollFor(e2);

            } else {
                return true;
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            if (getOnGestureListener() != null) {
                getOnGestureListener().onShowPress(e);
            }
        }

        // Tap handling after double-tap detection ruled out a double tap: reset state 5, give the
        // host double-tap listener a chance, then let decisionTapEvent route the tap to the
        // engine.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (getBookView() == null) {
                return false;
            }

            if (getCharSelState() == 5) {
                setCharSelState(0);
                return true;
            }

            if (getOnDoubleTapListener() != null) {
                if (getOnDoubleTapListener().onSingleTapConfirmed(e)) {
                    return true;
                }
            }

            return decisionTapEvent(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (getBookView() == null) {
                return false;
            }

            if (getOnGestureListener() != null) {
                if (getOnGestureListener().onSingleTapUp(e)) {
                    return true;
                }
            }

            return false;
        }

        // Sends a tap to the engine. If an event object lies under the point, it is focused
        // (unless already selected) and released; a page-jump event (kind bit 0x200) is bracketed
        // with saved-state notifications. Otherwise, when allowed, a tap in the middle fifth of
        // the screen opens the options menu.
        private boolean notifyTouchXmdf(MotionEvent e, int centerScreenTapAction) {
            Point point = new Point((int) e.getX(), (int) e.getY());
            PointerController poinerController = getBookView().getPoinerController();
            final PointerStatusInfo pointerStatus = poinerController.getPointerStatus(point);


            if (pointerStatus.getEvent()) {
                if (!pointerStatus.getEventSelected()) {
                    poinerController.setFocus(point);
                }


                // The bookmark is saved and draw info cleared before releasePointer performs the
                // jump, so the "before" state reflects the page that was left.
                boolean isChangePage = (getBookView().getFocusedEventKind() & 0x200) != 0;
                BookMark bookmark = null;
                if (isChangePage) {
                    bookmark = getBookView().getBookMark();
                    getOnSaveJumpPageListener().saveStateListener(0, bookmark);
                    XmdfPageDrawInfos.clear();
                }

                releasePointer(point);


                if (isChangePage) {
                    setZoomTextBackGroundColor();
                    pageMoved(getFontInfo().getDirection());
                    final BookMark next = getBookView().getBookMark();
                    // The reading guidance toast and the database save happen only when flow ID or
                    // offset really changed; the "after" notification is sent either way.
                    if (bookmark != null && (bookmark.getFlowID() != next.getFlowID() || bookmark.getOffset() != next.getOffset())) {
                    	displayAfterReadingGuidanceToast();
                    	saveCurrentPagetoDB();
                    }
                    getOnSaveJumpPageListener().saveStateListener(1, next);
                }

				if (getBookView().pauseCheck()) {
					getBookView().resume();
					return true;
				}

			} else if (centerScreenTapAction != 0) {
				Activity viewer = (Activity) getContext();
				// The screen width is split into fifths; with width 1080 each is 216, so only taps
				// with x strictly between 432 and 648 open the menu and other taps return false.
				float areaWidth = (DeviceUtil.getScreenSize(ViewerSettings.readBooleanSetting(getContext()), viewer).width) / 5f;
				// 画面幅を5分割した中央の領域をタップした場合はメニューを開く
				if (point.x > areaWidth * 2 && point.x < areaWidth * 3) {
					((Activity) getContext()).openOptionsMenu();
					return true;
				}
				return false;
			}
			return true;
		}

		// Chooses how a tap reaches the engine by status: search results (2) and index (3) never
		// open the menu. Reading (1) opens it for text and search flows but not comics. Big images
		// and other statuses return false.
		private boolean decisionTapEvent(MotionEvent e) {
			if (null != getBookView()) {
				switch (getBookView().getStatus()) {
				case 2:
				case 3:
					notifyTouchXmdf(e, 0);
					return true;

				case 1:
					if (isBigImage()) {
						return false;
					} else {
						final int contentsType = getActiveContentsInfo();
						if (isDisplayFlowBodyOrWord(contentsType) || isDisplayFlowSearch(contentsType)) {
							return notifyTouchXmdf(e, 1);
						} else if (isDisplayFlowComic(contentsType)) {
							notifyTouchXmdf(e, 0);
							return true;
						}
					}
					break;

				default:
					break;
				}
			}
			return false;
		}

    };
    /**
     * OnTouchイベント。
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        // Raw touch handler for the ScrollLayout. On down in state 2 it checks the two selection
        // arrows. In states 3 and 4 every event moves the dragged endpoint. On up or cancel it
        // fixes a new selection or re-validates an edited marker. Long-touch and scroll flags are
        // settled last.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            getXmdfSurfaceView().setOverWrite(false);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setIsEnableFling(true);

                // Only a fixed selection (state 2) can start an arrow drag; the backup marker is
                // restored into mMarkInfo so the edit starts from the original range.
                if (getCharSelState() == 2) {
                    if (DeviceUtil.isHitTarget(getFontInfo().getDirection(),
                            true, getStartArrow(), (int) event.getX(), (int) event.getY())) {
                        if (getBackupMarkInfo() != null) {
                            restoreBackupMarkInfo(getBackupMarkInfo());
                        }
                        // The finger-to-arrow offset is stored so the endpoint follows the arrow
                        // tip, not the finger.
                        setDistance(XmdfUIBase.this, DeviceUtil.getHitDistance(getFontInfo().getDirection(),
                                true, getStartArrow(), (int) event.getX(), (int) event.getY()));
                        setSelectedStringChangeListener();
                        setCharSelState(3);
                        setZoomViewDirection();
                        showZoomView((int) event.getX(), (int) event.getY());
                    } else if (DeviceUtil.isHitTarget(getFontInfo().getDirection(),
                            false, getEndArrow(), (int) event.getX(), (int) event.getY())) {
                        if (getBackupMarkInfo() != null) {
                            restoreBackupMarkInfo(getBackupMarkInfo());
                        }
                        setDistance(XmdfUIBase.this, DeviceUtil.getHitDistance(getFontInfo().getDirection(),
                                false, getEndArrow(), (int) event.getX(), (int) event.getY()));
                        setSelectedStringChangeListener();
                        setCharSelState(4);
                        setZoomViewDirection();
                        showZoomView((int) event.getX(), (int) event.getY());
                    }
                }
            }

            // While dragging the start (3), both context menus are hidden and the start point is
            // recomputed from finger plus offset.
            if (getCharSelState() == 3) {
                if (getOnShowCharaSelectedContextMenuListener().isShown()) {
                    getOnShowCharaSelectedContextMenuListener().hideListener();
                }

                if (getOnShowMarkerSelectedContextMenuListener().isShown()) {
                    getOnShowMarkerSelectedContextMenuListener().hideListener();
                }

                // Offset signs depend on text direction and which end is dragged: for direction
                // true and the start, finger (300,500) with offset (20,30) probes (280,530); for
                // the end it probes (320,470).
                if (getFontInfo().getDirection()) {
                    setCharSelData(getBookView().getMarkController().changeCharSel(true,
                            (int) event.getX() - getDistance().x,
                            (int) event.getY() + getDistance().y));
                } else {
                    setCharSelData(getBookView().getMarkController().changeCharSel(true,
                            (int) event.getX() + getDistance().x,
                            (int) event.getY() + getDistance().y));
                }

                if (getOnShowThumbListener() != null) {
                    getOnShowThumbListener().showListener(mCharSelData, isThumbStartIconEnable(), isThumbEndIconEnable());
                }

            } else if (getCharSelState() == 4) {
                if (getOnShowCharaSelectedContextMenuListener().isShown()) {
                    getOnShowCharaSelectedContextMenuListener().hideListener();
                }

                if (getOnShowMarkerSelectedContextMenuListener().isShown()) {
                    getOnShowMarkerSelectedContextMenuListener().hideListener();
                }

                if (getFontInfo().getDirection()) {
                    setCharSelData(getBookView().getMarkController().changeCharSel(false,
                            (int) event.getX() + getDistance().x,
                            (int) event.getY() - getDistance().y));
                } else {
                    setCharSelData(getBookView().getMarkController().changeCharSel(false,
                            (int) event.getX() - getDistance().x,
                            (int) event.getY() - getDistance().y));
                }

                if (getOnShowThumbListener() != null) {
                    getOnShowThumbListener().showListener(mCharSelData, isThumbStartIconEnable(), isThumbEndIconEnable());
                }
            }

            // Up or cancel always drops a pending long-press lookup, clears the marker-hit flag,
            // the accumulated distances and the move lock, whatever the state.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                cancelKeyClickForMarker();
                setIsMarkerSelected(false);
                setDistanceX(0);
                resetDistanceY();
                setDisableMove(false);

                // Ending a press, start drag or end drag fixes the selection: the pointer is
                // released, the state becomes 2 and the loupe hides (hideZoomView only hides in
                // states 0 and 2).
                if (getCharSelState() == 1 || getCharSelState() == 3
                        || getCharSelState() == 4) {

                    Point point = new Point((int) event.getX(), (int) event.getY());
                    releasePointer(point);

                    setCharSelState(2);
                    hideZoomView();

                    // A new selection (no marker being edited) is turned into PointerInfo from the
                    // engine's selection event, both arrows are enabled, and the character menu is
                    // shown.
                    if (mMarkInfo == null) {
                        setCharSelData(new PointerInfo(getCharSelectEvent()
                                .getContentsString(), getCharSelectEvent()
                                .getCharSelFlowIndex(), getCharSelectEvent()
                                .getCharSelStartOffset(), getCharSelectEvent()
                                .getCharSelEndOffset(), getCharSelectEvent()
                                .getCharSelStartCharRect().left, getCharSelectEvent()
                                .getCharSelStartCharRect().top, getCharSelectEvent()
                                .getCharSelStartCharRect().right, getCharSelectEvent()
                                .getCharSelStartCharRect().bottom, getCharSelectEvent()
                                .getCharSelEndCharRect().left, getCharSelectEvent()
                                .getCharSelEndCharRect().top, getCharSelectEvent()
                                .getCharSelEndCharRect().right, getCharSelectEvent()
                                .getCharSelEndCharRect().bottom, 0, 0));

                        setIsThumbStartIconEnable(true);
                        setIsThumbEndIconEnable(true);
                        if (getOnShowThumbListener() != null) {
                            getOnShowThumbListener().showListener(mCharSelData, isThumbStartIconEnable(), isThumbEndIconEnable());
                        }

                        getOnShowCharaSelectedContextMenuListener().showListener(mCharSelData);
                        resetIsDeleted();
                        return true;
                    }

                    // The order matters here: setCharSelState(2) above saved the drag state (3 or
                    // 4) into mOldCharSelState, which createMarkInfo reads to keep the correct end
                    // of the old marker.
                    int bookViewStatus = getBookViewStatus();

                    // アンダーライン作成の処理。
                    mMarkInfo = newMarkInfo();
                    // アンダーライン描画
                    getBookView().drawControl('\0');
                    endCharacterSelect(bookViewStatus, false);
                    ArrayList<MarkerModel> errorList = new ArrayList<MarkerModel>();

                    // Without an old model there is nothing to compare against, so the redrawn
                    // underline is left as is.
                    if (mOldModel == null) {
                        return true;
                    }
                    MarkerModel markerModel = newMarkerModel(mMarkInfo, mOldModel.getMarkerMemo());
                    boolean isMarkerMemo = !"".equals(markerModel.getMarkerMemo());
                    // The existing memo is carried over; when it is non-empty, any overlapping
                    // marker with a memo triggers the overlap dialog instead of direct
                    // registration.
                    int returnValue = isCorrectMarkerFor(markerModel, errorList, isMarkerMemo);
                    if (returnValue == 0) {
                        registMarkerAndRedrawFor(markerModel, errorList);

                        mMarkInfo = null;
                        setBackupMarkInfo(null);
                        mOldModel = null;
                        resetIsDeleted();
                        return true;
                    } else if (returnValue == -4) {
                        // Overlap with memo markers: on confirm the edited marker replaces the
                        // overlaps; on cancel the original marker is put back.
                        showMultipleMemoDialogFor(new DialogUtil.OnOldMarkerMemoDeleteListener() {
                            @Override
                            public void onOldMarkerDelete(MarkerModel model, ArrayList<MarkerModel> list) {
                                registMarkerAndRedrawFor(model, list);
                                mMarkInfo = null;
                                setBackupMarkInfo(null);
                                mOldModel = null;
                                resetIsDeleted();
                            }
                        }, new DialogUtil.OnOldMarkerMemoDeleteCancelListener() {
                            @Override
                            public void onOldMarkerDeleteCancel() {
                                // mMarkInfo is rebuilt from the backup first because registMarker
                                // draws mMarkInfo, so the original range is what reappears with
                                // the old model's memo colour.
                                mMarkInfo = new MarkInfo(getBackupMarkInfo().getFlowID(),
                                        getBackupMarkInfo().getFlowIndex(),
                                        getBackupMarkInfo().getStartOffset(),
                                        getBackupMarkInfo().getEndOffset(),
                                        getBackupMarkInfo().getMarkString(),
                                        getBackupMarkInfo().getMarkPosRate(),
                                        getBackupMarkInfo().getMarkColor(),
                                        getBackupMarkInfo().getMarkPermitType());
                                registMarkerAndRedrawFor(mOldModel, null);
                                mMarkInfo = null;
                                setBackupMarkInfo(null);
                                mOldModel = null;
                                resetIsDeleted();
                            }
                        }, markerModel, errorList);
                        return true;
                    } else {

                        // Validation failed (error dialog already shown): the edit state is
                        // dropped and the page redrawn without the selection colour.
                        mMarkInfo = null;
                        mOldModel = null;
                        setBackupMarkInfo(null);

                        // アンダーライン描画(選択色を解除)
                        getBookView().drawControl('\u00ff');
                        getBookView().redraw();
                        resetIsDeleted();

                        return true;
                    }

                } else {
                    // Outside a selection, the up releases the pointer on big images, or ends a
                    // line scroll by redrawing and refreshing the page draw info.
                    if (isBigImage()) {
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        releasePointer(point);
                    } else if (isLineScroll()) {
                        resetIsLineScroll();
                        XmdfPageDrawInfos.clear();
                        if (getBookView() != null) {
                            getBookView().redraw();
                            setZoomTextBackGroundColor();
                            pageMoved(getFontInfo().getDirection());
                        }
                    }
                }

            }

            try {
                if (getBookView() != null) {
                    // Animation 6 is set on every touch event; pressKey and onKeyDown also end
                    // with it.
                    getXmdfSurfaceView().setAnimation((byte) 6);

                    // A long touch or scroll ending while the engine reports select status 2
                    // releases the pointer and returns false; otherwise both flags are cleared and
                    // the event consumed.
                    if ((isScroll() || isLongTouch()) && event.getAction() == MotionEvent.ACTION_UP) {
                        if (isCharSelectingEnd()) {

                            Point point = new Point((int) event.getX(), (int) event.getY());
                            releasePointer(point);

                            return false;
                        }
                        setIsScroll(false);
                        setIsLongToutch(false);
                        return true;
                    } else if (isLongTouch() && event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Move events after a long touch count as scrolling and only move the
                        // engine pointer while a selection is starting or dragging (not states 0
                        // or 2).
                        setIsScroll(true);

                        if (getCharSelState() != 0 && getCharSelState() != 2) {
                            startScrollFor(event);
                            return true;
                        }
                        return true;
                    }

                }
            } catch (Exception e) {
                onXmdfException(e, getOnXmdfExceptionListener());
            }

            return false;
        }
    };
    /** コア状態変化の通知 */
    private OnXmdfCoreStateListener mOnXmdfCoreListener = null;

    /**
     * When null, onXmdfException rethrows the exception wrapped in a RuntimeException instead of
     * reporting it.
     */
    private OnXmdfExceptionListener mOnXmdfExceptionListener = null;

    /** 入力ダイアログ表示要求 */
    private OnShowDialogListener mOnShowInputDialogListener = null;

    /** 検索バー表示要求 */
    private search.PreferenceKey mOnShowTextSearchBarListener = null;

    /**
     * Notified around link jumps with 0 and the bookmark before, then 1 and the bookmark after.
     */
    private OnSaveJumpPageListener mOnSaveJumpPageListener = null;

    /** Web検索ダイアログ */
    public SearchDialog mWebSearchDialog;
    /**
     * Closes the word dialog if shown, stores the word, and only when both intent and word are
     * non-null sets the static flag and starts the search activity.
     */
    private WebSearchCallback mWebSearchListener = new WebSearchCallback() {
        @Override
        public void onWebSearch(Intent intent, String word) {
            SearchDialog searchDialog = mWebSearchDialog;
            if (searchDialog != null && searchDialog.alertDialog.isShowing()) {
                mWebSearchDialog.alertDialog.dismiss();
            }
            mWebSearchWord = word;
            if (intent != null && word != null) {
                mShowWebSearchDialog = true;
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Menu callbacks from the host views; the function IDs are handled in execCharSelectFunc and
     * execMarkerSelectFunc.
     */
    private CharSelectListener mCharSelectChangedListener = new CharSelectListener() {
        @Override
        public void onCharSelectFunc(int selectedFunc) {
            execCharSelectFunc(selectedFunc);
        }
    };
    private MarkerSelectListener mMarkerSelectChangedListener = new MarkerSelectListener() {
        @Override
        public void onMarkerSelectFunc(int selectedFunc) {
            execMarkerSelectFunc(selectedFunc);
        }
    };

    /** KeyDownされているkeyCode */
    private int mKeyCode = -1;
    /** キーイベントのリピート状態 */
    private boolean mIsKeyRepeat = false;
    /**
     * キーイベント用のRunnable
     */
    private final Runnable mKeyRunnable = new Runnable() {
        // Posted by onKeyDown after removing any pending copy, so only the latest key is handled;
        // it reads mKeyCode and mIsKeyRepeat when it runs, not when posted.
        @Override
        public void run() {
            try {
                pressKeyFor(getKeyCode(), isKeyRepeatEnabled());
            } catch (Exception e) {
                onXmdfException(e, getOnXmdfExceptionListener());
            }
        }
    };
    /** スクロールしているかの状態 */
    private boolean mIsScroll = false;
    /** flingが可能か否か */
    private boolean mIsEnableFling = true;
    /**
     * Set by a long-press character selection and by long press in selection mode; onTouch uses it
     * to keep moving the selection pointer on MOVE and clears it on up.
     */
    private boolean mIsLongToutch = false;
    /** フォントサイズ変更イベントが可能か否か */
    private boolean mIsEnableFontSizeChange = true;
    /** 表示倍率の同期が可能か否か */
    private boolean mIsSyncDisplayMagnify = false;
    /** スクロールが始まる前の最後に通ったスクロール距離X */
    private float mDistanceX = 0;
    /** スクロールが始まる前の最後に通ったスクロール距離Y */
    private float mDistanceY = 0;

    /** 移動を無効化するフラグ */
    private boolean mDisableMove = false;

    /**
     * ScalableView。
     */
    private ScalableView mScalableView = null;
    /** テキストスクロールバーを含むScalableView */
    private TextScalableView mTextScalableView = null;
    /** 表示中の拡大表示ビュー */
    private ScalableView mWorkObject = null;
    /**
     * 0 shows the ScrollLayout, 1 the image ScalableView, 2 the TextScalableView; saved and
     * restored with the bundle keys above.
     */
    private int mActiveViewState = 0;

    /**
     * Rotation captured when a scalable view was shown, -1 when none; restoreScalableView re-shows
     * the text view only in the same rotation.
     */
    private int mScaleViewRotation = -1;
    /** 現在開いているコンテンツ */
    private ViewerBook mViewerContents = null;
    /** 現在ページの状態を更新するためのハンドラ */
    private Handler mCurrentPageStateHandler = new Handler();
    /**
     * Posted by asyncRefreshCurrentPageState to save the current page and update reading progress
     * on the UI handler.
     */
    private Runnable mCurrentPageStateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCurrentPageState();
        }
    };
    /** 現在ページの情報を更新する必要があるかのフラグ. */
    private boolean mIsRequestCurrentPageRefresh = false;
    /** しおり情報を格納するリスト. */
    private BookMark[] mCurrentPageBookmark = null;
    /** マーカー選択用ハンドラ */
    private Handler mMarkerHandler = new Handler();
    /** マーカーの選択を行う */
    private KeyClickForMarker mMarkerRunnable = new KeyClickForMarker(0);
    /** マーカーのリスト */
    private ArrayList<MarkerModel> mMarkerList = null;
    /** しおり&ハイライトを表示する指標クラス */
    private OnShowThumbListener mOnShowThumbListener = null;
    /**
     * テキスト検索結果の矢印画像 始点
     */
    private boolean mIsThumbStartIconEnable;
    /**
     * テキスト検索結果の矢印画像 終端
     */
    private boolean mIsThumbEndIconEnable;
    /** ダイアログ表示/非表示を管理 */
    private OnShowContextMenuListener mOnShowCharaSelectedContextMenuListener = null;
    /** ダイアログ表示/非表示を管理 */
    private OnShowContextMenuListener mOnShowMarkerSelectedContextMenuListener = null;

    /**
     * マーカー・メモのエラーダイアログ
     */
    private Dialog mMarkerMemoErrorDialog = null;

    /**
     * Set by selectedMarker so the next onDown does not cancel the fixed marker selection; every
     * touch up clears it.
     */
    private boolean mIsMarkerSelected = false;

    /**
     * Cancel listener for the discard-memo confirmation; memo cancel callbacks set it before
     * execMarkerMemoCanceler builds that dialog.
     */
    private DialogInterface.OnCancelListener mCancelListener = null;

    private AlertDialog mMarkerMemoDeleteConfirmDialog = null;

    /**
     * Set when deleteMarkerFromDB removed the edited marker; destroyAll then re-inserts mOldModel
     * so closing mid-edit does not lose it.
     */
    private boolean mIsDeleted = false;

    /** 同期マーカー完了フラグ*/
    private boolean mIsCompleteSyncMarker = false;

    /** 行スクロールのフラグ */
    private boolean mIsLineScroll = false;
    /** 現在のバインディング */
    private int mBinding = 0;
    /** 現在のePubがAEFファイルを含んでいるかのフラグ */
    private boolean mIsEpubAef = false;
    /** マークのデータ */
    private MarkInfo mMarkInfo;
    /** 文字選択座標情報(PointerType) */
    private PointerInfo mCharSelData;
    /** backupしたマークのデータ */
    private MarkInfo mBackupMarkInfo;
    /** 現在の画面の背景色 */
    private int mBgColor = 0;

    /**
     * 続きを読むボタンの表示
     */
    private boolean isNeedAfterReadingGuidance = true;
    /**
     * Posts the end-of-book toast check so it runs after the current touch handling.
     */
    private Handler mAfterReadingGuidanceToastHandler = new Handler();

    /**
     * Host-supplied resource IDs for dialogs, the search hint and video controls;
     * initializeXmdfCore reads the exception and movie IDs when first creating the media listener,
     * so this must be set before that call.
     */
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

        /**
         * Supplies the backlight listener handed to the engine in initializeXmdfCore; when absent
         * the engine gets none.
         */
        BackLightListenerImpl getBackLightListener();
    }

    /**
     * Shows or hides the two selection end markers; onTouch and selectedMarker pass flags telling
     * which ends may be dragged.
     */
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
        /**
         * Used for both the character-selection menu and the marker menu; several methods call
         * isShown and hideListener without null checks, so both must be set.
         */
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
     * Receives these constants from callCoreStateChangeListener, which maps engine statuses to
     * them; the flag is true only for STATE_OPENED with a focused event.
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

    /**
     * Lets the host show the search input and no-result dialogs itself; without it they are shown
     * directly.
     */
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

    /**
     * saveKey is 0 before a link jump and 1 after it, each with the matching bookmark.
     */
    public interface OnSaveJumpPageListener {
        void saveStateListener(int saveKey, BookMark bookMark);
    }

    /**
     * Delegates with a null exception listener, then uses the context as listener when it
     * implements OnXmdfExceptionListener.
     */
    public XmdfUIBase(Context context, ScrollLayout layout, ScalableView view, TextScalableView textView) {
        this(context, layout, view, textView, null);
        if (context instanceof OnXmdfExceptionListener) {
            mOnXmdfExceptionListener = (OnXmdfExceptionListener) context;
        }
    }

    public XmdfUIBase(Context context, ScrollLayout scrollLayout, ScalableView scalableView,
            TextScalableView textScalableView, OnXmdfExceptionListener onXmdfExceptionListener) {
        // context and scrollLayout must not be null, and scalableView is checked by
        // requireNonNull; textScalableView is not checked.
        if (context == null || scrollLayout == null) {
            throw new NullPointerException();
        }
        Objects.requireNonNull(scalableView);
        mContext = context;
        mScrollLayout = scrollLayout;
        mScalableView = scalableView;
        mTextScalableView = textScalableView;
        mOnXmdfExceptionListener = onXmdfExceptionListener;
        // Starts with no selection, no marker and both arrows disabled, and re-enables page draw
        // info reception.
        setCharSelState(0);
        mCharSelData = null;
        mMarkInfo = null;
        mIsThumbStartIconEnable = false;
        mIsThumbEndIconEnable = false;
        XmdfPageDrawInfos.setIsNotReceive(false);
    }

    public static final int MDPI_RESOLUTION = 0;
    public static final int HDPI_RESOLUTION = 4;
    public static final int XHDPI_RESOLUTION = 8;
    /**
     * Allowed gap between xdpi and the densityDpi or ydpi values before getDpi distrusts xdpi.
     */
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
        // Computed once and cached in a static field, so later calls return the first display's
        // value. xdpi under 120 becomes 160. xdpi more than 79 away from densityDpi or ydpi is
        // replaced by densityDpi. Examples: xdpi 403, ydpi 403, density 420 keeps 403; xdpi 160
        // with density 480 gives 480.
        if (mDpi == NO_DPI_ANALYZE) {
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            float deviceDpi = metrics.xdpi;

            if (deviceDpi < 120) {
                deviceDpi = 160;
            } else if (Math.abs(deviceDpi - metrics.densityDpi) > DPI_CORRECTION_RANGE
                    || Math.abs(deviceDpi - metrics.ydpi) > DPI_CORRECTION_RANGE) {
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
        // Only looks up the default display when nothing is cached yet.
        if (mDpi == NO_DPI_ANALYZE) {
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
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
            // Body or word content is bit 1 or bit 0x20; for example 0x21 and 0x20 give true, 0x04
            // gives false.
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
            // Comic content is bit 4; isComicOnly tests bit 8 and isBigImage bit 0x80 of the same
            // value.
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
            // Search content is bit 2.
            return true;
        }
        return false;
    }

    /**
     * 活性状態の表示フローをひとつ取得.<BR>
     */
    public boolean isDisplayFlowBodyOrWord() {
        // These read the engine's active content info, which is 0 without a BookView, so all three
        // give false then.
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

        // Registers a marker and first removes the overlaps in delList from the database and the
        // engine. The new row is inserted, but the engine is given mMarkInfo, not the model, so
        // callers must have synced mMarkInfo (isCorrectMarker does). On a database error the new
        // mark is cleared from the engine.
        try {

            if (delList != null) {
                for (MarkerModel delMarker : delList) {
                    // Each overlap is flagged deleted by its offsets for this title and volume,
                    // then rebuilt as a MarkInfo with the colour that matches its memo before
                    // clearing it from the engine.
                    ReaderDatabase.getInstance().markMarkerRangeDeleted(
                            delMarker.getMarkerStartOffset(),
                            delMarker.getMarkerEndOffset(),
                            mViewerContents.getTitleID(),
                            mViewerContents.getVolNo());

                    MarkInfo delMark = new MarkInfo(delMarker.getMarkerFlowId(),
                            delMarker.getMarkerIndex(),
                            delMarker.getMarkerStartOffset(),
                            delMarker.getMarkerEndOffset(),
                            delMarker.getMarkerString(),
                            (long) delMarker.getMarkerPos(), 0, delMarker.getMarkerType());

                    if ("".equals(delMarker.getMarkerMemo())) {
                    	// メモなし用共通ハイライト色設定
                        delMark.setMarkColor(mNoneMemoMarkerColor);
                    } else {
                    	// メモあり用共通ハイライト色設定
                        delMark.setMarkColor(mMemoMarkerColor);
                    }
                    mBookView.getMarkController().clearUserMark(delMark);
                }
            }

            // マーカーを登録
            ReaderDatabase.getInstance().insertMarker(marker);

            // Empty memo selects the no-memo colour as engine mark colour, otherwise the memo
            // colour.
            if ("".equals(marker.getMarkerMemo())) {
            	// メモなし用共通ハイライト色設定
                setMarkColor(mNoneMemoMarkerColor);
            } else {
                setMarkColor(mMemoMarkerColor);
            }

            // マークを設定・表示
            mBookView.getMarkController().setUserMark(mMarkInfo);

        } catch (BookmarkException e) {
            // Other exceptions are only logged and leave any engine mark in place.
            e.getMessage();
            Logger2.log();
            // 登録に失敗したマークを消去
            mBookView.getMarkController().clearUserMark(mMarkInfo);
        } catch (Exception e) {
            e.getMessage();
            Logger2.log();
        }
    }


    /**
     * マーカーを登録してリストに追加する<br />
     * 最初の登録時のみ描画制御を切り替える
     */
    private void registMarker(boolean[] drawControlled, MarkerModel model, ArrayList<MarkerModel> list) {
        // The boolean array is shared across registMarkerToCore's loop: drawControl('\0') is
        // called once before the first registration, and the same flag later tells
        // registMarkerToCore to redraw. When the flag starts true no drawControl('\0') is sent
        // here.
        if (mBookView != null && !drawControlled[0]) {
            mBookView.drawControl('\0');
            drawControlled[0] = true;
        }
        // The model is added to the caller's list so registMarkerToCore can remove registered
        // markers from mMarkerList afterwards.
        registMarker(model);
        list.add(model);
    }

    /**
     * マーカーモデルからマーカーを登録する（メモの有無で色を切り替える）
     */
    private void registMarker(MarkerModel model) {
        // Builds an engine mark with flow index, offsets and memo colour only; flow ID and text
        // are not set.
        MarkInfo markinfo = new MarkInfo();
        markinfo.setFlowIndex(model.getMarkerIndex());
        markinfo.setStartOffset(model.getMarkerStartOffset());
        markinfo.setEndOffset(model.getMarkerEndOffset());
        if ("".equals(model.getMarkerMemo())) {
            markinfo.setMarkColor(mNoneMemoMarkerColor);
            setMarkColor(mNoneMemoMarkerColor);
        } else {
            markinfo.setMarkColor(mMemoMarkerColor);
            setMarkColor(mMemoMarkerColor);
        }
        if (mBookView != null) {
            mBookView.getMarkController().setUserMark(markinfo);
        }
    }

    /**
     * Static accessors and callers taking the instance explicitly; the private wrappers at the end
     * of the class route inner-class calls through them.
     */
    public static int getNoneMemoMarkerColor(XmdfUIBase base) {
        return base.mNoneMemoMarkerColor;
    }

    public static int callIsCorrectMarker(XmdfUIBase base, MarkerModel model, ArrayList<MarkerModel> list, boolean isUpdate) {
        return base.isCorrectMarker(model, list, isUpdate);
    }

    public static Dialog getNotSearchResultDialog(XmdfUIBase base) {
        return base.mNotSearchResultDialog;
    }

    public static boolean callIsCorrectMemoValue(XmdfUIBase base, String memo) {
        return base.isCorrectMemoValue(memo);
    }

    public static MarkerModel getOldModel(XmdfUIBase base) {
        return base.mOldModel;
    }

    public static boolean callIsPressKeyScrollable(XmdfUIBase base) {
        return base.isPressKeyScrollable();
    }

    public static GestureDetector.OnDoubleTapListener getOnDoubleTapListener(XmdfUIBase base) {
        return base.mOnDoubleTapListener;
    }

    public static void callPostKeyClickForMarker(XmdfUIBase base, MotionEvent event) {
        base.postKeyClickForMarker(event);
    }

    public static GestureDetector.OnGestureListener getOnGestureListener(XmdfUIBase base) {
        return base.mOnGestrueListener;
    }

    public static void callPressKey(XmdfUIBase base, int keyCode, boolean isLongPress) {
        base.pressKey(keyCode, isLongPress);
    }

    public static OnRequestResourceListener getOnRequestResourceListener(XmdfUIBase base) {
        return base.mOnRequestResourceListener;
    }

    public static void callRegistMarkerAndRedraw(XmdfUIBase base, MarkerModel model, ArrayList<MarkerModel> list) {
        base.registMarkerAndRedraw(model, list);
    }

    public static OnSaveJumpPageListener getOnSaveJumpPageListener(XmdfUIBase base) {
        return base.mOnSaveJumpPageListener;
    }

    public static void callReregistMarker(XmdfUIBase base, String memo) {
        base.reregistMarker(memo);
    }

    public static OnShowContextMenuListener getOnShowCharaSelectedContextMenuListener(XmdfUIBase base) {
        return base.mOnShowCharaSelectedContextMenuListener;
    }

    public static void callShowMarkerMemoDialog(String memo, XmdfUIBase base, boolean isEdit) {
        base.showMarkerMemoDialog(memo, isEdit);
    }

    public static OnShowDialogListener getOnShowInputDialogListener(XmdfUIBase base) {
        return base.mOnShowInputDialogListener;
    }

    public static void callShowMarkerMemoEditDialogFromText(XmdfUIBase base, MarkerModel model, ArrayList<MarkerModel> list) {
        base.showMarkerMemoEditDialogFromText(model, list);
    }

    public static OnShowContextMenuListener getOnShowMarkerSelectedContextMenuListener(XmdfUIBase base) {
        return base.mOnShowMarkerSelectedContextMenuListener;
    }

    public static void callShowMultipleMemoDialog(XmdfUIBase base, DialogUtil.OnOldMarkerMemoDeleteListener listener,
            DialogUtil.OnOldMarkerMemoDeleteCancelListener cancelListener, MarkerModel model, ArrayList<MarkerModel> list) {
        base.showMultipleMemoDialog(listener, cancelListener, model, list);
    }

    public static OnShowThumbListener getOnShowThumbListener(XmdfUIBase base) {
        return base.mOnShowThumbListener;
    }

    public static void callStartScroll(XmdfUIBase base, MotionEvent event) {
        base.startScroll(event);
    }

    public static OnXmdfExceptionListener getOnXmdfExceptionListener(XmdfUIBase base) {
        return base.mOnXmdfExceptionListener;
    }

    public static void callTextLineScroll(XmdfUIBase base, MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
        base.textLineScroll(startEvent, endEvent, distanceX, distanceY);
    }

    public static TextPanelView getPartialZoomView(XmdfUIBase base) {
        return base.mPartialZoomView;
    }

    public static void callUpdateDistance(XmdfUIBase base, float distanceX, float distanceY) {
        // Both distance callers use ratio 1000, which makes updateDistance favour X and
        // updateVerticalDistance favour Y.
        base.updateDistance(distanceX, distanceY, 1000);
    }

    public static ScrollLayout getScrollLayout(XmdfUIBase base) {
        return base.mScrollLayout;
    }

    public static void callUpdateVerticalDistance(XmdfUIBase base, float distanceX, float distanceY) {
        base.updateVerticalDistance(distanceX, distanceY, 1000);
    }

    public static ImeEditText getCurrentSearchEditText(XmdfUIBase base) {
        return base.mSearchEditText;
    }

    public static DialogInterface.OnClickListener getSearchEditTextOnClickListener(XmdfUIBase base) {
        return base.mSearchEditTextOnClickListener;
    }

    public static View getStartArrow(XmdfUIBase base) {
        return base.mStartArrow;
    }

    public static ViewerBook getViewerContents(XmdfUIBase base) {
        return base.mViewerContents;
    }

    public static XmdfDraw getXmdfSurfaceView(XmdfUIBase base) {
        return base.mXmdfSurfaceView;
    }

    public static void setBackupMarkInfo(XmdfUIBase base, MarkInfo backupMarkInfo) {
        base.mBackupMarkInfo = backupMarkInfo;
    }

    public static void clearBeforeMemo(XmdfUIBase base) {
        base.mBeforeMemo = null;
    }

    public static void setCancelListener(XmdfUIBase base, DialogInterface.OnCancelListener cancelListener) {
        base.mCancelListener = cancelListener;
    }

    public static void setCharSelData(XmdfUIBase base, PointerInfo charSelData) {
        base.mCharSelData = charSelData;
    }

    public static void setCharSelectEvent(XmdfUIBase base, EventExecInfo charSelectEvent) {
        base.mCharSelectEvent = charSelectEvent;
    }

    public static void setDisableMove(XmdfUIBase base, boolean disableMove) {
        base.mDisableMove = disableMove;
    }

    public static void setDistance(XmdfUIBase base, Point distance) {
        base.mDistance = distance;
    }

    public static MarkInfo getBackupMarkInfo(XmdfUIBase base) {
        return base.mBackupMarkInfo;
    }

    public static void setDistanceX(XmdfUIBase base, float distanceX) {
        base.mDistanceX = distanceX;
    }

    /**
     * No-op when already normal; otherwise shows the ScrollLayout, hides the scalable view and
     * forgets it together with its rotation.
     */
    private void activateNomalView() {
        if (mActiveViewState == 0) {
            return;
        }

        mScrollLayout.setVisibility(View.VISIBLE);
        mWorkObject.setVisibility(View.INVISIBLE);

        mActiveViewState = 0;
        mWorkObject = null;
        mScaleViewRotation = -1;

        Logger2.trace();
    }

    /**
     * mWorkObject must already be chosen (showScalableView or restoreViewState); a
     * TextScalableView gives state 2, any other view state 1.
     */
    private void activateScalableView() {

        mWorkObject.setVisibility(View.VISIBLE);
        mScrollLayout.setVisibility(View.INVISIBLE);
        if (mWorkObject instanceof TextScalableView) {
            mActiveViewState = 2;
        } else {
            mActiveViewState = 1;
        }
        // Rotation is recorded so a text view restored in another rotation is not reactivated.
        mScaleViewRotation = DeviceUtil.getRotation(mContext);

        Logger2.trace();
    }

    public static String getBeforeMemo(XmdfUIBase base) {
        return base.mBeforeMemo;
    }

    public static void resetDistanceY(XmdfUIBase base) {
        base.mDistanceY = 0.0F;
    }

    /**
     * 保存データから書籍を開き、保存時の表示状態を復元する
     *
     * @return true:成功  false:失敗
     */
    private boolean bookOpenFromRestoreData(BookData data) {
        // Reopens a book from saved data and returns to the saved screen; any exception gives
        // false.
        if (data == null) {
            return false;
        }
        try {
            bookOpen(data.getContentsPath(), data.getPassword(), data.getBookMark(), data.getOpenType(),
                    data.getDirection());
            // The status comes from data, the object passed in, because bookOpen builds a fresh
            // mRestoreBookData without a status. 3 reopens the index, 4 book info, 6 selection
            // mode with the saved length and mode, 13 comic page view.
            switch (data.getStatus()) {
                case 3:
                    openTableOfContents();
                    break;
                case 4:
                    openBookInfo();
                    break;
                case 6:
                    startSelectMode(data.getSelectMaxLength(), data.getSelectMode());
                    break;
                case 13:
                    openPageView();
                    break;
                default:
                    break;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static BookView getBookView(XmdfUIBase base) {
        return base.mBookView;
    }

    public static void setInputDialog(XmdfUIBase base, Dialog inputDialog) {
        base.mInputDialog = inputDialog;
    }

    /**
     * Maps engine status to listener states. 1 gives OPENED, true when an event is focused. 6
     * gives AREA_COPY_START or END from select status 1 or 2. 2 gives SEARCH_RESULT, 3 INDEX, 4
     * BOOKINFO, 13 COMIC_PAGE, and other statuses send nothing.
     */
    private void callCoreStateChangeListener() {
        if (null != mOnXmdfCoreListener) {
            int state = getBookViewStatus();
            switch (state) {
                case 1:
                {
                    boolean edit = false;
                    if (mBookView.getFocusedEventKind() != 0) {
                        edit = true;
                    }
                    mOnXmdfCoreListener.onChange((byte) 0, edit);
                }
                    break;
                case 6:
                {
                    int sel_state = mBookView.getSelectStatus();
                    switch (sel_state) {
                        case 1:
                            mOnXmdfCoreListener.onChange((byte) 1, false);
                            break;
                        case 2:
                            mOnXmdfCoreListener.onChange((byte) 2, false);
                            break;
                        default:
                            break;
                    }
                }
                    break;
                case 2:
                    mOnXmdfCoreListener.onChange((byte) 3, false);
                    break;
                case 3:
                    mOnXmdfCoreListener.onChange((byte) 5, false);
                    break;
                case 4:
                    mOnXmdfCoreListener.onChange((byte) 6, false);
                    break;
                case 13:
                    mOnXmdfCoreListener.onChange((byte) 4, false);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * マーカカラーの設定を行う<br />
     *
     * @param  color マーカの色
     */
    private void changeMarkerColor(int color){
        // マーカーの削除
        deleteMarker(mMarkInfo);

        // マーカーカラーの設定
        setMarkColor(color);

        // マーカーの作成
        mMarkInfo.setMarkColor(color);
        // Recolours the current marker: it is removed from the engine, the engine colour and
        // mMarkInfo colour are set, and it is added again; mMarkInfo must be non-null.
        mBookView.getMarkController().setUserMark(mMarkInfo);
    }
    /**
     * 評価軸の加算チェック
     *
     * @param	distanceX		左右フリック距離
     * @param	distanceY		上下フリック距離
     * @return	boolean			true:加算対象  false:加算対象以外
     */
    private boolean checkAddDistance(float distanceX, float distanceY) {

        // True only when both values are non-zero with the same sign, so (-5,-3) adds, (5,-3) or
        // (0,4) restart; a direction change resets the collected distance.
        if (distanceX < 0) {
            return distanceY < 0;
        }

        return distanceX > 0 && distanceY > 0;
    }
    /**
     * 状態が変化している場合、通知用リスナを実行する
     */
    private void checkCoreStateChange(int before) {
        // Notifies only when the status changed since before was captured.
        if (before != getBookViewStatus()) {
            callCoreStateChangeListener();
        }
    }
    /**
     * ZBKファイルか
     *
     * @param	 filename ファイル名
     *
     * @return  result
     */
    public static boolean checkZBKFile(String filename) {
        // Case-sensitive: "a.zbk" matches, "a.ZBK" does not.
        boolean result = false;
        if(filename.endsWith(".zbk")){
            result = true;
        }
        return result;
    }
    /**
     * マーカーインフォの作成を行う<br />
     *
     * @return マーカーインフォ
     */
    private MarkInfo createMarkInfo() {

        // New markers take flow index, offsets and text from the selection event. For re-edits
        // mOldCharSelState chooses the range: 2 keeps both old offsets, 3 takes the new start with
        // the old end (old 10–20 dragged to 5 gives 5–20), 4 the old start with the new end. Other
        // states leave the offsets unset.
        MarkInfo markinfo = new MarkInfo();

        // マーカを新規に作成する場合
        if (mOldModel == null) {
            // コンテキストメニューで指定された範囲でマーカ作成（※新規作成用）
            markinfo.setFlowIndex(mCharSelectEvent.getCharSelFlowIndex());
            markinfo.setStartOffset(mCharSelectEvent.getCharSelStartOffset());
            markinfo.setEndOffset(mCharSelectEvent.getCharSelEndOffset());
            markinfo.setMarkString(mCharSelectEvent.getContentsString());
        } else {
            // マーカを再登録(※変更用)
            if (mOldCharSelState == 2) {

                // コンテキストメニューで指定された範囲からマーカ作成（※更新用）
                markinfo.setFlowIndex(mCharSelectEvent.getCharSelFlowIndex());
                markinfo.setStartOffset(mOldModel.getMarkerStartOffset());
                markinfo.setEndOffset(mOldModel.getMarkerEndOffset());
                markinfo.setMarkString(mCharSelectEvent.getContentsString());

            } else if (mOldCharSelState == 3) {

                // コンテキストメニューで指定された範囲からマーカ作成（※更新用）
                markinfo.setFlowIndex(mCharSelectEvent.getCharSelFlowIndex());
                markinfo.setStartOffset(mCharSelectEvent.getCharSelStartOffset());
                markinfo.setEndOffset(mOldModel.getMarkerEndOffset());
                markinfo.setMarkString(mCharSelectEvent.getContentsString());

            } else if (mOldCharSelState == 4) {

                // コンテキストメニューで指定された範囲からマーカ作成（※更新用）
                markinfo.setFlowIndex(mCharSelectEvent.getCharSelFlowIndex());
                markinfo.setStartOffset(mOldModel.getMarkerStartOffset());
                markinfo.setEndOffset(mCharSelectEvent.getCharSelEndOffset());
                markinfo.setMarkString(mCharSelectEvent.getContentsString());

            }
        }
        // The flow ID always comes from the current page start bookmark, so mCurrentPageBookmark
        // must be loaded.
        markinfo.setFlowID(mCurrentPageBookmark[0].getFlowID());

        return markinfo;
    }
    /**
     * マーカーモデルの作成を行う<br />
     *
     * @return マーカーモデル
     */
    private MarkerModel createMarkerModel(MarkInfo markinfo, String memo) {
        // Builds a database model for the current title and volume from the engine mark.
        MarkerModel markerModel = new MarkerModel();
        markerModel.setTitleId(mViewerContents.getTitleID());
        markerModel.setVolNo(mViewerContents.getVolNo());
        markerModel.setMarkerMemo(memo);
        markerModel.setMarkerFlowId(markinfo.getFlowID());
        markerModel.setMarkerIndex(markinfo.getFlowIndex());
        markerModel.setMarkerIndex(markinfo.getFlowIndex());
        markerModel.setMarkerStartOffset(markinfo.getStartOffset());
        markerModel.setMarkerEndOffset(markinfo.getEndOffset());
        markerModel.setMarkerString(markinfo.getMarkString());
        // Stores the current reading rate of the book, not a position derived from the marker.
        markerModel.setMarkerPos(getCurrentRate());
        markerModel.setMarkerType((int) markinfo.getMarkPermitType());

        return markerModel;
    }


    public static PointerInfo getCharSelData(XmdfUIBase base) {
        return base.mCharSelData;
    }

    public static void resetDeleted(XmdfUIBase base) {
        base.mIsDeleted = false;
    }

    /**
     * DBからマーカーを削除する<br />
     *
     * @param markinfo マーカーインフォ
     */
    private void deleteMarkerFromDB(MarkInfo markinfo) {
        // Flags the marker's range deleted in the database; on failure both the edited mark and
        // the old model are dropped.
        try {
            // マーカーの削除
            ReaderDatabase db = ReaderDatabase.getInstance();
            db.markMarkerRangeDeleted(markinfo.getStartOffset(), markinfo
                    .getEndOffset(), mViewerContents.getTitleID(), mViewerContents.getVolNo());
            // Remembering the deletion lets destroyAll re-insert mOldModel if the edit never
            // completes.
            mIsDeleted = true;
        } catch (BookmarkException e) {
            e.getMessage();

            Logger2.error();
            mMarkInfo = null;
            mOldModel = null;

        } catch (Exception e) {
            e.getMessage();

            Logger2.error();
            mMarkInfo = null;
            mOldModel = null;
        }
    }

    public static int getCharSelState(XmdfUIBase base) {
        return base.mCharSelState;
    }

    public static void setEnableFling(XmdfUIBase base, boolean isEnableFling) {
        base.mIsEnableFling = isEnableFling;
    }

    /**
     * マーカ-注釈入力ダイアログキャンセル時の処理<br />
     * 
     * @param showconfirm 確認ダイアログ表示判断
     * @param dialogMsg 確認ダイアログのメッセージ
     * @param inputMemoValue 注釈入力エリアデータ
     */
    private void execMarkerMemoCanceler(boolean showconfirm, int dialogMsg, String inputMemoValue) {
        // Memo dialog cancel. When the text was edited, it is kept in mMemoTemp and a confirmation
        // is shown. Its positive button discards and redraws, its negative button reopens the memo
        // dialog, and mCancelListener handles dismissal. Without edits both memo buffers are
        // cleared and the page redrawn.
        mMarkerMemoDialog.dismiss();
        if (showconfirm) {
            mMemoTemp = new String(inputMemoValue);
            mMarkerDeleteDialog = DialogUtil.createMarkerDeleteDialog(
                    mContext,
                    2131820767,
                    dialogMsg,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(
                                DialogInterface arg0, int arg1) {
                            mBookView.drawControl('\u00ff');
                            mBookView.redraw();
                        }
                    },
                    mMarkerMemoEditConfirmDiscardNegativeButtonListener,
                    mCancelListener);
            mMarkerDeleteDialog.show();

        } else {
            mBeforeMemo = null;
            mMemoTemp = null;
            mBookView.drawControl('\u00ff');
            mBookView.redraw();
        }
    }
    public static EventExecInfo getCharSelectEvent(XmdfUIBase base) {
        return base.mCharSelectEvent;
    }

    public static void resetLineScroll(XmdfUIBase base) {
        base.mIsLineScroll = false;
    }

    /**
     * スクロール更新リスナーを返す
     */
    private ScrollUpdateListener getUpdateScrollListener() {
        // A new listener object is made on each call; updates are ignored while no book is open,
        // otherwise forwarded to the surface view and the core-state listener.
        return new ScrollUpdateListener() {
            @Override
            public void updateScroll(int x, int y, boolean stateX, boolean stateY, boolean work, int userX, int userY) {
                if( mBookView == null || !isOpenBook() ){
                    return;
                }
                getXmdfSurfaceView(XmdfUIBase.this).updateScroll(x, y, stateX, stateY, work, userX, userY);
                fireCoreStateChangeListener(XmdfUIBase.this);
            }
        };
    }
    public static Context getContext2(XmdfUIBase base) {
    	return base.mContext;
    }

    public static void setIsLongToutch(XmdfUIBase base, boolean isLongToutch) {
        base.mIsLongToutch = isLongToutch;
    }

    /**
     * Flags are tested in order 8, 1, 2, 4, so flag 6 gives 145 (2 wins over 4) and 0 gives 0.
     */
    public static int getInputType(short editType) {
        if ((editType & 8) == 8) {
            // ひらがなオンリー
            return 193;
        }
        if ((editType & 1) == 1) {
            // ひらがなオンリー（互換性のため追加）
            return 193;
        }
        if ((editType & 2) == 2) {
            // 英数記号
            return 145;
        }
        if ((editType & 4) == 4) {
            // 数値
            return 2;
        }
        return 0;
    }

    private RelativeLayout.LayoutParams getScrollViewLayoutParams(String path, long offset) {

        // Reuses the current layout params whenever both sizes are positive, returning the same
        // object, so updateScreenSize then sees equal sizes and changes nothing. Only the first
        // time is the size taken from getViewSize.
        RelativeLayout.LayoutParams currentlyLayout = (RelativeLayout.LayoutParams) mScrollLayout
                .getLayoutParams();
        if (currentlyLayout.width > 0 && currentlyLayout.height > 0) {
            // 前回の値を使用する
            return currentlyLayout;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);

        Point xy = getViewSize(mContext);
        layoutParams.width = xy.x;
        layoutParams.height = xy.y;

        return layoutParams;
    }
    private ImeEditText getSearchEditText(Context context, String keyword, int inputType) {

        // One edit text is created lazily with the hint, a single line and the 255-character
        // limit; later calls reuse it.
        if (mSearchEditText == null) {
            mSearchEditText = new ImeEditText(context);
            if (mOnRequestResourceListener != null) {
                mSearchEditText.setHint(mOnRequestResourceListener.getSearhHintResource()); // ヒント文字列
            }
            mSearchEditText.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSearchEditText.setSingleLine();
            mSearchEditText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(255)
            });
        }
        // Text and input type are reset on every call, so the same view serves any search.
        mSearchEditText.setText(keyword);
        mSearchEditText.setInputType(inputType);
        return mSearchEditText;
    }

    public static boolean isDisableMove(XmdfUIBase base) {
        return base.mDisableMove;
    }

    public static void setIsMarkerSelected(XmdfUIBase base, boolean isMarkerSelected) {
        base.mIsMarkerSelected = isMarkerSelected;
    }


    /**
     * 横書きテキストの1行スクロール。移動量が一定値を超えたら上下キーを押下する。
     */
    private void horizontalTextLineScroll() {
        // Each full 32 px of collected Y presses one line key and subtracts 32, so 70 becomes 38
        // after one down key and the next event may fire again; negative values press up. Fling is
        // disabled once a line moves.
        float absDistanceY = Math.abs(this.mDistanceY);
        float threshold = 32;
        if (absDistanceY >= threshold) {
            mIsEnableFling = false;
            float distanceY = this.mDistanceY;
            if (distanceY > 0.0F) {
                this.mDistanceY = distanceY - threshold;
                mBookView.getKeyController().pressDownKey(false, false, 0);
                return;
            }
            this.mDistanceY = distanceY + threshold;
            mBookView.getKeyController().pressUpKey(false, false, 0);
        }
    }

    // 内部クラスから参照するためのアクセサ
    public static Point getDistance(XmdfUIBase base) {
        return base.mDistance;
    }

    public static void clearRequestCurrentPageRefresh(XmdfUIBase base) {
        base.mIsRequestCurrentPageRefresh = false;
    }

    /**
     * 編集対象のマーカーが付与できるかを確認する。<br>
     *
     * @return 0：正常, -1：エラー, -2：マーカー上限, -3：選択文字数超過, -4：マーカー重複
     */
    private int isCorrectMarker(MarkerModel model, ArrayList<MarkerModel> tempMarker, boolean isMultiple) {
        // Checks whether model can be registered. Overlapping markers go into tempMarker, which is
        // left filled as the caller's delete list. The engine is probed to confirm the range.
        // mMarkInfo is then synced to the model. It returns 0 to register, -1 on failure, -2 at
        // the marker limit, -3 when the range changed, or -4 when overlaps with memos need a user
        // choice.
        if (mBookView == null || null == mMarkInfo.getMarkString()) {
            return -1;
        }

        try {
            // markCount[0] receives the number of overlapping markers that carry a memo.
            int[] markCount = {0};
            tempMarker.addAll(getOverlapMarkers(
                    mViewerContents.getTitleID(), mViewerContents.getVolNo(), model, markCount));

            // The limit applies only to new markers: with 100 or more stored and no overlap an
            // error is shown; overlapping markers are replaced, so the count does not grow.
            if (ReaderDatabase.getInstance().countMarkers(
                    mViewerContents.getTitleID(), mViewerContents.getVolNo()) >= 100
                    && 0 == tempMarker.size()) {

                // マーカーエラーダイアログ
                mMarkerMemoErrorDialog = DialogUtil.createMarkerErrorDialog(mContext
                        , 2131820761
                        , 2131820795);
                mMarkerMemoErrorDialog.show();
                return -2;
            }

            // Overlapping marks are cleared from the engine while probing and kept here with memo
            // colours to be restored in both outcomes.
            ArrayList<MarkInfo> markInfos = new ArrayList<MarkInfo>();
            // 現在マークされているマーカーの情報を一時保存して削除する
            int tempMarkerSize = tempMarker.size();
            for (int i = 0; i < tempMarkerSize; i++) {
                MarkerModel markerModel = tempMarker.get(i);
                long flowId = markerModel.getMarkerFlowId();
                long flowIndex = markerModel.getMarkerIndex();
                long startOffset = markerModel.getMarkerStartOffset();
                long endOffset = markerModel.getMarkerEndOffset();
                String markstr = markerModel.getMarkerString();
                long lx = (long) markerModel.getMarkerPos();
                long ly = 0;
                int colorType = markerModel.getMarkerType();
                MarkInfo info = new MarkInfo(flowId, flowIndex, startOffset, endOffset, markstr, lx, (int) ly, colorType);
                //前回指定された色情報を再度セットする。

                if("".equals(markerModel.getMarkerMemo())) {
                    info.setMarkColor(mNoneMemoMarkerColor);
                } else {
                    info.setMarkColor(mMemoMarkerColor);
                }

                mBookView.getMarkController().clearUserMark(info);
                markInfos.add(info);
            }

            if ("".equals(model.getMarkerMemo())) {
                setMarkColor(mNoneMemoMarkerColor);
            } else {
                setMarkColor(mMemoMarkerColor);
            }

            // The new range is set as an engine mark and read back at the centre of the
            // selection's first character (start_x 100, width 30 gives x 115); no mark found there
            // means the probe failed.
            MarkInfo markerInfo1 = new MarkInfo();
            markerInfo1.setFlowID(model.getMarkerFlowId());
            markerInfo1.setFlowIndex(model.getMarkerIndex());
            markerInfo1.setStartOffset(model.getMarkerStartOffset());
            markerInfo1.setEndOffset(model.getMarkerEndOffset());

            if ("".equals(model.getMarkerMemo())) {
                markerInfo1.setMarkColor(mNoneMemoMarkerColor);
            } else {
                markerInfo1.setMarkColor(mMemoMarkerColor);
            }
            mBookView.getMarkController().setUserMark(markerInfo1);
            MarkInfo markerInfo = mBookView.getMarkController().getUserMarkPos(
                    mCharSelData.getStart_x() + mCharSelData.getStart_width()
                    / 2, mCharSelData.getStart_y()
                    + mCharSelData.getStart_height() / 2);

            //一時保存しておいたマーカーを復旧する。
            if (markerInfo == null) {
                // The probe found nothing: the overlaps are put back and -1 is returned.
                Logger2.debug();
                for (int i = 0; i < markInfos.size(); i++) {
                    MarkInfo tmpMarkInfo = markInfos.get(i);

                    mBookView.getMarkController().setMarkColor(tmpMarkInfo.getMarkColor());
                    mBookView.getMarkController().setUserMark(tmpMarkInfo);
                }

                mBookView.drawControl('\u00ff');
                return -1;
            } else {
                // Check End Offset
                mBookView.getMarkController().clearUserMark(markerInfo);
                // The probe mark is removed and the overlaps are restored before any result is
                // returned, so nothing is registered yet.
                for (int i = 0; i < markInfos.size(); i++) {
                    MarkInfo tmpMarkInfo = markInfos.get(i);

                    mBookView.getMarkController().setMarkColor(tmpMarkInfo.getMarkColor());
                    mBookView.getMarkController().setUserMark(tmpMarkInfo);
                }
                // A different end offset from the engine means the selected length limit was
                // exceeded; the old model, if any, is written back to the database and engine and
                // -3 is returned.
                if (model.getMarkerEndOffset() != markerInfo.getEndOffset()) {
                    // 選択文字数の上限を超えたためマーカは保存できません。
                    // 編集前のマーカーに戻してDBに再保存
                    if (mOldModel != null) {
                        ReaderDatabase.getInstance().insertMarker(mOldModel);
                        registMarker(mOldModel);
                    }
                    mMarkerMemoErrorDialog = DialogUtil
                            .createMarkerErrorDialog(mContext, 2131820796,
                                    2131820797);
                    mMarkerMemoErrorDialog.show();
                    return -3;
                }
                // The marked text is taken from the engine read-back, not from the selection
                // event.
                String markStr = markerInfo.getMarkString();
                model.setMarkerString(new String(markStr));

                // mMarkInfo gets the model's range and colour because registMarker later draws
                // mMarkInfo.
                mMarkInfo.setFlowID(model.getMarkerFlowId());
                mMarkInfo.setFlowIndex(model.getMarkerIndex());
                mMarkInfo.setStartOffset(model.getMarkerStartOffset());
                mMarkInfo.setEndOffset(model.getMarkerEndOffset());

                if("".equals(model.getMarkerMemo())){
                    mMarkInfo.setMarkColor(mNoneMemoMarkerColor);
                } else {
                    mMarkInfo.setMarkColor(mMemoMarkerColor);
                }

                //Markerが重複する場合は、APPで複数選択処理をする。
                if (isMultiple
                        && markCount[0] > 0) {
                    // When adding a memo, any overlapping marker with a memo needs the user's
                    // decision.
                    return -4;
                } else if (!isMultiple
                        && markCount[0] > 1) {
                    // For plain markers one overlapping memo is tolerated and two or more need the
                    // user's decision.
                    return -4;
                }
                return 0;
            }

        } catch (BookmarkException e) {
            // On a database error the in-progress mark is cleared from the engine.
            e.getMessage();
            Logger2.error();
            mBookView.getMarkController().clearUserMark(mMarkInfo);
            return -1;
        } catch (Exception e) {
            e.getMessage();
            Logger2.error();
            return -1;
        }
    }

    /**
     * ユーザーが入力した文字が適切な文字か調べる。<br>
     * @param str 入力した文字列
     * @return true : 適切<br>
     *          false : 不適切<br>
     */
    private boolean isCorrectMemoValue(String str) {

        // エラーコード取得用配列
        int[] element = new int[1];

        // 結果コード取得用
        StringBuilder code = new StringBuilder();

        // DeviceUtil.checkMemoValue fills an element code and a result code on failure; the error
        // dialog shows them and, on close, reopens the memo dialog with the same text.
        if (DeviceUtil.checkMemoValue(mContext, str, element,
                code) != 0) {

            // エラーダイアログ
            mMarkerMemoErrorDialog = DialogUtil.createMarkerMemoErrorDialog(mContext,
                    element[0], code, mMarkerErrorListener, str);
            mMarkerMemoErrorDialog.show();

            return false;
        }

        return true;
    }

    /**
     * 決定・Enter・Delキーは離したとき、それ以外のキーは押したときに処理する。
     */
    private boolean isDispatchKeyEvent(KeyEvent event) {
        // Center (23), Enter (66) and Del (67) are handled on key up (action 1), all other keys on
        // key down (action 0); Enter down returns false, DPAD up down returns true.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        if (keyCode != 23 && keyCode != 66 && keyCode != 67) {
            if (action == 0) {
                return true;
            }
        } else if (action == 1) {
            return true;
        }
        return false;
    }

    private boolean isKeyRepeat(KeyEvent event) {
        return event.getRepeatCount() != 0;
    }

    /**
     * Key scrolling applies to search results (2), index (3), book info (4), and to search content
     * while reading.
     */
    private boolean isPressKeyScrollable() {
        int bookViewStatus = getBookViewStatus();
        return bookViewStatus == 4 || bookViewStatus == 3 || bookViewStatus == 2
                || isShowingBook() && isDisplayFlowSearch();
    }

    public static float getDistanceX(XmdfUIBase base) {
        return base.mDistanceX;
    }

    public static void setIsScroll(XmdfUIBase base, boolean isScroll) {
        base.mIsScroll = isScroll;
    }

    public static View getEndArrow(XmdfUIBase base) {
        return base.mEndArrow;
    }

    public static void setIsThumbEndIconEnable(XmdfUIBase base, boolean isThumbEndIconEnable) {
        base.mIsThumbEndIconEnable = isThumbEndIconEnable;
    }

    public static Dialog getInputDialog(XmdfUIBase base) {
        return base.mInputDialog;
    }

    public static void setIsThumbStartIconEnable(XmdfUIBase base, boolean isThumbStartIconEnable) {
        base.mIsThumbStartIconEnable = isThumbStartIconEnable;
    }

    public static boolean getIsEnableFling(XmdfUIBase base) {
        return base.mIsEnableFling;
    }

    public static void setMarkInfo(XmdfUIBase base, MarkInfo markInfo) {
        base.mMarkInfo = markInfo;
    }

    public static boolean getIsKeyRepeat(XmdfUIBase base) {
        return base.mIsKeyRepeat;
    }

    public static void setMarkerMemoDeleteConfirmDialog(XmdfUIBase base, AlertDialog markerMemoDeleteConfirmDialog) {
        base.mMarkerMemoDeleteConfirmDialog = markerMemoDeleteConfirmDialog;
    }

    private void notifyZoomTextBackGroundColor() {
        // Uses mBgColor saved by setZoomTextBackGroundColor, so that must run first; the callers
        // of pageMoved do so.
        mPartialZoomView.setTextBackGroundColor(TextPanelView.opaqueColor(mBgColor));
    }

    public static boolean getIsLineScroll(XmdfUIBase base) {
        return base.mIsLineScroll;
    }

    public static void clearMemoTemp(XmdfUIBase base) {
        base.mMemoTemp = null;
    }

    /**
     * リスナーが無い場合は例外を投げ直す。
     */
    public static void onXmdfException(Exception e, OnXmdfExceptionListener listener) {
        // Without a listener the exception is wrapped and thrown. That throw, and anything the
        // listener throws, is caught as Throwable and passed to rethrow$, which throws Errors
        // directly, keeps RuntimeExceptions and wraps checked ones.
        try {
            if (listener == null) {
                Throwable wrapped = new RuntimeException();
                wrapped.initCause(e);
                throw wrapped;
            }
            listener.onXmdfException(e);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    public static boolean getIsLongToutch(XmdfUIBase base) {
        return base.mIsLongToutch;
    }

    public static void setNotSearchResultDialog(XmdfUIBase base, Dialog notSearchResultDialog) {
        base.mNotSearchResultDialog = notSearchResultDialog;
    }

    /**
     * サンプルでない場合、長押しによるマーカー処理を遅延実行する。
     */
    private void postKeyClickForMarker(MotionEvent event) {
        // Sample contents never start a selection. mContext must be a ViewerBaseActivity because
        // of the cast. The touch position is stored before the 500 ms delayed lookup.
        if (!((ViewerBaseActivity) mContext).getSampleContents()) {
            mMarkerRunnable.setPosition(event);
            mMarkerHandler.postDelayed(mMarkerRunnable, 500L);
        }
    }

    private void pressKey(int keyCode, boolean isRepeat) {
        if (mBookView == null) {
            return;
        }
        // Comic page view sends key option 16 and every other view 0.
        int keyOption;
        if (isShowingComicPage()) {
            keyOption = 16;
        } else {
            keyOption = 0;
        }
        // Arrow keys break out of the labelled block, so only Center (23) and Enter (66) reach the
        // enter handling below, and any other key only resets the animation.
        handled: {
            // 19 up, 20 down, 21 left, 22 right; in books with direction true, up and down also
            // set horizontal page effects and an animation before the key goes to the engine.
            if (keyCode != 66) {
                switch (keyCode) {
                    case 19:
                        if (!isBigImage()) {
                            if (isShowingBook() && getFontInfo().getDirection()) {
                                mScrollLayout.setHorizontal(getFontInfo().getDirection());
                                mXmdfSurfaceView.setAnimation((byte) 0);
                            }
                            mBookView.getKeyController().pressUpKey(isRepeat, true, keyOption);
                        }
                        break handled;
                    case 20:
                        if (!isBigImage()) {
                            if (isShowingBook() && getFontInfo().getDirection()) {
                                mScrollLayout.setHorizontal(getFontInfo().getDirection());
                                mXmdfSurfaceView.setAnimation((byte) 1);
                            }
                            mBookView.getKeyController().pressDownKey(isRepeat, true, keyOption);
                        }
                        break handled;
                    case 21:
                        {
                            // In comic flows left turns to the next page via the down key and
                            // right to the previous via the up key.
                            if (isDisplayFlowComic()) {
                                mBookView.getKeyController().pressDownKey(isRepeat, true, keyOption);
                                break handled;
                            }
                            if (isBigImage()) {
                                if (isShowingBook()) {
                                    mScrollLayout.setHorizontal(getFontInfo().getDirection());
                                    if (getFontInfo().getDirection()) {
                                        mXmdfSurfaceView.setAnimation((byte) 0);
                                        mBookView.getKeyController().pressUpKey(isRepeat, true, keyOption);
                                    } else {
                                        mXmdfSurfaceView.setAnimation((byte) 5);
                                        mBookView.getKeyController().pressDownKey(isRepeat, true, keyOption);
                                    }
                                }
                                break handled;
                            }
                            if (isShowingBook() && !getFontInfo().getDirection()) {
                                mScrollLayout.setHorizontal(getFontInfo().getDirection());
                                mXmdfSurfaceView.setAnimation((byte) 1);
                            }
                            mBookView.getKeyController().pressLeftKey(isRepeat, true, keyOption);
                            break handled;
                        }
                    // Big images map right to down in direction-true books and to up otherwise,
                    // with the matching animation; other content presses the right key.
                    case 22:
                        {
                            if (isDisplayFlowComic()) {
                                mBookView.getKeyController().pressUpKey(isRepeat, true, keyOption);
                                break handled;
                            }
                            if (isBigImage()) {
                                if (isShowingBook()) {
                                    mScrollLayout.setHorizontal(getFontInfo().getDirection());
                                    if (getFontInfo().getDirection()) {
                                        mXmdfSurfaceView.setAnimation((byte) 1);
                                        mBookView.getKeyController().pressDownKey(isRepeat, true, keyOption);
                                    } else {
                                        mXmdfSurfaceView.setAnimation((byte) 4);
                                        mBookView.getKeyController().pressUpKey(isRepeat, true, keyOption);
                                    }
                                }
                                break handled;
                            }
                            if (isShowingBook() && !getFontInfo().getDirection()) {
                                mScrollLayout.setHorizontal(getFontInfo().getDirection());
                                mXmdfSurfaceView.setAnimation((byte) 5);
                            }
                            mBookView.getKeyController().pressRightKey(isRepeat, true, keyOption);
                            break handled;
                        }
                    // Center falls through the switch into the enter handling.
                    case 23:
                        break;
                    default:
                        break handled;
                }
            }
            // 決定・Enterキー
            int bookViewStatus = getBookViewStatus();
            // The status before enter is compared afterwards, and a paused engine (for example
            // media) is resumed.
            mBookView.getKeyController().pressEnterKey();
            checkCoreStateChange(bookViewStatus);
            if (mBookView.pauseCheck()) {
                mBookView.resume();
            }
        }
        // Animation 6 is restored after every key, as onTouch and onKeyDown also do.
        mXmdfSurfaceView.setAnimation((byte) 6);
    }

    public static boolean getIsMarkerSelected(XmdfUIBase base) {
        return base.mIsMarkerSelected;
    }

    public static void setOldModel(XmdfUIBase base, MarkerModel oldModel) {
        base.mOldModel = oldModel;
    }

    public static boolean getIsScroll(XmdfUIBase base) {
        return base.mIsScroll;
    }

    public static void setTouchStartPoint(XmdfUIBase base, Point touchStartPoint) {
        base.mTouchStartPoint = touchStartPoint;
    }

    private void registMarkerAndRedraw(MarkerModel model, ArrayList<MarkerModel> list) {
        registMarker(model, list);
        mBookView.drawControl('\u00ff');
        mBookView.redraw();
    }

    /**
     * Needs mRestoreBookData for the contents path; skipped when no font info exists.
     */
    private void reloadScreenSize() {
        FontInfo fontInfo = getFontInfo();
        if (fontInfo != null) {
            updateScreenSize(mRestoreBookData.getContentsPath(), fontInfo.getMagnifyRate());
        }
    }

    /**
     * メモを付けてマーカーを登録し直す。重複する場合は選択ダイアログを表示する。
     */
    private void reregistMarker(String memo) {
        // Re-registers the current mark with a memo after a memo update found no database row;
        // overlaps with memos open the selection dialog, and other failures just redraw.
        mBookView.drawControl('\0');
        ArrayList<MarkerModel> list = new ArrayList<>();
        MarkerModel model = createMarkerModel(mMarkInfo, memo);
        // isMultiple is false here, so a single overlapping memo is still accepted.
        int correctMarker = isCorrectMarker(model, list, false);
        if (correctMarker == 0) {
            registMarkerAndRedraw(model, list);
            return;
        }
        // Either dialog choice clears mMarkInfo; confirm registers, cancel only redraws.
        if (correctMarker == -4) {
            showMultipleMemoDialog(new DialogUtil.OnOldMarkerMemoDeleteListener() {
                @Override
                public void onOldMarkerDelete(MarkerModel model, ArrayList<MarkerModel> list) {
                    XmdfUIBase.registMarkerAndRedrawFor(XmdfUIBase.this, model, list);
                    XmdfUIBase.setMarkInfo(XmdfUIBase.this, null);
                }
            }, new DialogUtil.OnOldMarkerMemoDeleteCancelListener() {
                @Override
                public void onOldMarkerDeleteCancel() {
                    XmdfUIBase.setMarkInfo(XmdfUIBase.this, null);
                    XmdfUIBase.getBookView(XmdfUIBase.this).drawControl('\u00ff');
                    XmdfUIBase.getBookView(XmdfUIBase.this).redraw();
                }
            }, model, list);
            return;
        }
        // Remaining error codes already showed their dialogs; only a redraw is needed.
        mBookView.drawControl('\u00ff');
        mBookView.redraw();
    }

    public static boolean getIsThumbEndIconEnable(XmdfUIBase base) {
        return base.mIsThumbEndIconEnable;
    }

    public static void notifyCoreStateChange(XmdfUIBase base) {
        base.callCoreStateChangeListener();
    }

    /**
     * A new memo dialog is built each time with the current register and cancel listeners, so
     * those must be set before calling.
     */
    private void showMarkerMemoDialog(String memo, boolean isEdit) {
        mMemoTemp = null;
        // The theme and layout resource IDs are passed as numbers to a themed context wrapper.
        mMarkerMemoDialog = DialogUtil.createMarkerMemoDialog(new ContextThemeWrapper(mContext, 2131886616), 2131493028,
                memo, isEdit, mMarkerMemoFuncListener, mMarkerMemoCancelFuncListener);
        mMarkerMemoDialog.show();
    }


    private void showMarkerMemoEditDialogFromMarker(String aMemo) {
        // Memo editing for an existing marker. Clearing a non-empty memo first asks before
        // deleting it. Any other memo is validated, written to the database and shown with the
        // matching colour. An invalid memo shows the error dialog, which reopens the editor.
        mMarkerMemoFuncListener = new DialogUtil.OnMarkerMemoFuncListener() {
            @Override
            public void onMarkerMemoRegister(String aBeforeMarkerMemo, String aMarkerMemo) {
                XmdfUIBase.getMarkerMemoDialog(XmdfUIBase.this).dismiss();
                // An existing memo was cleared: ask before deleting it
                if (XmdfUIBase.getBeforeMemo(XmdfUIBase.this).length() > 0 && (aMarkerMemo == null || aMarkerMemo.length() <= 0)) {
                    // Confirmed deletion: the empty memo is written, the marker is re-registered
                    // if its row is gone, and it is recoloured as a no-memo marker.
                    DialogUtil.OnMarkerMemoDeleteFuncListener deleteListener = new DialogUtil.OnMarkerMemoDeleteFuncListener() {
                        @Override
                        public void onMarkerMemoDeleteRegister() {
                            try {
                                ReaderDatabase markerDatabase = ReaderDatabase.getInstance();
                                String titleID2 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getTitleID();
                                String volNo2 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getVolNo();
                                long startOffset1 = XmdfUIBase.getMarkInfo(XmdfUIBase.this).getStartOffset();
                                long endOffset1 = XmdfUIBase.getMarkInfo(XmdfUIBase.this).getEndOffset();
                                String memo = aMarkerMemo;
                                // The update is keyed by title, volume and the current mark's
                                // offsets.
                                markerDatabase.updateMarkerMemo(startOffset1, titleID2, volNo2, endOffset1, memo);
                                String titleID3 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getTitleID();
                                String volNo3 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getVolNo();
                                // A missing row after the update means the marker is re-registered
                                // with the memo through reregistMarker.
                                if (ReaderDatabase.getMarker(XmdfUIBase.getMarkInfo(XmdfUIBase.this).getStartOffset(),
                                        XmdfUIBase.getMarkInfo(XmdfUIBase.this).getEndOffset(), titleID3, volNo3) == null) {
                                    XmdfUIBase.reregistMarkerFor(XmdfUIBase.this, aMarkerMemo);
                                }
                                XmdfUIBase base = XmdfUIBase.this;
                                // After a confirmed deletion the colour always becomes the no-memo
                                // colour.
                                XmdfUIBase.changeMarkerColorFor(base, XmdfUIBase.getNoneMemoMarkerColor(base));
                                MarkerUpdateNotifier.notifyUpdated(XmdfUIBase.getContext2(XmdfUIBase.this));
                                return;
                            } catch (BookmarkException e) {
                                e.getMessage();
                                Logger2.logError();
                                return;
                            }
                        }
                    };
                    DialogUtil.OnMarkerMemoDeleteCancelFuncListener deleteCancelListener = new DialogUtil.OnMarkerMemoDeleteCancelFuncListener() {
                        @Override
                        public void onMarkerMemoDeleteCanceler() {
                            XmdfUIBase base = XmdfUIBase.this;
                            XmdfUIBase.execMarkerMemoDialogCancelFor(aMarkerMemo, base, true);
                        }
                    };
                    // The confirmation dialog is stored so dismissAllDialog can close it.
                    XmdfUIBase base = XmdfUIBase.this;
                    XmdfUIBase.setMarkerMemoDeleteConfirmDialog(base, DialogUtil.showMemoDeleteConfirmDialog(
                            XmdfUIBase.getContext2(base), aMemo, deleteListener, deleteCancelListener));
                    XmdfUIBase.getMarkerMemoDeleteConfirmDialog(XmdfUIBase.this).show();
                    return;
                }
                // Invalid text stops here; isCorrectMemoValue already showed the error dialog.
                if (XmdfUIBase.isCorrectMemoValueFor(XmdfUIBase.this, aMarkerMemo)) {
                    try {
                        ReaderDatabase markerDatabase = ReaderDatabase.getInstance();
                        String titleID = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getTitleID();
                        String volNo = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getVolNo();
                        long startOffset = XmdfUIBase.getMarkInfo(XmdfUIBase.this).getStartOffset();
                        long endOffset = XmdfUIBase.getMarkInfo(XmdfUIBase.this).getEndOffset();
                        // The memo is updated in place in the database by the mark's offsets.
                        markerDatabase.updateMarkerMemo(startOffset, titleID, volNo, endOffset, aMarkerMemo);
                        String titleID1 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getTitleID();
                        String volNo1 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getVolNo();
                        if (ReaderDatabase.getMarker(XmdfUIBase.getMarkInfo(XmdfUIBase.this).getStartOffset(),
                                XmdfUIBase.getMarkInfo(XmdfUIBase.this).getEndOffset(), titleID1, volNo1) == null) {
                            XmdfUIBase.reregistMarkerFor(XmdfUIBase.this, aMarkerMemo);
                        }
                        // Colour follows the new memo: any non-empty text gives the memo colour.
                        if (aMarkerMemo != null && aMarkerMemo.length() > 0) {
                            XmdfUIBase base = XmdfUIBase.this;
                            XmdfUIBase.changeMarkerColorFor(base, XmdfUIBase.getMemoMarkerColor(base));
                        } else {
                            XmdfUIBase base = XmdfUIBase.this;
                            XmdfUIBase.changeMarkerColorFor(base, XmdfUIBase.getNoneMemoMarkerColor(base));
                        }
                        MarkerUpdateNotifier.notifyUpdated(XmdfUIBase.getContext2(XmdfUIBase.this));
                        XmdfUIBase.endMarkerEditFor(XmdfUIBase.this);
                        XmdfUIBase.refreshViewFor(XmdfUIBase.this);
                        // The edit ends by clearing both memo buffers, redrawing and dropping
                        // mMarkInfo.
                        XmdfUIBase.setMarkInfo(XmdfUIBase.this, null);
                        return;
                    } catch (BookmarkException e) {
                        e.getMessage();
                        Logger2.logError();
                        return;
                    }
                }
            }
        };
        // Cancel records a dismiss handler for the discard confirmation, then runs the shared
        // cancel path with the edited flag and text.
        mMarkerMemoCancelFuncListener = new DialogUtil.OnMarkerMemoCancelFuncListener() {
            @Override
            public void onMarkerMemoCanceler(boolean aIsEdited, String aMarkerMemo) {
                // Cancelling the confirmation runs the cancel path again with the same text, which
                // reopens the confirmation when edited.
                XmdfUIBase.setMarkerMemoCancelListenerFor(XmdfUIBase.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        XmdfUIBase base = XmdfUIBase.this;
                        XmdfUIBase.execMarkerMemoDialogCancelFor(aMarkerMemo, base, aIsEdited);
                    }
                });
                XmdfUIBase.execMarkerMemoCancelerFor(aMarkerMemo, XmdfUIBase.this, aIsEdited);
            }
        };
        // mBeforeMemo keeps a copy of the original memo; the register listener compares against it
        // to detect a cleared memo.
        showMarkerMemoDialog(mBeforeMemo = new String(aMemo), false);
    }

    /**
     * Memo entry for a marker that does not exist yet: confirm validates the memo, sets it on the
     * prepared model and registers it, removing aDeleteList.
     */
    private void showMarkerMemoEditDialogFromText(MarkerModel aRegisterMarker, ArrayList<MarkerModel> aDeleteList) {
        mMarkerMemoFuncListener = new DialogUtil.OnMarkerMemoFuncListener() {
            @Override
            public void onMarkerMemoRegister(String aBeforeMarkerMemo, String aMarkerMemo) {
                XmdfUIBase.getMarkerMemoDialog(XmdfUIBase.this).dismiss();
                // Invalid memos leave the marker unregistered; the error dialog reopens the
                // editor.
                if (XmdfUIBase.isCorrectMemoValueFor(XmdfUIBase.this, aMarkerMemo)) {
                    aRegisterMarker.setMarkerMemo(aMarkerMemo);
                    XmdfUIBase.registMarkerAndRedrawFor(XmdfUIBase.this, aRegisterMarker, aDeleteList);
                    MarkerUpdateNotifier.notifyUpdated(XmdfUIBase.getContext2(XmdfUIBase.this));
                    XmdfUIBase.endMarkerEditFor(XmdfUIBase.this);
                    XmdfUIBase.refreshViewFor(XmdfUIBase.this);
                    XmdfUIBase.setMarkInfo(XmdfUIBase.this, null);
                }
            }
        };
        mMarkerMemoCancelFuncListener = new DialogUtil.OnMarkerMemoCancelFuncListener() {
            @Override
            public void onMarkerMemoCanceler(boolean aIsEdited, String aMarkerMemo) {
                XmdfUIBase.setMarkerMemoCancelListenerFor(XmdfUIBase.this, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        XmdfUIBase base = XmdfUIBase.this;
                        XmdfUIBase.execMarkerMemoDialogCancelFor(aMarkerMemo, base, aIsEdited);
                    }
                });
                XmdfUIBase.execMarkerMemoCancelerFor(aMarkerMemo, XmdfUIBase.this, aIsEdited);
            }
        };
        // New markers start with an empty previous memo.
        showMarkerMemoDialog(mBeforeMemo = new String(""), false);
    }

    private void showMultipleMemoDialog(DialogUtil.OnOldMarkerMemoDeleteListener deleteListener,
            DialogUtil.OnOldMarkerMemoDeleteCancelListener deleteCancelListener, MarkerModel model, ArrayList<MarkerModel> list) {
        // The dialog is stored so dismissAllDialog can close it.
        mMemoTemp = null;
        (mMarkerMultipleMemoDialog = DialogUtil.createOldMarkerMemoDeleteComfirmDialog(mContext, deleteListener,
                deleteCancelListener, model, list)).show();
    }

    private void startScroll(MotionEvent event) {
        // Negative coordinates are ignored. Only comic page view, selection mode (6) or big images
        // move the engine pointer, and the loupe orientation flips except on comic pages.
        if (!(event.getY() < 0.0F) && !(event.getX() < 0.0F)) {
            Point point = new Point((int) event.getX(), (int) event.getY());
            if (isShowingComicPage() || getBookViewStatus() == 6 || isBigImage()) {
                if (!isShowingComicPage()) {
                    mPartialZoomView.flipOrientationAt(event.getX(), event.getY());
                }
                // The pointer is not moved while a selection is fixed or an arrow is dragged,
                // because onTouch moves the endpoints with changeCharSel instead.
                int mCharSelState = this.mCharSelState;
                // The pointer is not moved while a character selection is in progress
                if (mCharSelState != 3 && mCharSelState != 4 && mCharSelState != 2) {
                    mBookView.getPoinerController().movePointer(point);
                }
            }
        }
    }

    public static boolean isThumbStartIconEnable(XmdfUIBase base) {
        return base.mIsThumbStartIconEnable;
    }

    public static void changeMarkerColorFor(XmdfUIBase base, int color) {
        base.changeMarkerColor(color);
    }

    /**
     * Starts text line scrolling from a drag. One of two ScrollLayout flags is chosen from the
     * drag direction and text direction, and nothing happens unless that flag is true. The drag
     * must also have begun at least 300 ms after the down.
     */
    private void textLineScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // Direction true compares X (finger moved right picks Book100Page), other text compares Y
        // (finger moved down picks BookZeroPage).
        if (!isBigImage() && (getFontInfo().getDirection()
                ? downEvent.getX() - moveEvent.getX() < 0.0F ? mScrollLayout.Book100Page : mScrollLayout.BookZeroPage
                : downEvent.getY() - moveEvent.getY() < 0.0F ? mScrollLayout.BookZeroPage : mScrollLayout.Book100Page)) {
            mScrollLayout.setHorizontal(getFontInfo().getDirection());
            // Line scrolling starts only after a long press
            if (SystemClock.uptimeMillis() - downEvent.getDownTime() >= 300L) {
                // Marks line scroll so the touch up redraws and refreshes page draw info; 200 ms
                // after the down nothing starts yet.
                mIsLineScroll = true;
                if (getFontInfo().getDirection()) {
                    verticalTextLineScroll();
                    return;
                }
                horizontalTextLineScroll();
                return;
            }
        }
    }

    public static int getKeyCode(XmdfUIBase base) {
        return base.mKeyCode;
    }

    public static void checkCoreStateChangeFor(XmdfUIBase base, int state) {
        base.checkCoreStateChange(state);
    }

    /**
     * Collects drag distance: when |X|·ratio is below |Y| the drag counts as Y, otherwise X, and
     * the other axis is reset. Same-sign moves add, a reversal restarts; with ratio 1000, dx 1 and
     * dy 20 count as X (1000 > 20).
     */
    private void updateDistance(float mDistanceX, float mDistanceY, int ratio) {
        if (Math.abs(mDistanceX) * ratio < Math.abs(mDistanceY)) {
            this.mDistanceX = 0.0F;
            if (checkAddDistance(this.mDistanceY, mDistanceY)) {
                this.mDistanceY += mDistanceY;
                return;
            }
            this.mDistanceY = mDistanceY;
            return;
        }
        this.mDistanceY = 0.0F;
        if (checkAddDistance(this.mDistanceX, mDistanceX)) {
            this.mDistanceX += mDistanceX;
            return;
        }
        this.mDistanceX = mDistanceX;
    }

    /**
     * Puts the edited marker back in the engine with the colour for memo; arrows are hidden first,
     * and a mark without text is left undrawn.
     */
    private void updateMarker(String memo) {
        OnShowThumbListener mOnShowThumbListener = this.mOnShowThumbListener;
        if (mOnShowThumbListener != null) {
            mOnShowThumbListener.hideListener();
        }
        // No text means the engine cannot show this mark, so only the arrows are hidden.
        if (mMarkInfo.getMarkString() == null) {
            return;
        }
        if ("".equals(memo)) {
            mMarkInfo.setMarkColor(mNoneMemoMarkerColor);
            setMarkColor(mNoneMemoMarkerColor);
        } else {
            mMarkInfo.setMarkColor(mMemoMarkerColor);
            setMarkColor(mMemoMarkerColor);
        }
        mBookView.getMarkController().setUserMark(mMarkInfo);
    }

    private void updateScreenSize(String contentsPath, long magnifyRate) {
        // A magnify rate of 0 is passed as 100; nothing changes unless the computed width or
        // height differs from the current params.
        RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams(contentsPath, magnifyRate == 0L ? 100L : magnifyRate);
        if (mScrollLayout.getLayoutParams().width == scrollViewLayoutParams.width
                && mScrollLayout.getLayoutParams().height == scrollViewLayoutParams.height) {
            return;
        }
        mScrollLayout.setLayoutParams(scrollViewLayoutParams);
        mScrollLayout.invalidate();
        mScrollLayout.requestLayout();
    }

    /**
     * Same as updateDistance but favours Y: the drag counts as Y while |X| is at most ratio·|Y|.
     */
    private void updateVerticalDistance(float mDistanceX, float mDistanceY, int ratio) {
        if (Math.abs(mDistanceX) <= Math.abs(ratio * mDistanceY)) {
            this.mDistanceX = 0.0F;
            if (checkAddDistance(this.mDistanceY, mDistanceY)) {
                this.mDistanceY += mDistanceY;
                return;
            }
            this.mDistanceY = mDistanceY;
            return;
        }
        this.mDistanceY = 0.0F;
        if (checkAddDistance(this.mDistanceX, mDistanceX)) {
            this.mDistanceX += mDistanceX;
            return;
        }
        this.mDistanceX = mDistanceX;
    }

    public static MarkInfo getMarkInfo(XmdfUIBase base) {
        return base.mMarkInfo;
    }

    public static MarkInfo createMarkInfoFor(XmdfUIBase base) {
        return base.createMarkInfo();
    }

    private void verticalTextLineScroll() {
        // Each full 32 px of collected X presses a right (positive) or left (negative) key and
        // subtracts 32, and fling is disabled once a line moves.
        float abs = Math.abs(this.mDistanceX);
        float lineScrollDistance = 32;
        if (abs >= lineScrollDistance) {
            mIsEnableFling = false;
            float mDistanceX = this.mDistanceX;
            if (mDistanceX > 0.0F) {
                this.mDistanceX = mDistanceX - lineScrollDistance;
                mBookView.getKeyController().pressRightKey(false, false, 0);
                return;
            }
            this.mDistanceX = mDistanceX + lineScrollDistance;
            mBookView.getKeyController().pressLeftKey(false, false, 0);
        }
    }

    public static AlertDialog getMarkerMemoDeleteConfirmDialog(XmdfUIBase base) {
        return base.mMarkerMemoDeleteConfirmDialog;
    }

    public static MarkerModel createMarkerModelFor(XmdfUIBase base, MarkInfo info, String memo) {
        return base.createMarkerModel(info, memo);
    }

    public static Dialog getMarkerMemoDialog(XmdfUIBase base) {
        return base.mMarkerMemoDialog;
    }

    public static void deleteMarkerFromDBFor(XmdfUIBase base, MarkInfo info) {
        base.deleteMarkerFromDB(info);
    }

    public static int getMemoMarkerColor(XmdfUIBase base) {
        return base.mMemoMarkerColor;
    }

    public static void execMarkerMemoCancelerFor(String memo, XmdfUIBase base, boolean isEdited) {
        base.execMarkerMemoCanceler(isEdited, 2131820789, memo);
    }

    public static String getMemoTemp(XmdfUIBase base) {
        return base.mMemoTemp;
    }

    public static void getSearchEditTextFor(XmdfUIBase base, Context context, String text, int index) {
        base.getSearchEditText(context, text, index);
    }

    /**
     * Reinitialises the ScrollLayout page effect without a book reset and redraws it; skipped
     * without a layout.
     */
    public void BookEffectReInit() {
        ScrollLayout mScrollLayout = this.mScrollLayout;
        if (mScrollLayout != null) {
            mScrollLayout.initBookEffect(false);
            this.mScrollLayout.drawEffect();
        }
    }

    public boolean ComicInfoGet() {
        return isDisplayFlowComic(getActiveContentsInfo());
    }

    public void PageRequestInfoSetWrap() {
        mScrollLayout.PageRequestInfoSet();
    }

    public void asyncRefreshCurrentPageState() {
        // Posts a refresh when one was requested or comics are shown; the request flag is cleared
        // either way.
        if (mIsRequestCurrentPageRefresh || isComic()) {
            mCurrentPageStateHandler.post(mCurrentPageStateRunnable);
        }
        mIsRequestCurrentPageRefresh = false;
    }

    /**
     * Opens a book in the engine. Layout comes from stored font config, the page layout manager
     * and screen size, and the font family from preferences. The colour theme is applied around
     * the open, then direction, margins and columns are set from the opened book. Restore data is
     * recorded and marker registration posted with a forced redraw. Nothing happens without a
     * BookView.
     */
    public void bookOpen(String contentsPath, String password, BookMark mark, int openType, int initialDirection) {
        if (mBookView == null) {
            return;
        }
        // Restore data is cleared first and rebuilt after opening, so a failed open leaves none.
        mRestoreBookData = null;
        // Font settings are read from the stored config and changed here before being handed to
        // the engine.
        FontInfo info = DaoFactory.getInstance(mContext).getBookConfig().read();
        RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams(contentsPath, info.getMagnifyRate());
        Configuration configuration = ((Activity) mContext).getResources().getConfiguration();
        int width = scrollViewLayoutParams.width;
        int height = scrollViewLayoutParams.height;
        // Display mode uses configured font size and margin, layout width, and portrait
        // (orientation 1) as the orientation flag.
        PageLayoutManager.setDisplayMode(((ViewerActivity) mContext).getConfigFontSize(),
                ((ViewerActivity) mContext).getConfigMargin(), width, configuration.orientation == 1);
        // mFontLayoutInfo must be set here because the margin and line pitch helpers below read
        // it.
        info.setCharSizeIndex((byte) (mFontLayoutInfo = PageLayoutManager.currentLayout).scale);
        info.setLtxCharPitchDataInfo(getCharPitchList(info.getCharPitch()));
        info.setLtxLinePitchDataInfo(getLinePitchList(info.getLinePitch()));
        // -1 means the direction is not known yet; margins and columns are set again after open in
        // every case.
        if (initialDirection != -1) {
            info.setLtxMarginDataInfo(getMarginList(initialDirection == 0));
            setColumn(initialDirection == 0, info);
        }
        FontSkipPreferences.loadFontSkip();
        PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
        PreferenceKey preferenceType = PreferenceKey.DL_FONT_SKIP_PREFERENCE;
        // A stored font name overrides the activity's; Mincho maps to serif, Gothic to sans-serif,
        // any other name to an empty family.
        String fontFamily = "";
        String fontName = preferenceManager.getString("SETTING_FONTNAME", "", preferenceType);
        if (fontName.equals("")) {
            fontName = ((ViewerActivity) CommonEnvironmentViewer.activity).getFontName();
        }
        if (fontName.equals(XmdfFontInfo.FONT_NAME_MINCHO)) {
            fontFamily = "serif";
        } else if (fontName.equals(XmdfFontInfo.FONT_NAME_GOTHIC)) {
            fontFamily = "sans-serif";
        }
        info.setFontName(fontFamily);
        mBaseWidth = width;
        mBaseHeight = height;
        // Markers and the page bookmark are loaded, and drawControl('\0') sent when markers exist,
        // before open; postRegistMarkerToCore at the end registers them.
        getMarkerList();
        getCurrentBookMark();
        prepareRegistMarkerToCore();
        XmdfPageDrawInfos.clear();
        Canvas forwardCanvas = mXmdfSurfaceView.getForwardCanvas(width, height, true);
        // Comic-only content keeps ORIGINAL; otherwise REVERSE or SEPIA from the configured tone.
        ColorFilterMode theme = ColorFilterMode.ORIGINAL;
        ColorFilterMode openTheme;
        // Comic-only books are always drawn with the original colors
        if (!isComicOnly()) {
            ColorTone configColorTheme = ((ViewerActivity) mContext).getConfigColorTheme();
            switch (configColorTheme) {
                case REVERSE:
                    openTheme = ColorFilterMode.REVERSE;
                    break;
                case SEPIA:
                    openTheme = ColorFilterMode.SEPIA;
                    break;
                default:
                    openTheme = theme;
                    break;
            }
        } else {
            openTheme = theme;
        }
        // The static filter mode is set before open and set again after it.
        ColorFilterUtil.mode = openTheme;
        // DPI is rounded to an int; the window rect covers the whole forward canvas.
        mBookView.open(contentsPath, password, mark, info, forwardCanvas,
                new Rect(0, 0, forwardCanvas.getWidth(), forwardCanvas.getHeight()), openType, Math.round(getDpi(mContext)));
        // isComicOnly is asked again after open, so a book the opened engine reports as comic-only
        // ends with ORIGINAL.
        if (!isComicOnly()) {
            ColorTone configColorTheme = ((ViewerActivity) mContext).getConfigColorTheme();
            switch (configColorTheme) {
                case REVERSE:
                    theme = ColorFilterMode.REVERSE;
                    break;
                case SEPIA:
                    theme = ColorFilterMode.SEPIA;
                    break;
                default:
                    break;
            }
        }
        ColorFilterUtil.mode = theme;
        // Binding, baseline and config from the opened book drive isSpread and isVerticalDirection
        // below.
        FlowDefaultAttribute flowDefaultAttribute = mBookView.getFlowDefaultAttribute();
        mBinding = flowDefaultAttribute.getBinding();
        mBaseLine = flowDefaultAttribute.getBaseline();
        mBookConfig = mBookView.getBookConfig();
        // The font direction flag is passed as the default for isVerticalDirection, then margins
        // and columns follow the result.
        int verticalDirection = isVerticalDirection(info.getDirection()) ? 1 : 0;
        info.setLtxMarginDataInfo(getMarginList(verticalDirection != 0));
        setColumn(verticalDirection != 0, info);
        // -1 is opaque white as an Android colour int.
        info.setBackgroundColor(-1);
        mBookView.setFontInfo(info);
        (mRestoreBookData = new BookData()).setBookMark(mark);
        // The restore data also keeps the password and open type for reopening after destroyAll.
        mRestoreBookData.setContentsPath(contentsPath);
        mRestoreBookData.setPassword(password);
        mRestoreBookData.setOpenType(openType);
        // Stored as 0 for vertical and 1 otherwise, matching setFontInfo.
        mRestoreBookData.setDirection(verticalDirection ^ 1);
        mScrollLayout.initBookEffect(true);
        // Same value as MARKER_COLOR_DEFAULT.
        setMarkColor(6412031);
        // The loupe is set up on the left side for the full layout size, with the book's
        // background colour made opaque.
        mPartialZoomView.setup(Side.LEFT, mScrollLayout.getWidth(),
                mScrollLayout.getHeight(), getFontInfo().getDirection(),
                TextPanelView.opaqueColor(getFontInfo().getBackgroundColor()), isEpubAef());
        setZoomTextBackGroundColor();
        pageMoved(getFontInfo().getDirection());
        // Forced, so the page is redrawn even when no marker falls on it.
        postRegistMarkerToCore(true);
    }


    /**
     * Posted so it runs after the current event. The toast shows only at reading rate 100,
     * pointing left when the page effect direction type is 2 and right otherwise.
     */
    public void displayAfterReadingGuidanceToast() {
        mAfterReadingGuidanceToastHandler
                .post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCurrentRate() == 100) {
                            if (2 == scrollLayoutOf(
                                    XmdfUIBase.this).getTelbeVoPageEffectView()
                                    .getDirectionType()) {
                                ((ViewerBaseActivity) contextOf(XmdfUIBase.this))
                                        .getAfterReadingGuidanceManager()
                                        .showPageMoveToast(SwipeDirection.LEFT);
                            } else {
                                ((ViewerBaseActivity) contextOf(XmdfUIBase.this))
                                        .getAfterReadingGuidanceManager()
                                        .showPageMoveToast(SwipeDirection.RIGHT);
                            }
                        }
                    }
                });
    }

    public void execTurnPageWithEffect(final PageRequest request) {
        if (mScrollLayout != null) {
            mScrollLayout.turnPageWithEffect(request);
        }
    }

    public void drawCache(final Bitmap bitmap) {
        mScrollLayout.drawCache(bitmap);
    }

    public void clearEffectBitmap() {
        mScrollLayout.clearEffectBitmap();
    }

    /**
     * These engine accessors return null, -1 or 0 when no BookView exists.
     */
    public ComicController getComicController() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getComicController();
    }

    public int getCharSelState() {
        return mCharSelState;
    }

    public int getAllCellCount() {
        if (mBookView == null) {
            return -1;
        } else {
            return mBookView.getAllCellCount();
        }
    }

    /**
     * Always builds a one-entry pitch list holding 0, whatever the argument.
     */
    public LtxCharPitchDataInfo getCharPitchList(final int pageNumber) {
        final int[] charArray = {0};
        return new LtxCharPitchDataInfo(charArray);
    }

    /**
     * With no listener set this throws, as onXmdfException does.
     */
    public void dispatchXmdfException(final Exception exception) {
        XmdfUIBase.onXmdfException(exception, mOnXmdfExceptionListener);
    }

    public BookMark getBookMark() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getBookMark();
    }

    public BookConfig getBookConfig() {
        if (mBookView == null) {
            return null;
        }
        return mBookView.getBookConfig();
    }

    /**
     * Returns 0 without an engine, which makes all the content bit tests false.
     */
    public int getActiveContentsInfo() {
        if (mBookView == null) {
            return 0;
        }
        getBookViewStatus();

        return mBookView.getActiveContentsInfo();
    }

    /**
     * 0 without an engine, the same as a closed book for isOpenBook.
     */
    public int getBookViewStatus() {
        XmdfViewer xmdfViewer = mBookView;
        if (xmdfViewer == null) {
            return 0;
        }
        int status = xmdfViewer.getStatus();
        return status;
    }

    /**
     * Runs a character menu function on the current selection: 1 opens the text search bar, 2 adds
     * a marker, 3 adds a marker with memo, 4 opens the web search dialog. It does nothing during
     * body search, outside selection mode (6) or without a selection event.
     */
    public void execCharSelectFunc(final int pFunctionId) {

        if (isSearchBody()) {
            return;
        }
        int status = getBookViewStatus();

        if (mCharSelectEvent == null || 6 != status) {
            return;
        }

        int ret;

        ArrayList<MarkerModel> list = new ArrayList<MarkerModel>();
        MarkerModel newMarker;
        final Bundle sampleBundle = new Bundle();

        final int FUNCTION_ID_SEARCH = 1;
        final int FUNCTION_ID_MARKER = 2;
        final int FUNCTION_ID_MARKERMEMO = 3;
        final int FUNCTION_ID_WEBSEARCH = 4;

        switch (pFunctionId) {
            // The selected text is read before endCharacterSelect, which can clear
            // mCharSelectEvent.
            case FUNCTION_ID_SEARCH:
                if (isOpenBook()) {
                    String getStr = mCharSelectEvent.getContentsString();

                    // The search bar is requested only when the book is open; the selection ends
                    // first.
                    endCharacterSelect(status, false);
                    mMarkInfo = null;
                    mCharSelData = null;
                    mOldModel = null;
                    if (this.mOnShowTextSearchBarListener != null) {
                        this.mOnShowTextSearchBarListener.searchRequestListener(getStr);
                    }
                }
                return;

            case FUNCTION_ID_MARKER:
                sampleBundle.putString("select_type", "marker");
                app.analytics.AnalyticsTracker.getInstance().logEvent("select_sentence", sampleBundle);
                // createMarkInfo reads mCharSelectEvent, so it must run before endCharacterSelect
                // clears that event.
                mMarkInfo = this.createMarkInfo();
                mBookView.drawControl('\0');

                // Ending selection mode before validation also hides the arrows and menus.
                endCharacterSelect(status, false);

                mOldModel = null;
                // mOldModel was cleared first, so the model is treated as new with an empty memo.
                newMarker = this.createMarkerModel(mMarkInfo, "");
                // isMultiple false: one overlapping memo marker is accepted and removed on
                // registration.
                ret = this.isCorrectMarker(newMarker, list, false);
                if (ret == 0) {
                    this.registMarkerAndRedraw(newMarker, list);
                    MarkerUpdateNotifier.notifyUpdated(mContext);
                } else if (ret == -4) {

                    // Two or more overlapping memos ask the user; confirm registers and removes
                    // the overlaps, cancel redraws without the marker.
                    this.showMultipleMemoDialog(
                            new DialogUtil.OnOldMarkerMemoDeleteListener() {
                                @Override
                                public void onOldMarkerDelete(
                                        MarkerModel newMarker,
                                        ArrayList<MarkerModel> list) {
                                    registMarkerAfterOldDelete(XmdfUIBase.this, newMarker, list);
                                    setMarkInfoOf(XmdfUIBase.this, null);
                                }
                            },
                            new DialogUtil.OnOldMarkerMemoDeleteCancelListener() {
                                @Override
                                public void onOldMarkerDeleteCancel() {
                                    setMarkInfoOf(XmdfUIBase.this, null);
                                    bookViewOf(XmdfUIBase.this).drawControl('\u00ff');
                                    bookViewOf(XmdfUIBase.this).redraw();
                                }
                            }, newMarker, list);
                } else {
                    // Errors already showed their dialogs; the page is redrawn without the
                    // selection colour.
                    mBookView.drawControl('\u00ff');

                    mBookView.redraw();
                }
                return;
            case FUNCTION_ID_MARKERMEMO:
                sampleBundle.putString("select_type", "memo");
                app.analytics.AnalyticsTracker.getInstance().logEvent("select_sentence", sampleBundle);
                mMarkInfo = this.createMarkInfo();
                mBookView.drawControl('\0');

                endCharacterSelect(status, false);

                mOldModel = null;
                newMarker = this.createMarkerModel(mMarkInfo, "");
                // isMultiple true: any overlapping memo needs confirmation before its memo is
                // lost.
                ret = this.isCorrectMarker(newMarker, list, true);
                if (ret == 0) {
                    // Registration waits for the memo dialog; aDeleteList is removed when the memo
                    // is confirmed.
                    this.showMarkerMemoEditDialogFromText(newMarker, list);
                } else if (ret == -4) {

                    this.showMultipleMemoDialog(
                            new DialogUtil.OnOldMarkerMemoDeleteListener() {
                                @Override
                                public void onOldMarkerDelete(
                                        MarkerModel newMarker,
                                        ArrayList<MarkerModel> list) {
                                    showMemoEditAfterOldDelete(XmdfUIBase.this, newMarker, list);
                                }
                            },
                            new DialogUtil.OnOldMarkerMemoDeleteCancelListener() {
                                @Override
                                public void onOldMarkerDeleteCancel() {
                                    setMarkInfoOf(XmdfUIBase.this, null);
                                    bookViewOf(XmdfUIBase.this).drawControl('\u00ff');
                                    bookViewOf(XmdfUIBase.this).redraw();
                                }
                            }, newMarker, list);

                } else {
                    // On failure the mark is dropped and the page redrawn.
                    mMarkInfo = null;
                    mBookView.drawControl('\u00ff');

                    mBookView.redraw();
                }
                return;
            case FUNCTION_ID_WEBSEARCH:

                // A null selected string is ignored; the dialog is shown before the selection
                // ends.
                if (mCharSelectEvent.getContentsString() != null) {
                    this.mWebSearchDialog = new SearchDialog(this.mContext,
                            mCharSelectEvent.getContentsString(),
                            this.mWebSearchListener);
                    this.mWebSearchDialog.alertDialog.show();
                    endCharacterSelect(status, false);
                    mMarkInfo = null;
                    mCharSelData = null;
                    mOldModel = null;
                }
                return;
        }

    }

    /**
     * Runs a marker menu function on the selected marker: 1 asks to delete it, 2 edits its memo, 3
     * searches its text, 4 web-searches it. The marker was cleared from the engine when selected,
     * so it is drawn again first, then the selection ends.
     */
    public void execMarkerSelectFunc(final int pFunctionId) {
        if (isSearchBody()) {
            return;
        }
        String getStr;
        int status = getBookViewStatus();
        getStr = "";
        // The old model's memo chooses the redraw colour and becomes the initial memo for editing.
        if (mOldModel != null) {
            updateMarker(mOldModel.getMarkerMemo());
            getStr = mOldModel.getMarkerMemo();
        }

        // mOldModel is cleared after ending the selection, so the functions below work on
        // mMarkInfo only.
        endCharacterSelect(status, false);

        mOldModel = null;
        switch (pFunctionId) {

            case 1:

                // The current memo length picks the delete message and title: non-empty uses the
                // memo-deletion texts.
                final ReaderDatabase db = ReaderDatabase.getInstance();
                int getInt;
                int msgId;
                int titleId;
                try {
                    final MarkerModel marker = db.getMarker(
                            mMarkInfo.getStartOffset(),
                            mMarkInfo.getEndOffset(),
                            mViewerContents.getTitleID(),
                            mViewerContents.getVolNo());
                    getInt = marker.getMarkerMemo().length();
                } catch (BookmarkException e) {
                    e.getMessage();
                    Logger2.error();
                    mMarkInfo = null;
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    Logger2.error();
                    mMarkInfo = null;
                    return;
                }

                if (getInt > 0) {
                    msgId = R.string.message_READER_DELETE_MARKER_MEMO;
                    titleId = R.string.title_READER_DELETE_MARKER_MEMO;
                } else {
                    msgId = R.string.message_READER_DELETE_MARKER_NO_MEMO;
                    titleId = R.string.title_READER_DELETE_MARKER;
                }
                this.mMarkerDeleteDialog = DialogUtil.createMarkerDeleteDialog(
                        mContext, titleId, msgId, mMarkerDeleteButtonListener,
                        null, null);
                this.mMarkerDeleteDialog.show();
                break;
            // Memo edit uses mMarkInfo, which stays set until the edit finishes.
            case 2:
                showMarkerMemoEditDialogFromMarker(getStr);
                break;
            // The search bar gets the marker text; mMarkInfo is then released.
            case 3:
                if (this.mOnShowTextSearchBarListener != null) {
                    this.mOnShowTextSearchBarListener.searchRequestListener(mMarkInfo.getMarkString());
                }
                mMarkInfo = null;
                break;
            case 4:
                this.mWebSearchDialog = new SearchDialog(this.mContext,
                        mMarkInfo.getMarkString(), this.mWebSearchListener);
                this.mWebSearchDialog.alertDialog.show();
                mMarkInfo = null;
                break;
            default:
                break;
        }

    }

    /**
     * Ends selection mode (6) or body search (11) and hides both context menus; both menu
     * listeners must be set.
     */
    public void dismissPopupWindow() {
        int status = getBookViewStatus();
        if (6 == status) {
            endCharacterSelect(status, false);
        }
        if (status == 11) {
            searchBodyEnd();
        }
        if (this.mOnShowCharaSelectedContextMenuListener.isShown()) {
            this.mOnShowCharaSelectedContextMenuListener.hideListener();
        }
        if (this.mOnShowMarkerSelectedContextMenuListener.isShown()) {
            this.mOnShowMarkerSelectedContextMenuListener.hideListener();
        }
    }

    /**
     * Closes any visible marker and memo dialog; the input and search dialogs are left alone.
     */
    public void dismissAllDialog() {

        if (mMarkerMemoDialog != null && mMarkerMemoDialog.isShowing()) {
            mMarkerMemoDialog.dismiss();
        }
        if (this.mMarkerDeleteDialog != null
                && mMarkerDeleteDialog.isShowing()) {
            this.mMarkerDeleteDialog.dismiss();
        }
        if (this.mMarkerMultipleMemoDialog != null
                && this.mMarkerMultipleMemoDialog.isShowing()) {
            this.mMarkerMultipleMemoDialog.dismiss();
        }
        if (mMarkerMemoErrorDialog != null && mMarkerMemoErrorDialog.isShowing()) {
            mMarkerMemoErrorDialog.dismiss();
        }
        if (mMarkerMemoDeleteConfirmDialog != null && mMarkerMemoDeleteConfirmDialog.isShowing()) {
            mMarkerMemoDeleteConfirmDialog.dismiss();
        }
    }

    /**
     * Lets the ScrollLayout turn a trackball event into a touch using the default display.
     */
    public boolean execTrackballEvent(final MotionEvent event) {
        WindowManager windowMgr = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = windowMgr.getDefaultDisplay();
        boolean ret = mScrollLayout.createDummyTouchEvent(event, display);
        return ret;
    }

    /**
     * Removes reserved markers (those returned with flag true) from the database for this title
     * and volume. While a book is open each one with non-empty text is cleared from the engine.
     * Errors are only logged.
     */
    public void deleteReservedMarker() {

        if (mBookView == null) {
            return;
        }
        if (mViewerContents == null) {
            return;
        }

        MarkerModel marker = null;
        ArrayList<MarkerModel> markerList = null;
        try {
            final ReaderDatabase db = ReaderDatabase.getInstance();

            String titleId = mViewerContents.getTitleID();
            String volNo = mViewerContents.getVolNo();
            // Markers are fetched before deletion so the engine marks can be cleared afterwards.
            markerList = db.getMarkers(
                    titleId,
                    volNo, true);
            if (markerList.size() >= 1) {
                db.deleteReservedMarkers(
                        mViewerContents.getTitleID(),
                        mViewerContents.getVolNo());
                MarkInfo markInfo = null;
                ArrayList<MarkInfo> list = new ArrayList<MarkInfo>();
                for (int i = 0, size = markerList.size(); i < size; i++) {
                    marker = markerList.get(i);
                    markInfo = new MarkInfo();
                    markInfo.setFlowID(marker.getMarkerFlowId());
                    markInfo.setFlowIndex(marker.getMarkerIndex());
                    markInfo.setMarkPermitType(marker.getMarkerType());
                    markInfo.setMarkString(marker.getMarkerString());
                    markInfo.setStartOffset(marker.getMarkerStartOffset());
                    markInfo.setEndOffset(marker.getMarkerEndOffset());
                    list.add(markInfo);
                }

                // Marks are rebuilt without colour before clearing.
                if (isOpenBook()) {
                    for (int i = 0, size = list.size(); i < size; i++) {
                        markInfo = list.get(i);
                        if (!"".equals(markInfo.getMarkString())) {
                            mBookView.getMarkController().clearUserMark(markInfo);
                        }
                    }
                }

            }
        } catch (BookmarkException e) {
            e.getMessage();
            Logger2.error();
        } catch (Exception e) {
            e.getMessage();
            Logger2.error();
        }
    }

    /**
     * Leaves engine selection mode with up to two clear keys. Arrows and menus are hidden, the
     * state becomes 5 with animation or 0 without, and the loupe is reset. A pending marker sync
     * runs at the end.
     */
    public void endCharacterSelect(int status, boolean aDoAnimation) {
        if (6 == getBookViewStatus()) {
            mBookView.getKeyController().pressClearKey();
            // The event is dropped and the state change reported only when the second clear key is
            // needed; if one was enough both are skipped.
            if (6 == getBookViewStatus()) {
                mBookView.getKeyController().pressClearKey();

                mCharSelectEvent = null;
                checkCoreStateChange(status);
            }
        }
        if (mOnShowThumbListener != null) {
            mOnShowThumbListener.hideListener();
        }
        if (mOnShowCharaSelectedContextMenuListener != null) {
            mOnShowCharaSelectedContextMenuListener.hideListener();
        }

        if (mOnShowMarkerSelectedContextMenuListener != null) {
            mOnShowMarkerSelectedContextMenuListener.hideListener();
        }

        // State 5 makes the next tap, double tap, fling or long press only reset the state.
        if (aDoAnimation) {
            setCharSelState(5);
        } else {
            setCharSelState(0);
        }
        // The loupe is reset to forward with no saved text runs or anchors, so the next selection
        // starts clean.
        mPartialZoomView.setDirection(PageDirection2.FORWARD);
        mPartialZoomView.clearRuns();
        mPartialZoomView.savedRuns.clear();
        mPartialZoomView.savedAnchorEnd = -1;
        mPartialZoomView.savedAnchorStart = -1;
        cancelKeyClickForMarker();
        hideZoomView();
        // The sync runs unless the engine is still in selection mode during body search.
        if (mIsCompleteSyncMarker && (getBookViewStatus() != 6 || !isSearchBody())) {
            completeSyncMarkerImpl();
        }
    }

    /**
     * Reloads page bookmark and markers from the database, clears every engine mark, and posts a
     * forced re-registration; the pending flag is cleared even when no book is open.
     */
    public void completeSyncMarkerImpl() {
        if (isOpenBook()) {
            getCurrentBookMark();
            getMarkerList();
            prepareRegistMarkerToCore();
            getmBookView().getMarkController().clearAllUserMark();
            postRegistMarkerToCore(true);
        }
        setIsCompleteSyncMarker(false);
    }

    /**
     * Tears down the engine and returns the last bookmark, or the previous one when already
     * destroyed. mRestoreBookData keeps the bookmark and status for resumeBookView. Both menu
     * listeners must be set.
     */
    public BookMark destroyAll() {
        if (mBookView == null) {
            return this.mBookMark;
        }
        // Selection UI is hidden before the engine goes away.
        if (mOnShowThumbListener != null) {
            mOnShowThumbListener.hideListener();
        }
        if (mOnShowCharaSelectedContextMenuListener.isShown()) {
            mOnShowCharaSelectedContextMenuListener.hideListener();
        }

        if (mOnShowMarkerSelectedContextMenuListener.isShown()) {
            mOnShowMarkerSelectedContextMenuListener.hideListener();
        }
        mBookView.drawControl('\0');
        // If an edit deleted the old marker from the database, it is written back so closing
        // mid-edit keeps it.
        if (mIsDeleted) {
            if (mOldModel != null) {
                final ReaderDatabase db = ReaderDatabase.getInstance();
                try {
                    db.insertMarker(mOldModel);
                } catch (BookmarkException e) {
                    e.getMessage();
                    Logger2.error();
                } catch (Exception we) {
                    we.getMessage();
                    Logger2.error();
                }
            }
        }
        mOldModel = null;
        mMarkInfo = null;
        // All engine marks are cleared; database markers are reloaded on the next open.
        mBookView.getMarkController().clearAllUserMark();

        // Status is read before close so the restored screen matches.
        int status = getBookViewStatus();
        if (isOpenBook()) {
            XmdfPageDrawInfos.clear();
            // Closing returns the position that becomes the saved bookmark.
            this.mBookMark = mBookView.close();
            if (mRestoreBookData != null) {
                mRestoreBookData.setBookMark(this.mBookMark);
                mRestoreBookData.setStatus(status);
            } else {
                Logger2.warn();
            }
        }
        // After destroy the engine is dropped, and resumeBookView recreates it from
        // mRestoreBookData.
        mBookView.destroy();

        this.mBookView = null;

        if (this.mXmdfSurfaceView != null) {
            this.mXmdfSurfaceView.releaseBitmap();
        }
        if (this.mScalableView != null) {
            this.mScalableView.destroy();
        }
        if (this.mTextScalableView != null) {
            this.mTextScalableView.destroy();
        }
        if (this.mXmdfImageDecoder != null) {
            this.mXmdfImageDecoder.destroy();
        }
        // Lets the active scalable view finish its pending draw.
        notifyDrawComplete();
        return this.mBookMark;
    }

    /**
     * Cancels the current selection. An existing marker that was being edited is first redrawn
     * with its memo colour, because selecting it removed it from the engine. Then the selection
     * and edit fields are cleared.
     */
    public void cancelMarker(boolean aDoAnimation) {
        int status = getBookViewStatus();
        if (mMarkInfo != null) {
            if (mOldModel != null) {
                updateMarker(mOldModel.getMarkerMemo());
            }
        }
        endCharacterSelect(status, aDoAnimation);
        this.mMarkInfo = null;
        mCharSelData = null;
        mOldModel = null;
    }

    /**
     * Null engine or mark does nothing.
     */
    public void deleteMarker(final MarkInfo markInfo) {
        if (mBookView != null && markInfo != null) {
            mBookView.getMarkController().clearUserMark(markInfo);
        }
    }

    /**
     * Stops the loupe text updates and drops any pending long-press lookup.
     */
    public void cancelKeyClickForMarker() {
        mXmdfSurfaceView.setSelectedStringChangeListener(null);
        mMarkerHandler.removeCallbacks(mMarkerRunnable);
    }

    public int getBaseWidth() {
        return this.mBaseWidth;
    }

    public int getBaseHeight() {
        return this.mBaseHeight;
    }

    public int getBaseLine() {
        return this.mBaseLine;
    }

    public int getBinding() {
        return this.mBinding;
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * -1 without an engine.
     */
    public int getCurrentCellNumber()
    {
        int cellno = -1;

        if (mBookView == null) {
            return cellno;
        } else {
            cellno = mBookView.getCurrentCellNumber();
        }

        return cellno;
    }

    /**
     * Reading rate from the engine, -1 without one; displayAfterReadingGuidanceToast shows its
     * toast only at 100.
     */
    public int getCurrentRate() {
        if (mBookView == null) {
            return -1;
        }
        return mBookView.getCurrentRate();
    }

    public FontInfo getFontInfo() {
        if (mBookView == null) {
            return null;
        } else {
            return mBookView.getFontInfo();
        }
    }


    /**
     * 見開き表示かを判定する
     */
    public boolean isSpread(final boolean isLeftPage){
        // 横画面でなければ見開きにしない
        if (mContext.getResources().getConfiguration().orientation != 2) {
            // Portrait (not orientation 2, landscape) never uses spreads.
            return false;
        }
        // For AEF books binding decides first: 2 spread, 1 single, anything else the opposite of
        // the argument.
        if (isEpubAef()) {
            if (mBinding == 2) {
                return true;
            }
            if (mBinding == 1) {
                return false;
            }
            return !isLeftPage;
        }
        // Books whose config allows a direction use the opposite of the argument.
        if (mBookConfig != null && mBookConfig.isDirectionAvailable()) {
            return !isLeftPage;
        }
        // Otherwise baseline 3 or 4 means spread and 1 or 2 single; for example landscape with
        // baseline 3 gives true.
        if (mBaseLine == 3 || mBaseLine == 4) {
            return true;
        }
        if (mBaseLine == 1 || mBaseLine == 2) {
            return false;
        }
        return !isLeftPage;
    }

    /**
     * EPUB縦書き・右開き判定メソッド
     * @return true:縦書き　false;横書き
     */
    public boolean isVerticalDirection(final boolean isLeftPage){
        // AEF binding 2 gives false, 1 true. Non-AEF books without direction support use baseline
        // 3 or 4 for false and 1 or 2 for true. Every other case returns the argument.
        if (isEpubAef()) {
            if (mBinding == 2) {
                return false;
            }
            if (mBinding == 1) {
                return true;
            }
        } else if (!mBookConfig.isDirectionAvailable()) {
            if (mBaseLine == 3 || mBaseLine == 4) {
                return false;
            }
            if (mBaseLine == 1 || mBaseLine == 2) {
                return true;
            }
        }
        return isLeftPage;
    }


    public boolean isEpubAef() {
        return mIsEpubAef;
    }


    /**
     * Scrolling starts disabled; all touch, fling, size, status and gesture listeners of this
     * class are attached here, before any book is opened.
     */
    public void initializeApp() {
        mScrollLayout.setScrollable(false);
        mScrollLayout.setOnTouchListener(mOnTouchListener);
        mScrollLayout.setOnFlingListener(mOnFlingListener);
        mScrollLayout.setXmdfExceptionListener(mOnXmdfExceptionListener);
        mScrollLayout.setOnSizeChangedListener(mOnScrollLayoutSizeChangedListener);
        mScrollLayout.setUiStatusListener(mUiStatusListener);
        mScrollLayout.setOnGestureListener(mXmdfUiBaseGestureDetector);
    }


    /**
     * Creates a new engine and attaches it to the ScrollLayout. The surface, decoder, timer,
     * media, vibration and backlight helpers are attached to it.
     */
    public void initializeXmdfCore(){
        mBookView = new BookView();
        mScrollLayout.BookViewAdd(mBookView);
        // Helpers are created only once and reused when resumeBookView calls this after
        // destroyAll.
        if (mXmdfSurfaceView == null) {
            mXmdfSurfaceView = new XmdfDraw(mContext, mBookView, mScrollLayout, mHandler, mOnXmdfExceptionListener);
        }
        if (mXmdfImageDecoder == null) {
            mXmdfImageDecoder = new XmdfImageDecoder(mHandler, mOnXmdfExceptionListener);
        }
        if (mXmdfTimer == null) {
            mXmdfTimer = new XmdfTimer(mHandler, mOnXmdfExceptionListener);
        }
        mBookView.setDrawClass(mXmdfSurfaceView);
        mBookView.setXmdfImageDecoder(mXmdfImageDecoder);
        mBookView.setXmdfTimer(mXmdfTimer);
        mBookView.setImageUpdateListener(mXmdfSurfaceView);
        mBookView.setScrollUpdateListener(getUpdateScrollListener());
        // The first creation reads resource IDs from mOnRequestResourceListener, which must be set
        // by then.
        if (mMediaListenerImp == null) {
            mMediaListenerImp = new MediaListenerImpl(mContext);
            mMediaListenerImp.setExceptionDialogResourceID(
                    mOnRequestResourceListener.getExceptionDialogButtonResource(),
                    mOnRequestResourceListener.getExceptionDialogMessageResource());
            mMediaListenerImp.setSoftGuideKeyResourceID(
                    mOnRequestResourceListener.getMovieStopResource(),
                    mOnRequestResourceListener.getMovieRestartResource(),
                    mOnRequestResourceListener.getMovieStopIcon(),
                    mOnRequestResourceListener.getMovieRestartIcon());
        }
        mBookView.setMediaControlCommandListener(mMediaListenerImp);
        mBookView.setKeyControlListener(mKeyControlListener);
        if (mVibrator == null) {
            mVibrator = new VibrationListenerImpl((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE));
        }
        mBookView.setVibrationRequestListener(mVibrator);
        // The backlight listener is attached only when the host set one.
        if (mBackLightListener != null) {
            mBookView.setBackLightRequestListener(mBackLightListener.getBackLightListener());
        }
        // The app's private files directory is given to the engine.
        mBookView.setActiveObject(mContext.getFilesDir().getPath());
    }


    /**
     * Resumes a paused engine and media after the options menu closes, except in index (3) or book
     * info (4).
     */
    public void onOptionsMenuClosed() {
        if (mBookView != null) {
            int status = getBookViewStatus();
            // 一時停止中なら再開する
            if (mBookView.pauseCheck() && status != 4 && status != 3) {
                mBookView.resume();
                mMediaListenerImp.getMediaManager().restart();
            }
        }
    }

    public BookMark getCurrentBookmark() {
        return mBookView.getBookMark();
    }


    /**
     * Page jumps are allowed for body text when the config allows jumping to the top or end of the
     * book, and always for comics.
     */
    public boolean isEnablePageJump() {
        // 本文/見出し(文字)表示時の場合
        if (isShowingBook() && isDisplayFlowBodyOrWord()) {
            BookConfig config = getBookConfig();
            if (config.topOfBookAvailable || config.endOfBookAvailable) {
                return true;
            }
            return false;
        }
        // マンガ表示時の場合
        else if (isDisplayFlowComic()) {
            return true;
        }

        return false;
    }


    /**
     * Presses the pointer at start and returns an image only when the press succeeds and the
     * focused event is an image (kind bit 4).
     */
    public Bitmap getImage(Point start) {
        Bitmap image = null;

        try {
            PointerController p = mBookView.getPoinerController();
            if (p.pressPointer(start)) {
                if ((mBookView.getFocusedEventKind() & 4) != 0) {
                    image = mBookView.getImage(start.x, start.y);
                } else {
                    return null;
                }
            }
        } catch (OutOfMemoryError e) {
            // Out of memory shows a toast for 4000 ms instead of failing.
            ToastManager.getInstance().showDuration(mContext.getString(2131820656), false, 4000);
            return null;
        } catch (Exception ex) {
            onXmdfException(ex,mOnXmdfExceptionListener);
            image = null;
        }

        return image;
    }

    /**
     * Status 1 is normal reading; several other methods require it.
     */
    public boolean isShowingBook() {
        return getBookViewStatus() == 1;
    }

    /**
     * Comic content while reading, which KeyClickForMarker treats as frame display.
     */
    public boolean isShowingComicKoma() {
        return (isDisplayFlowComic()
                && isShowingBook());
    }


    /**
     * Status 13 is the comic page view.
     */
    public boolean isShowingComicPage() {
        return (getBookViewStatus() == 13);
    }




    public int getOldCharSelState() {
        return mOldCharSelState;
    }


    /**
     * Big image content, bit 0x80.
     */
    public boolean isBigImage() {
        int contents = getActiveContentsInfo();
        return ((contents & 0x80) == 128);
    }

    /**
     * Status 0 means no book is open.
     */
    public boolean isOpenBook() {
        return getBookViewStatus() != 0;
    }




    // コミックのみの時
    public boolean isComicOnly() {
        // Bit 8 of the content info; bookOpen keeps comic-only books in the original colours.
        int contents = getActiveContentsInfo();
        return ((contents & 8) == 8);
    }



    /**
     * 現在ページのしおりを取得する
     *
     * @return ページしおりの配列
     */
    public Object[] getPageBookMark() {
        // null without an engine.
        if (mBookView == null) {
            return null;
        }

        return mBookView.getPageBookmark();
    }


    /**
     * 引数で指定されたインデックスの情報を取得する
     * 本をロードしていないときはログが出力される
     *
     * @return インデックスの情報
     */

    public BookMark getIndexInfo(long i) {
        // Logs and returns null without an engine.
        if (mBookView == null) {
            Logger2.logNullView();
            return null;
        }

        return mBookView.getIndexInfo(i);
    }

    /**
     * インデックスの数を取得する
     * 本をロードしていないときはログが出力される
     *
     * @return インデックスの数
     */
    public long getIndexNum() {
        // Logs and returns 0 without an engine; outside reading (status 1) it is also 0.
        if (mBookView == null) {
            Logger2.logNullView();
            return 0;
        }

        if (isShowingBook()) {
            return mBookView.getIndexNum();
        }

        return 0;
    }

    /**
     * 現在ページのしおりを保持する
     */

    public void getCurrentBookMark()
    {
        // Keeps the engine's start and end page bookmarks; the cast requires the engine to return
        // an actual BookMark array, and null leaves no page bookmark.
        Object[] Temp = getPageBookMark();
        if (Temp == null) {
            mCurrentPageBookmark = null;
        } else {
            mCurrentPageBookmark = (BookMark[])Temp;
        }
    }

    /**
     * 表示中の書籍のマーカー一覧を読み込む
     * サンプルの場合は読み込まない
     */
    public void getMarkerList() {
        // Sample contents have no markers; otherwise the non-reserved markers of the current title
        // and volume are loaded.
        if (((ViewerBaseActivity) mContext).getSampleContents()) {
            mMarkerList = null;
            return;
        }
        try {
            // Without contents the list is null; a database error keeps the previous list.
            if (mViewerContents != null) {
                ReaderDatabase database = ReaderDatabase.getInstance();
                String titleID = mViewerContents.getTitleID();
                String volNo = mViewerContents.getVolNo();
                mMarkerList = database.getMarkers(titleID, volNo, false);
                return;
            }
            mMarkerList = null;
        } catch (BookmarkException e) {
            e.getMessage();
            Logger2.logError();
        }
    }


    /**
     * 入力ダイアログ定義クラスを取得する
     *
     * @return Dialog
     */
    public Dialog getInputDialog() {
        return mInputDialog;
    }
    /**
     * 入力ダイアログが表示されているかどうかをチェックする
     *
     * @return true：表示されている　false：表示されていない
     */
    public boolean isInputDialogShowing() {
        // Checks both existence and visibility, so it is false before the first search input.
        return mInputDialog != null && mInputDialog.isShowing();
    }



    /**
     * 検索結果が無い時のダイアログ定義クラスを取得する
     *
     * @return Dialog
     */
    public Dialog getNotSearchResultDialog() {
        return mNotSearchResultDialog;
    }

    /**
     * 検索結果が無い時のダイアログが表示されているかどうかをチェックする
     *
     * @return true：表示されている　false：表示されていない
     */
    public boolean isNotSearchResultDialogShowing() {
        return mNotSearchResultDialog != null && mNotSearchResultDialog.isShowing();
    }

    /**
     * ページコントローラクラスを取得する
     *
     * @return PageController
     */
    public PageController getPageController() {
        if (mBookView == null) {
            return null;
        }

        return mBookView.getPageController();
    }

    public PointerController getPointerController() {
        if (mBookView == null) {
            return null;
        }

        return mBookView.getPoinerController();
    }

    /**
     * Engine book info for a path, null without an engine or for .zbk paths.
     */
    public SimpleBookInfo getSimpleBookInfo(String path) {
        if (mBookView != null && !checkZBKFile(path)) {
            return mBookView.getSimpleBookInfo(path);
        }
        return null;
    }

    /**
     * メディアマネージャを取得する
     *
     * @return メディアマネージャ
     */
    public MediaManager getMediaManager() {
        // Needs initializeXmdfCore to have created the media listener.
        return mMediaListenerImp.getMediaManager();
    }

    /**
     * 描画クラスを取得する
     *
     * @return 描画クラス
     */
    public XmdfDraw getmXmdfSurfaceView() {
        return mXmdfSurfaceView;
    }

    /**
     * BookViewクラスを取得する
     *
     * @return BookViewクラス
     */
    public BookView getmBookView() {
        return mBookView;
    }

    public int getWidth() {
        return mScrollLayout.getWidth();
    }

    public WebSearchCallback getWebSearchListener() {
        return mWebSearchListener;
    }

    /**
     * Opens the options menu when comic content is shown; other content only logs.
     */
    public void onRelativeTouch(final View v, final MotionEvent event)   {

        Logger2.logEvent();

        if (isDisplayFlowComic(getActiveContentsInfo())) {
            ((Activity)mContext).openOptionsMenu();
        }
    }
    /**
     * 他のViewからのタッチイベントを拡大表示Viewに渡す
     * @param v
     * @param event
     * @param motionEvent
     * @return  onTouchFromOtherViewの結果
     */
    public boolean onTouchEventFromOther(final View v, final MotionEvent event, final MotionEvent motionEvent){
        // Needs a TextScalableView, which the constructors do not check.
        return mTextScalableView.onTouchFromOtherView(v, event, motionEvent);
    }

    public boolean isComic() {
        return mScrollLayout.isComic();
    }


    /**
     * The loupe is hidden only with no selection or a fixed one, so it stays during selection
     * start and arrow drags.
     */
    public void hideZoomView() {
        if ((mCharSelState == 0) || (mCharSelState == 2)) {
        	mPartialZoomView.setVisibility(View.GONE);
        }
    }
    public CharSelectListener getOnCharSelectFuncListener() {
        return mCharSelectChangedListener;
    }

    public MarkerSelectListener getOnMarkerSelectFuncListener() {
        return mMarkerSelectChangedListener;
    }

    /**
     * True while the loupe is visible or either context menu is shown.
     */
    public boolean isCharacterSelect() {
        boolean ret = false;

        if (mPartialZoomView.getVisibility() == View.VISIBLE) {
            ret = true;
        }
        //ページ長押しでメニューが表示さている場合は、true
        else if (mOnShowCharaSelectedContextMenuListener.isShown()) {
            ret = true;
        }
        else if (mOnShowMarkerSelectedContextMenuListener.isShown()) {
            ret = true;
        }

        return ret;
    }
    /**
     * True only while a scalable view is chosen and visible.
     */
    public boolean isScalableViewVisible() {
        return (mWorkObject != null) && (mWorkObject.getVisibility() == View.VISIBLE);
    }
    public void notifyDrawComplete() {
        if(mWorkObject != null){
            mWorkObject.notifyDrawComplete();
        }
    }

    // API 30以前はDisplay、それ以降はWindowMetricsからサイズを取得する
    public  Point getViewSize(final Context context){
        // Returns (0,0) for a null context; API 30 and below read the default display size, newer
        // versions the current window bounds.
        Point point = new Point();
        if(context == null)
            return point;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R)
        {
            display.getSize(point);
        }
        else
        {
            WindowMetrics metrics = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics();
            point.x = metrics.getBounds().width();
            point.y = metrics.getBounds().height();
        }
        return point;

    }


    /**
     * Builds a single margin entry from mFontLayoutInfo, so bookOpen must have set it. The
     * left-page case subtracts width from bounds.top for the second value; the other case
     * subtracts it from bounds.x for the third.
     */
    public LtxMarginDataInfo getMarginList(final boolean isLeftPage) {
        int leftmin;
        int leftmax;
        int rightmin;
        int rightmax;

        if (isLeftPage) {
            leftmin = mFontLayoutInfo.bounds.bottom;
            leftmax = mFontLayoutInfo.bounds.top
                    - mFontLayoutInfo.width;
            rightmin = mFontLayoutInfo.bounds.x;
            rightmax = mFontLayoutInfo.bounds.y;
        } else {
            leftmin = mFontLayoutInfo.bounds.marginLeft;
            leftmax = mFontLayoutInfo.bounds.marginRight;
            rightmin = mFontLayoutInfo.bounds.x
                    - mFontLayoutInfo.width;
            rightmax = mFontLayoutInfo.bounds.y;
        }

        LtxMarginSizeInfo[] tmpSizeInfo
                = new LtxMarginSizeInfo[1];
        tmpSizeInfo[0] = new LtxMarginSizeInfo(
                leftmin,
                leftmax,
                rightmin,
                rightmax
        );
        LtxMarginDataInfo mTempMarginDataInfo
                = new LtxMarginDataInfo(tmpSizeInfo);


        return mTempMarginDataInfo;
    }
    /**
     * One line pitch entry of the layout width and 0, whatever the argument.
     */
    public LtxLinePitchDataInfo getLinePitchList(final int marginLeft) {
        LtxLinePitchSizeInfo[] tmpSizeInfo
                = new LtxLinePitchSizeInfo[1];
        tmpSizeInfo[0] = new LtxLinePitchSizeInfo(
                mFontLayoutInfo.width, 0);
        LtxLinePitchDataInfo mTempLinePitchDataInfo
                = new LtxLinePitchDataInfo(tmpSizeInfo);

        return mTempLinePitchDataInfo;
    }
    // 全段階に同じフォントサイズを設定する
    public LtxFontSizeDataInfo getFontSizeList(final int marginLeft) {
        // All five levels share one size object built from the argument, and the same array serves
        // both parameters.
        LtxFontSizeInfo[] fontInfos
                = new LtxFontSizeInfo[5];
        LtxFontSizeInfo tmpSizeInfo
                = new LtxFontSizeInfo(marginLeft, marginLeft);
        fontInfos[0] = tmpSizeInfo;
        fontInfos[1] = tmpSizeInfo;
        fontInfos[2] = tmpSizeInfo;
        fontInfos[3] = tmpSizeInfo;
        fontInfos[4] = tmpSizeInfo;
        LtxFontSizeDataInfo mTempFontSizeDataInfo
                = new LtxFontSizeDataInfo(fontInfos, fontInfos);
        return mTempFontSizeDataInfo;
    }

    /**
     * Needs an engine, font size changes enabled, reading status, and config permission.
     */
    public boolean isFontSizeChangable() {
        boolean isChangable = false;
        if (mBookView == null) {
            return false;
        }
        if (mIsEnableFontSizeChange && isShowingBook() &&
                getBookViewStatus() != 2) {
            isChangable = getBookConfig().fontSizeAvailable;
        }
        return isChangable;
    }
    /**
     * 0 without an engine.
     */
    public int getMarkColor(){
        int color = 0;
        if(mBookView != null){
            color = mBookView.getMarkController().getMarkColor();
        }
        return color;
    }
    /**
     * Status 11 is body text search.
     */
    public boolean isSearchBody() {
        return getBookViewStatus() == 11;
    }

    /**
     * 範囲選択開始中かを取得するメソッド
     * @return 範囲選択開始中フラグ
     */
    public boolean isCharSelectingStart(){
        // Both need an engine in selection mode (6); start is select status 1, end select status
        // 2.
        boolean result = false;
        if (mBookView!=null) {
            if(getBookViewStatus() == 6){
                if(mBookView.getSelectStatus() == 1) {
                    result = true;
                }
            }
        }
        return result;
    }
    /**
     * 範囲選択終了中かを取得するメソッド
     * @return 範囲選択終了フラグ
     */

    public boolean isCharSelectingEnd(){
        boolean result = false;
        if (mBookView!=null) {
            if(getBookViewStatus() == 6){
                if(mBookView.getSelectStatus() == 2) {
                    result = true;
                }
            }
        }
        return result;
    }


    public KeyController getKeyController() {
        KeyController controller = null;

        if (mBookView == null) {
            return null;
        }

        controller = mBookView.getKeyController();

        return controller;
    }

    /**
     * 指定マーカーへジャンプします。
     * @param markData マーカーデータ
     */
    public void jumpToMarker(MarkInfo markData) {
        // Ignores a missing engine or null mark.
        XmdfViewer tempBookV = getmBookView();
        if (tempBookV == null) {
            return;
        }
        if (markData == null) {
            return;
        }
        tempBookV.getMarkController().jumpUserMark(markData);
    }

    /**
     * Needs a TextScalableView.
     */
    public void notifyStartDoubleTap(MotionEvent e)
    {
        mTextScalableView.notifyStartDoubleTap(e);

    }

    /**
     * Handles hardware keys while a book is open: back, D-pad and Enter, Del, Space and Menu. Most
     * paths return false, including D-pad keys after posting their work.
     */
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        BookConfig config = null;

        try {

            if (mBookView == null) {
                return false;
            }

            // Animation 6 is reset at the start of every key.
            mXmdfSurfaceView.setAnimation((byte) 6);

            // Center, Enter and Del pass only on key up, other keys only on key down.
            if(!isDispatchKeyEvent(event))
            {
                return false;

            }

            int status = mBookView.getStatus();

            // 本が開かれていなければ操作しない
            if (status == 0) {
                return false;
            }

            switch (keyCode) {
                // Back while reading with a config falls through to false so the host handles it;
                // in other screens selection is cancelled or a clear key sent, and the key is
                // consumed.
                case KeyEvent.KEYCODE_BACK:

                    if (isShowingBook())
                    {
                        config = mBookView.getBookConfig();
                    }

                    if (config == null)
                    {
                        int statusValue = getBookViewStatus();
                        if (6 == statusValue)
                        {
                            cancelMarker(false);
                        }
                        else
                        {
                            mBookView.getKeyController().pressClearKey();
                        }

                        checkCoreStateChange(statusValue);
                        mScrollLayout.setScrollable(false);
                        resumeBookView();
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // shift / Alt / Sym 押下時は何もしない
                    if (event.isAltPressed() || event.isShiftPressed() ||
                            event.isSymPressed()) {
                        return false;
                    }

                    // Only the last key is kept; the runnable reads it later on the UI handler.
                    mKeyCode = keyCode;
                    this.mIsKeyRepeat = this.isKeyRepeat(event);

                    // Removing before posting keeps a single pending key press.
                    mHandler.removeCallbacks(mKeyRunnable);
                    mHandler.post(mKeyRunnable);

                    break;

                // BS: 履歴を戻る
                case KeyEvent.KEYCODE_DEL:
                    // Del goes back in history only when reading and the config allows it.
                    if (isShowingBook()) {
                        config = mBookView.getBookConfig();
                    }
                    if (config != null && config.historyBackwardAvailable) {
                        mBookView.getPageController().prevHistory();
                        return true;
                    }
                    return false;

                // スペース: ページ送り(shift押下時はページ戻し)
                case KeyEvent.KEYCODE_SPACE:
                    // Space turns pages only in body text while reading; Shift pages back.
                    if (!isShowingBook() || !isDisplayFlowBodyOrWord()) {
                        break;
                    }
                    if (event.isShiftPressed()) {
                        getKeyController().pressPageUpKey(false,true);
                    } else {
                        getKeyController().pressPageDownKey(false,true);
                    }
                    return true;

                // メニューキー
                case KeyEvent.KEYCODE_MENU:
                    // Menu cancels the selection and returns false so the menu still opens.
                    cancelMarker(false);
                    break;

                default:
                    return false;
            }
        } catch (Exception ex) {
            onXmdfException(ex,mOnXmdfExceptionListener);
        }
        return false;
    }

    /**
     * No options menu without an engine, while the engine's active status is non-zero, or while
     * the image scalable view (state 1) is shown.
     */
    public boolean onPrepareOptionsMenu() {
        if (mBookView == null) {
            return false;
        }

        if (mBookView.getActiveStatus() != 0) {
            return false;
        }


        return mActiveViewState != 1;
    }
    public boolean getIsNeedAfterReadingGuidance() {
        return isNeedAfterReadingGuidance;
    }

    /**
     * These three open from reading only and report the status change; the canvas is fetched
     * without resizing.
     */
    public void openBookInfo() {
        if(mBookView != null && isShowingBook()) {
            int state = getBookViewStatus();
            // The book info window covers the forward canvas.
            Canvas canvas = mXmdfSurfaceView.getForwardCanvas(0, 0, false);
            mBookView.openBookInfo(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
            checkCoreStateChange(state);
        }
    }
    /**
     * Needs comic content, since it goes through the comic controller.
     */
    public void openPageView() {
        if(mBookView != null && isShowingBook()) {
            int state = getBookViewStatus();
            getComicController().openPageView();
            checkCoreStateChange(state);
        }
    }
    public void openTableOfContents() {
        if(mBookView != null && isShowingBook()) {
            int state = getBookViewStatus();
            Canvas canvas = mXmdfSurfaceView.getForwardCanvas(0, 0, false);
            mBookView.openTableOfContents(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
            checkCoreStateChange(state);
        }
    }

    /**
     * Applies the saved background to the loupe, then sends the page's character data with the
     * direction flag.
     */
    public void pageMoved(boolean isVertical){

        notifyZoomTextBackGroundColor();

        // 現在ページの文字情報を転送する
        XmdfPageDrawInfos.transferCharacterInfo(isVertical);
    }
    /**
     * Pauses engine and media only when not already paused.
     */
    public void pauseBookView() {
        if (mBookView != null) {
            if (!mBookView.pauseCheck()) {
                mBookView.pause();
                mMediaListenerImp.getMediaManager().pause();
            }
        }
    }

    /**
     * Posted: cancels any selection, then reloads the page bookmark.
     */
    public void postGetCurrentBookMark() {
        mMarkerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getBookViewStatus() == 6) {
                    cancelMarker(false);
                }
                getCurrentBookMark();
            }
        });
    }

    /**
     * Posted so the page save runs after current handling.
     */
    public void postRefreshCurrentPageState() {
            mMarkerHandler.post(new Runnable() {

                @Override
                public void run() {
                    refreshCurrentPageState();
                }
            });
    }

    /**
     * Posts registration only when markers exist, so a forced redraw is skipped when the list is
     * empty.
     */
    public void postRegistMarkerToCore(final boolean aIsForceRedraw) {
        if(mMarkerList != null && mMarkerList.size() > 0) {
            mMarkerHandler.post(new Runnable() {

                @Override
                public void run() {
                    registMarkerToCore(aIsForceRedraw);
                }
            });
        }
    }
    /**
     * Sends drawControl('\0') when markers exist, before the posted registration.
     */
    public void prepareRegistMarkerToCore() {
        if(mMarkerList != null && mMarkerList.size() > 0) {
            mBookView.drawControl('\0');
        }
    }

    public void redraw() {
        if (mBookView == null) {
            return;
        }
        mBookView.redraw();
    }
    /**
     * Redraws and resynchronises canvas, window and base sizes after a font change; needs
     * mRestoreBookData.
     */
    public void redrawBookViewer(FontInfo fontinfo) {
        if (mBookView == null) {
            return;
        }

        // Viewerコア再描画
        XmdfPageDrawInfos.clear();
        mBookView.redraw();
        XmdfUIBase.this.setZoomTextBackGroundColor();

        // ページ描画情報の更新
        pageMoved(fontinfo.getDirection());

        //画像のウィンドウサイズ再設定
        XmdfUIBase.this.reloadScreenSize();

        // テキストコアと画像サイズの同期
        RelativeLayout.LayoutParams layout = getScrollViewLayoutParams(mRestoreBookData.getContentsPath(),fontinfo.getMagnifyRate());
        // Canvas and window rect get the computed size, which become the new base sizes.
        mXmdfSurfaceView.reloadCanvasSizeBySize(layout.width, layout.height);
        mBookView.setWindowRect(new Rect(0, 0, layout.width, layout.height));
        this.mBaseWidth = layout.width;
        this.mBaseHeight = layout.height;
    }
    /**
     * Only with a scalable view chosen.
     */
    public void redrawScaleView() {
        if (mWorkObject != null) {
            mWorkObject.redrawBitmap();
        }
    }

    /**
     * Saves the current page and, for a ViewerBaseActivity, updates the maximum read progress.
     */
    public void refreshCurrentPageState() {

        //現在しおり位置を保存する
        saveCurrentPagetoDB();
        //読書進捗の最大値を更新する
        if (mContext instanceof ViewerBaseActivity) {
            ((ViewerBaseActivity)mContext).updateReadProgressMax();
        }

    }

    /**
     * 表示中ページのマーカーをコアに登録し、必要に応じて再描画する
     * @param aIsForceRedraw 強制的に再描画する
     */
    public void registMarkerToCore(boolean aIsForceRedraw) {
        // Registers the markers that fall on the current page. Markers on another flow index than
        // both page bookmarks are skipped. Registered ones are removed from mMarkerList so later
        // calls skip them. A redraw follows when forced or when anything was registered.
        boolean[] isRegistMarker = new boolean[1];
        // Starts at the forced flag; registMarker sets it to true on the first registration.
        isRegistMarker[0] = aIsForceRedraw;
        // 必要があればマーカ描画を行う
        // 表示中ページにマーカが登録されていれば、表示中ページマーカ登録フラグをtrueにする
        if (mMarkerList != null && mMarkerList.size() > 0) {
            // Without a page bookmark nothing can match; only a forced redraw happens.
            if (mCurrentPageBookmark == null) {
                Logger2.log();
                if(aIsForceRedraw && mBookView != null){
                    XmdfPageDrawInfos.clear();
                    mBookView.drawControl('\u00ff');
                    mBookView.redraw();
                    XmdfUIBase.this.setZoomTextBackGroundColor();
                    // ページ描画情報の更新
                    pageMoved(getFontInfo().getDirection());
                }
                return;
            }
            // Page range from start and end bookmarks; for example index 3, offsets 100 to 400.
            BookMark start = mCurrentPageBookmark[0];
            BookMark end = mCurrentPageBookmark[1];

            long startFlowIndex = start.getFlowIndex();
            long startFlowOffset = start.getOffset();
            long endFlowIndex = end.getFlowIndex();
            long endFlowOffset = end.getOffset();

            ArrayList<MarkerModel> workList = new ArrayList<MarkerModel>();
            for (MarkerModel mm : mMarkerList) {
                long markerFlowIndex = mm.getMarkerIndex();
                long markerStartFlowOffset = mm.getMarkerStartOffset();
                long markerEndFlowOffset = mm.getMarkerEndOffset();
                // Marker 100–150 matches by its start, 50–120 by its end, and 50–500 spans the
                // whole page, after which scanning stops.
                if((markerFlowIndex != startFlowIndex) || (markerFlowIndex != endFlowIndex)) {
                    continue;
                }
                if(markerStartFlowOffset >= startFlowOffset && markerStartFlowOffset <= endFlowOffset) {
                    // マーカーの始まりがしおりの範囲内
                    registMarker(isRegistMarker, mm, workList);
                }
                else if(markerEndFlowOffset >= startFlowOffset && markerEndFlowOffset <= endFlowOffset) {
                    // マーカーの終わりがしおりの範囲内
                    registMarker(isRegistMarker, mm, workList);
                }
                else if(markerStartFlowOffset <= startFlowOffset && markerEndFlowOffset >= endFlowOffset) {
                    // マーカーがしおりにまたがっている
                    registMarker(isRegistMarker, mm, workList);
                    break;
                }
            }
            // Removing after the loop avoids changing the list while it is iterated.
            for (MarkerModel markerModel : workList) {
                mMarkerList.remove(markerModel);
            }
        }
        // The redraw clears draw info, applies the background and refreshes page data.
        if(mBookView != null && isRegistMarker[0]){
            XmdfPageDrawInfos.clear();
            mBookView.drawControl('\u00ff');
            mBookView.redraw();
            XmdfUIBase.this.setZoomTextBackGroundColor();
            // ページ描画情報の更新
            pageMoved(getFontInfo().getDirection());
        }
    }
    /**
     * Frees decoder and surface memory when present.
     */
    public void releaseMemory() {
        if (mXmdfImageDecoder != null) {
            mXmdfImageDecoder.releaseMemory();
        }
        if(mXmdfSurfaceView != null) {
            mXmdfSurfaceView.releaseMemory();
        }
    }
    /**
     * Negative coordinates are clamped to 0 on the passed point itself before release.
     */
    public void releasePointer(final Point point) {
        if (mBookView == null) {
            return;
        }

        if(point.x < 0){
            point.x = 0;
        }
        if(point.y < 0){
            point.y = 0;
        }

        mBookView.getPoinerController().releasePointer(point);
    }
    /**
     * Forwards to the ScrollLayout.
     */
    public void requestDrawNextPage(int requestId) {
        mScrollLayout.requestDrawNextPage(requestId);
    }
    /**
     * Restores open data from the bundle and reopens the book.
     */
    public boolean restoreBookOpen(Bundle savedInstanceState) {
        mRestoreBookData = BookData.restore(savedInstanceState);
        return bookOpenFromRestoreData(mRestoreBookData);
    }
    /**
     * Restores the scalable view state. The image view (1) is redrawn and shown. The text view (2)
     * is shown only in the same rotation, otherwise only its draw is completed.
     */
    public void restoreScalableView(Bundle savedInstanceState) {
        if (mWorkObject != null && mWorkObject.restore(savedInstanceState)) {
            if (mActiveViewState == 1) {
                mWorkObject.restoreView();
                activateScalableView();
            }
            else if (mActiveViewState == 2) {
                if (DeviceUtil.getRotation(mContext) == mScaleViewRotation) {
                    activateScalableView();
                }
                else {
                    mWorkObject.notifyDrawComplete();
                }
            }
        }
    }

    public void restoreViewState(final Bundle instanceState) {
        if (instanceState != null) {
            // 状態の復旧
            mActiveViewState = instanceState.getInt("ActiveViewSaveKey");
            // Missing keys read as 0, which selects the normal view.
            if (mActiveViewState == 0) {
                mWorkObject = null;
            }
            else if (mActiveViewState == 1) {
                mWorkObject = mScalableView;
            }
            else {
                mWorkObject = mTextScalableView;
            }
            // Rotation is needed by restoreScalableView.
            mScaleViewRotation = instanceState.getInt("ScalableViewRotateSaveKey");
        }
    }
    /**
     * Brings the book back. After destroyAll the engine is recreated and the book reopened from
     * restore data; a paused engine and media resume. Any selection is cancelled and markers
     * reloaded and registered without forcing a redraw.
     */
    public void resumeBookView() {

        if (mBookView == null) {
            initializeXmdfCore();
            bookOpenFromRestoreData(mRestoreBookData);
        } else if (mBookView.pauseCheck()) {
            mBookView.resume();
            mMediaListenerImp.getMediaManager().reloadVolume();
            mMediaListenerImp.getMediaManager().restart();
        }
        if (getBookViewStatus() == 6) {
            // 選択中のマーカーを解除
            cancelMarker(false);
        }

        // マーカーの取得
        getMarkerList();

        // 表示ページのしおり取得
        getCurrentBookMark();

        // 表示ページのマーカー再描画
        postRegistMarkerToCore(false);
    }
    /**
     * false when there is nothing to save.
     */
    public boolean saveBookData(Bundle savedInstanceState) {
        if(mRestoreBookData != null){
            return BookData.save(savedInstanceState, mRestoreBookData);
        }
        return false;
    }
    /**
     * Saves the page start bookmark with the contents path, only for shelf or free-reading books;
     * needs mViewerContents and mRestoreBookData.
     */
    public void saveCurrentPagetoDB() {

        //現在しおりページ取得
        getCurrentBookMark();

        // Without a page bookmark nothing is saved.
        if (mCurrentPageBookmark == null) {
            Logger2.log();
            return;
        }

        BookMark bookmark = mCurrentPageBookmark[0];

        DaoFactory daoFactory = DaoFactory.getInstance(mContext);
        T_BookMarkForViewer bookMarkForViewer = daoFactory.getBookMarkForViewer();
        if (bookMarkForViewer != null) {

            //本棚または無料試し読みの場合のみ
            if (mViewerContents.shelfCategory == ShelfCategory.SHELF ||
                    mViewerContents.shelfCategory == ShelfCategory.FREE_READING) {

                bookMarkForViewer.insert(
                        bookmark, mRestoreBookData.getContentsPath(), 3);
            }
        }
    }
    public void saveScalableView(Bundle savedInstanceState) {
        if (mWorkObject != null) {
            mWorkObject.backup(savedInstanceState);
        }
    }

    /**
     * Saves the view state and rotation with the keys restoreViewState reads.
     */
    public void saveViewState(final Bundle outState) {
        outState.putInt("ActiveViewSaveKey", mActiveViewState);
        outState.putInt("ScalableViewRotateSaveKey", mScaleViewRotation);
    }

    /**
     * Leaves body search. Drawing, the loupe background and page draw reception are restored and a
     * clear key sent. Canvas and window return to the base size that startSearchBody shrank. A
     * pending marker sync runs.
     */
    public void searchBodyEnd() {
        if (isSearchBody()) {
            mXmdfSurfaceView.setOverWrite(true);

            mXmdfSurfaceView.setVerticalWrite(getFontInfo().getDirection());

            XmdfUIBase.this.setZoomTextBackGroundColor();

            XmdfPageDrawInfos.setIsNotReceive(false);
            XmdfPageDrawInfos.clear();
            mBookView.getKeyController().pressClearKey();
            mXmdfSurfaceView.reloadCanvasSizeBySize(mBaseWidth, mBaseHeight);
            this.mBookView.setWindowRect(new Rect(0, 0, mBaseWidth, mBaseHeight));
            if(mIsCompleteSyncMarker) {
                completeSyncMarkerImpl();
            }
        }
    }
    /**
     * Finds the next match; a moved page shows the end-of-book toast and saves the page.
     */
    public boolean searchBodyNext(String keyword) {
        if (isSearchBody()) {
            boolean ret = false;
            BookMark mark = getCurrentBookmark();
            ret = mBookView.searchBodyNextPrev(keyword, true, 1);
            BookMark after = getCurrentBookmark();
            if (mark.getFlowID() != after.getFlowID()
                    || mark.getOffset() != after.getOffset()) {
                displayAfterReadingGuidanceToast();
                saveCurrentPagetoDB();
            }
            return ret;
        }
        return false;
    }

    /**
     * Finds the previous match; a moved page is saved, without the toast.
     */
    public boolean searchBodyPrev(String keyword) {
        if (isSearchBody()) {
            boolean ret = false;
            BookMark mark = getCurrentBookmark();
            ret = mBookView.searchBodyNextPrev(keyword, false, 1);
            BookMark after = getCurrentBookmark();
            if (mark.getFlowID() != after.getFlowID()
                    || mark.getOffset() != after.getOffset()) {

                saveCurrentPagetoDB();
            }
            return ret;
        }
        return false;
    }
    public void setBackLightListener(OnRequestBackLightListener onBackLightListener){
        this.mBackLightListener = onBackLightListener;
    }
    /**
     * 文字選択状態を設定する
     * @param aState
     */
    public void setCharSelState(int aState) {
        // The previous state is always kept, which createMarkInfo relies on.
        mOldCharSelState = mCharSelState;
        mCharSelState = aState;
    }
    /**
     * The argument goes to isSpread as its left-page flag; spreads use two columns, otherwise one,
     * and page draw info is told which.
     */
    public void setColumn(boolean isSpread, FontInfo font) {

        boolean ispreSpread = isSpread(isSpread);
        if (ispreSpread) {
            font.setColumn(2, true);
            XmdfPageDrawInfos.setSpread(true);
        } else {
            font.setColumn(1, false);
            XmdfPageDrawInfos.setSpread(false);
        }
    }
    /**
     * Stored magnify rate (config key 10) sizes the layout.
     */
    public void setDefaultScreenSize(String cntentsPath){
        long magnifyRate = DaoFactory.getInstance(mContext).getBookConfig().read(10);
        updateScreenSize(cntentsPath,magnifyRate);
    }
    /**
     * Forwards the distribution state to the surface.
     */
    public void setDrawDistributionState(int state) {
        mXmdfSurfaceView.setDistributionState(state);
    }
    public void setEnableFontSizeChange(boolean isEnable) {
        this.mIsEnableFontSizeChange = isEnable;
    }
    public void setEndArrow(View arrow){
        this.mEndArrow = arrow;

    }
    public void setEpubAef(boolean isEpubAef) {
        this.mIsEpubAef = isEpubAef;
    }
    /**
     * Applies font info. With magnify sync on, text colour is made opaque, the page redrawn and
     * canvas sizes resynchronised. The restore direction is always updated, so mRestoreBookData
     * must exist.
     */
    public void setFontInfo(FontInfo fontInfo) {
        if (mBookView == null) {
            return;
        }
        mBookView.setFontInfo(fontInfo);
        if(mIsSyncDisplayMagnify){
            // OR with 0xFF000000 forces full alpha.
            mXmdfSurfaceView.setTextColor(TextPanelView.opaqueColor(0xFF000000 | fontInfo.getForegroundColor()));
            // Viewerコア再描画を実施する
            XmdfPageDrawInfos.clear();
            mBookView.redraw();
            setZoomTextBackGroundColor();
            // ページ描画情報の更新
            pageMoved(getFontInfo().getDirection());
            // 画面サイズを再読込する
            reloadScreenSize();
            // テキストコアと画像サイズを同期する
            FontInfo fntInfo = getFontInfo();
            if(fntInfo != null && fontInfo.isSetMagnifyRate()) {
                RelativeLayout.LayoutParams layout = getScrollViewLayoutParams(mRestoreBookData.getContentsPath(),fntInfo.getMagnifyRate());
                mXmdfSurfaceView.reloadCanvasSizeBySize(layout.width, layout.height);
                mBookView.setWindowRect(new Rect(0, 0, layout.width, layout.height));
            }
        }
        // 0 for vertical and 1 otherwise, as in bookOpen.
        mRestoreBookData.setDirection(isVerticalDirection(fontInfo.getDirection()) == true ? 0 : 1);
    }

    /** 読書中のフォント設定（Viewerコアの再描画は行わない） */
    public void setFontInfoForReading(FontInfo fontInfo) {
        // Applies font info without redrawing the engine; size sync happens only with magnify sync
        // on.
        if (mBookView != null) {
            mBookView.setFontInfo(fontInfo);
            if(mIsSyncDisplayMagnify) {
                setZoomTextBackGroundColor();
                mXmdfSurfaceView.setTextColor(TextPanelView.opaqueColor(0xFF000000 | fontInfo.getForegroundColor()));
                // 画面サイズを再読込する
                reloadScreenSize();
                // テキストコアと画像サイズを同期する
                FontInfo fntInfo = getFontInfo();
                if(fntInfo != null && fontInfo.isSetMagnifyRate()) {
                    RelativeLayout.LayoutParams layout = getScrollViewLayoutParams(mRestoreBookData.getContentsPath(), fntInfo.getMagnifyRate());
                    mXmdfSurfaceView.reloadCanvasSizeBySize(layout.width, layout.height);
                    mBookView.setWindowRect(new Rect(0, 0, layout.width, layout.height));
                }
            }
        }
    }
    public void setInputDialogTextFocus() {
        if (mSearchEditText != null) {
            mSearchEditText.requestFocus();
        }
    }
    public void setIsCompleteSyncMarker(boolean isCompleteSyncMarker) {
        this.mIsCompleteSyncMarker = isCompleteSyncMarker;
    }

    public void setIsNeedAfterReadingGuidance(boolean isNeedAfterReadingGuidance) {
        this.isNeedAfterReadingGuidance = isNeedAfterReadingGuidance;
    }
    public void setIsRequestCurrentPageRefresh() {
        this.mIsRequestCurrentPageRefresh = true;
    }
    public void setMarkColor(int color) {
        if (mBookView != null) {
            mBookView.getMarkController().setMarkColor(color);
        }
    }
    public void setMemoMarkerColor(int memoMaskerColor) {
        this.mMemoMarkerColor = memoMaskerColor;
    }
    public void setNavigationRuunable(Runnable runnable) {
        mScrollLayout.setNavigationRuunable(runnable);
    }
    public void setNoneMemoMarkerColor(int noneMemoMaskerColor) {
        this.mNoneMemoMarkerColor = noneMemoMaskerColor;
    }
    /**
     * The double-tap listener is the same object when it also implements OnDoubleTapListener,
     * otherwise null.
     */
    public void setOnGestureListener(GestureDetector.OnGestureListener onGestureListener) {
        this.mOnGestrueListener = onGestureListener;
        this.mOnDoubleTapListener = null;
        if(mOnGestrueListener instanceof GestureDetector.OnDoubleTapListener){
            mOnDoubleTapListener = (GestureDetector.OnDoubleTapListener)mOnGestrueListener;
        }
    }

    public void setOnRequestResourceListener(OnRequestResourceListener onRequestResourceListener){
        this.mOnRequestResourceListener = onRequestResourceListener;
    }
    public void setOnSaveJumpPageListener(OnSaveJumpPageListener onSaveJumpPageListener){
        this.mOnSaveJumpPageListener = onSaveJumpPageListener;
    }


	/**
	 * コンテキストメニューとして設定操作を操作可能にする
	 * @param menuListener 対象のリスナー
	 */
	public void setOnShowCharaSelectedContextMenuListener(OnShowContextMenuListener menuListener) {
		this.mOnShowCharaSelectedContextMenuListener = menuListener;
	}

	/**
	 * 入力ダイアログ表示要求リスナーを設定
	 * @param dialogLisner 対象のリスナー
	 */
	public void setOnShowInputDialogListener(OnShowDialogListener dialogLisner) {
		this.mOnShowInputDialogListener = dialogLisner;
	}

    /**
     * コンテキストメニューとして設定操作を操作可能にする
     * @param menuListener 対象のリスナー
     */
    public void setOnShowMarkerSelectedContextMenuListener(OnShowContextMenuListener menuListener) {
        this.mOnShowMarkerSelectedContextMenuListener = menuListener;
    }

    /**
     * 検索バー表示要求リスナーを設定
     * @param menuListener 対象のリスナー
     */
    public void setOnShowTextSearchBarListener(search.PreferenceKey menuListener) {
        this.mOnShowTextSearchBarListener = menuListener;
    }

    /**
     * サムネイルを操作可能にする
     * @param thumbListener 対象のリスナー
     */
    public void setOnShowThumbListener(OnShowThumbListener thumbListener) {
        this.mOnShowThumbListener = thumbListener;
    }

    /**
     * サイズが変更されたことを通知するリスナーを設定
     * @param listener 通知を行うリスナー
     */
    public void setOnSizeChangedListener(SizeChangeListener listener) {
        this.mOnSizeChangedListener = listener;
    }

    /**
     * コアの状態の通知を受け取るためのリスナーを設定
     *
     * @param listener
     *            状態の通知を受け取るリスナー
     */
    public void setOnXmdfCoreStateListenter(OnXmdfCoreStateListener listener) {
    	this.mOnXmdfCoreListener = listener;
    }

    /**
     * 選択文字列取得用にリスナーを設定
     */
    public void setSelectedStringChangeListener() {
        // The loupe receives the selected text from the surface.
        this.mXmdfSurfaceView.setSelectedStringChangeListener(this.mPartialZoomView);
    }

    /**
     * 領域選択開始アイコンを設定
     * @param startArrow 開始アイコン
     */
    public void setStartArrow(View startArrow) {
        this.mStartArrow = startArrow;
    }

    /**
     * 表示倍率の同期を設定
     * @param isSyncDisplayMagnify 同期するかどうか
     */
    public void setSyncDisplayMagnify(boolean isSyncDisplayMagnify) {
        this.mIsSyncDisplayMagnify = isSyncDisplayMagnify;
    }

    /**
     * 書籍の内容を設定
     * @param viewerContents 書籍の内容
     */
    public void setViewerContents(ViewerBook viewerContents) {
        this.mViewerContents = viewerContents;
    }

    /**
	 * 拡大表示用の背景色を書籍の背景色に合わせる
	 */
	public void setZoomTextBackGroundColor() {
        // Stores the background only; pageMoved applies it to the loupe.
        this.mBgColor = this.mBookView.getFontInfo().getBackgroundColor();
    }

    /**
     * 部分拡大表示ビューを設定
     * @param partialZoomView 部分拡大表示ビュー
     */
    public void setZoomView(TextPanelView partialZoomView) {
        this.mPartialZoomView = partialZoomView;
    }

    /**
     * 選択状態に応じて部分拡大表示の方向を設定
     */
    public void setZoomViewDirection() {
        // Dragging the start (3) looks backward; starting (1) or dragging the end (4) look
        // forward; other states leave it unchanged.
        int charSelState = this.mCharSelState;
        if (charSelState == 1) {
            this.mPartialZoomView.setDirection(PageDirection2.FORWARD);
        } else if (charSelState == 3) {
            this.mPartialZoomView.setDirection(PageDirection2.BACKWARD);
        } else if (charSelState == 4) {
            this.mPartialZoomView.setDirection(PageDirection2.FORWARD);
        }
    }

    /**
     * 拡大表示ビューを表示する
     * @param bitmap 表示する画像
     * @param viewType 0の場合は画像用、それ以外はテキスト用のビュー
     */
    public void showScalableView(Bitmap bitmap, int viewType) {
        // Shows a bitmap in a scalable view, type 0 for images and other values for text.
        // Background and direction follow the book, and sepia is applied to images. The view is
        // activated, long press cancelled and selection ended. A NullPointerException is only
        // logged.
        try {
            FontInfo fontInfo = this.mBookView.getFontInfo();
            int backgroundColor = fontInfo.getBackgroundColor();
            boolean direction = true;
            // Sepia keeps 5/6/5 bits: red 0xF5 becomes 0xF0, green 0xE7 becomes 0xE4, blue 0xD3
            // becomes 0xD0.
            switch (ColorFilterUtil.mode) {
                case SEPIA:
                    // 各色成分の下位ビットを落とす(5/6/5ビット)
                    backgroundColor = Color.rgb(Color.red(backgroundColor) & 0xf8, Color.green(backgroundColor) & 0xfc,
                            Color.blue(backgroundColor) & 0xf8);
                    break;
                default:
                    break;
            }
            // AEF books use direction true only for binding 1, or binding 0 with direction true;
            // others follow the font direction.
            if (this.mIsEpubAef) {
                int binding = getBinding();
                if (binding != 1 && (binding != 0 || !fontInfo.getDirection())) {
                    direction = false;
                }
            } else {
                direction = fontInfo.getDirection();
            }
            ScalableView scalableView;
            if (viewType == 0) {
                scalableView = this.mScalableView;
            } else {
                scalableView = this.mTextScalableView;
            }
            this.mWorkObject = scalableView;
            scalableView.initializeView(bitmap, direction, backgroundColor);
            // Filters apply only to images: tint for sepia, cleared for original, unchanged
            // otherwise.
            if (viewType == 0) {
                if (ColorFilterUtil.mode == ColorFilterMode.SEPIA) {
                    this.mWorkObject.setColorFilter(ColorFilterUtil.tintColor, PorterDuff.Mode.MULTIPLY);
                } else if (ColorFilterUtil.mode == ColorFilterMode.ORIGINAL) {
                    this.mWorkObject.clearColorFilter();
                }
            }
            // The scalable view must be chosen before activateScalableView reads it.
            activateScalableView();
            cancelKeyClickForMarker();
            endCharacterSelect(getBookViewStatus(), false);
        } catch (NullPointerException ex) {
            // Logs a NullPointerException (for example with no engine) instead of failing.
            Logger2.logWarning();
        }
    }

    /**
     * 通常表示に戻す
     */
    public void showScrollLayout() {
        // Returns to the ScrollLayout.
        activateNomalView();
    }

    /**
     * 部分拡大表示(ルーペ)を表示する
     * @param x タッチ位置のX座標
     * @param y タッチ位置のY座標
     */
    public void showZoomView(int x, int y) {
        // Shows the loupe only while starting or dragging a selection.
        int charSelState = this.mCharSelState;
        if (charSelState != 1 && charSelState != 3 && charSelState != 4) {
            return;
        }
        Side side;
        // The loupe goes to the opposite half: with direction true and width 1080, x 300 puts it
        // right; otherwise touches in the top half put it at the bottom.
        if (getFontInfo().getDirection()) {
            side = x < this.mScrollLayout.getWidth() / 2 ? Side.RIGHT : Side.LEFT;
        } else {
            side = y < this.mScrollLayout.getHeight() / 2 ? Side.BOTTOM : Side.TOP;
        }
        this.mPartialZoomView.setup(side, this.mScrollLayout.getWidth(), this.mScrollLayout.getHeight(),
                getFontInfo().getDirection(), TextPanelView.opaqueColor(getFontInfo().getBackgroundColor()),
                isEpubAef());
        this.mPartialZoomView.setVisibility(View.VISIBLE);
    }

    /**
     * 本文検索を開始します。
     * @param docTop 表示領域の上端
     */
    public void startSearchBody(int docTop) {
    	// Starts body search only while reading.
    	if (this.mBookView == null || this.mBookView.getStatus() != 1){
    		return;
    	}

        // The canvas keeps the base size, but the window begins at docTop; searchBodyEnd restores
        // both.
        this.mXmdfSurfaceView.reloadCanvasSizeBySize(this.mBaseWidth, this.mBaseHeight);

		Rect cRect = new Rect(0, docTop,
				this.mBaseWidth, this.mBaseHeight);

        this.mBookView.setWindowRect(cRect);
        this.mBookView.startSearchBody();

    }

    /**
	 * テキスト選択モードを開始します。
	 * @param selectedMaxLength 選択できる最大文字数
	 * @param selectedMode 選択モード
	 */
	public void startSelectMode(int selectedMaxLength,int selectedMode) {
		// Starts engine selection mode while reading body text; the parameters go into restore
		// data so a reopen can return to it.
		if (this.mBookView == null || !this.isShowingBook() || !this.isDisplayFlowBodyOrWord()) {
			return;
		}

		// Status before the start is compared afterwards.
		int oldStatus = this.getBookViewStatus();
		this.mScrollLayout.setScrollable(false);

		this.mBookView.startSelectMode(selectedMaxLength, selectedMode);

		if (this.mRestoreBookData != null) {
			this.mRestoreBookData.setSelectMaxLength(selectedMaxLength);
			this.mRestoreBookData.setSelectMode(selectedMode);
		}

		this.checkCoreStateChange(oldStatus);
	}

    /**
     *  XmdfViewer及びWindow Rectを更新する。
     *  <br/>
     * @param width
     * @param height
     */
    public void updateCanvasAndWindowRect(final int width, final int height) {
        // Ignores sizes of 0 or less, a missing engine, and body search, whose window is managed
        // separately.
        if (this.mBookView == null || width <= 0 || height <= 0) {
        	// サイズが不正な場合は更新しない
            return;
        }

        if (this.isSearchBody()) {
            // 本文検索中は更新しない
            return;
        }

        // Canvas, window rect and base sizes are kept together.
        this.mXmdfSurfaceView.reloadCanvasSizeBySize(width,height);

        final Rect rect = new Rect(0, 0, width, height);
        this.mBookView.setWindowRect(rect);
        this.mBaseWidth = width;
        this.mBaseHeight = height;
    }

    /**
     * しおり表示用の幅を返す
     * @return 幅
     */
    public int width() {

    	// Width from the ScrollLayout for bookmark display.
    	return this.mScrollLayout.getWidthForBookmark();
    }

	/**
	 * 長押し位置のマーカーまたは文字を選択する処理のクラス
	 */
	public class KeyClickForMarker implements Runnable {

		/** 更新後の座標記憶*/
		private int mCalcX, mCalcY;

		/** Viewからのタッチ座標記憶 */
		private int mX, mY;

		/**
		 * The argument is not used.
		 */
		public KeyClickForMarker(int unused) {
			this();
		}

		private KeyClickForMarker() {
		}

		/**
		 * Long-press lookup. It needs reading status without comic frames or search, and no page
		 * effect or text scaling. Offset tables are searched by increasing levels 0 to 10 around
		 * the touch until a marker or selectable character is found.
		 */
		@Override
		public void run() {
			if(XmdfUIBase.this.getBookViewStatus() != 1){
				return;
			}
			if( XmdfUIBase.this.isShowingComicKoma() || XmdfUIBase.this.isSearchBody()){
				//コミックのコマ表示中か本文検索中は、何もせずに終了する
				return;
			}
			if (mScrollLayout.isOnPageEffect() || mScrollLayout.isScalingText()) {
				//ページ切り替え中またはテキスト拡縮中は処理を終了
				return;
			}

			int lastKeepTempo = 10;
			// 長押し位置の周囲をレベルごとに探索する
			for (int j = 0; j <= lastKeepTempo; j++) {
				// Direction chooses the forward or backward offset table.
				boolean isForward = XmdfUIBase.this.getFontInfo().getDirection();
				int[][] offsetVector;
				if (0 <= j && lastKeepTempo >= j) {
					if (isForward) {
						offsetVector = DeviceUtil.forwardTable[j];
					} else {
						offsetVector = DeviceUtil.backwardTable[j];
					}
				} else {
					throw new IllegalArgumentException(
							"!!! illegal level : " + j + " !!!");
				}
				for (int i = 0; i < offsetVector.length; i++) {
					// Offsets with negative components are skipped.
					if (offsetVector[i][0] >= 0 && offsetVector[i][1] >= 0) {
						if (selected(offsetVector[i][0], offsetVector[i][1])) {
							return;
						}
					}

				}
			}
		}

		/**
		 * Tests touch plus offset: a user marker there wins, otherwise a character is selected
		 * when the object type allows it.
		 */
		private boolean selected(int x, int y) {
			mCalcX = mX + x;
			mCalcY = mY + y;
			Point pos = new Point(mCalcX, mCalcY);

			// The pointer status is read before the marker lookup replaces mMarkInfo.
			PointerStatusInfo stsInfo = XmdfUIBase.this.mBookView.getPoinerController().getPointerStatus(pos);
			// 現在選択されたマーカーの値を取得
			XmdfUIBase.this.mMarkInfo = XmdfUIBase.this.mBookView.getMarkController().getUserMarkPos(pos.x, pos.y);
			if (XmdfUIBase.this.mMarkInfo != null) {
				selectedMarker(pos);
				return true;
			} else {
				// Selectable when any of bits 1, 0x40, 0x20, 0x80 is set and bit 4 is not: 0x41
				// qualifies, 0x05 does not.
				boolean canSelectChar = ((stsInfo.getObjectType() & 1L) == 1L)
						|| ((stsInfo.getObjectType() & 0x40L) == 0x40L)
						|| ((stsInfo.getObjectType() & 0x20L) == 0x20L)
						|| ((stsInfo.getObjectType() & 0x80L) == 0x80L);
				canSelectChar &= (stsInfo.getObjectType() & 4L) != 4L;
				if (canSelectChar) {
					selectedChar(pos);
					return true;
				} else {
					return false;
				}
			}
		}

		/**
		 * キャラクタ選択時の処理
		 *
		 * @param pos
		 *            長押し時の位置
		 */
		private void selectedChar(Point pos) {
			// Starts a character selection at pos: long touch flagged, page refresh requested,
			// loupe text updates attached and the engine in selection mode. State becomes 1 and
			// the pointer is pressed; the loupe uses the original touch, not the shifted pos.
			XmdfUIBase.this.mIsLongToutch = true;
			// 長押し開始位置を保持
			XmdfUIBase.this.mTouchStartPoint = pos;

			// A later asyncRefreshCurrentPageState saves the page.
			XmdfUIBase.this.setRequestCurrentPageRefresh();

			// 選択文字列取得用にリスナーを設定
			XmdfUIBase.this.mXmdfSurfaceView.setSelectedStringChangeListener(XmdfUIBase.this.mPartialZoomView);

			// 押しボタンに関与しないようにする
			XmdfUIBase.this.mBookView.getPoinerController().changePenKeyStatus(false);

			// 選択処理を開始する
			XmdfUIBase.this.startSelectMode(1000, 33);

	        // 文字選択の状態を設定
	        XmdfUIBase.this.setCharSelState(1);

            // State 1 makes the loupe look forward.
            XmdfUIBase.this.setZoomViewDirection();

			// 長押し位置を文字選択する為に処理
			XmdfUIBase.this.mBookView.getPoinerController().pressPointer(pos);

			// ルーペ表示
			XmdfUIBase.this.showZoomView(mX, mY);

			// バックアップ領域の解放
			XmdfUIBase.this.mBackupMarkInfo = null;

		}

		/**
		 * マーカー選択時の処理
		 *
		 * @param pos
		 *            長押し時の位置
		 */
		private void selectedMarker(Point pos) {
			// Turns a long-pressed marker into a fixed selection for editing. A backup is kept,
			// the mark removed from the engine and its database model loaded. The engine reselects
			// from its start to its end, and state 2 shows arrows and the marker menu.
			XmdfUIBase.this.mIsLongToutch = false;
			// 選択領域を取得
			XmdfUIBase.this.mCharSelData = XmdfUIBase.this.mBookView.getMarkController()
					.getMarkRect(XmdfUIBase.this.mMarkInfo);

			// The backup is restored when an arrow drag starts or when overlap editing is
			// cancelled.
			XmdfUIBase.this.mBackupMarkInfo = new MarkInfo(XmdfUIBase.this.mMarkInfo.getFlowID(),
					XmdfUIBase.this.mMarkInfo.getFlowIndex(), XmdfUIBase.this.mMarkInfo.getStartOffset(),
					XmdfUIBase.this.mMarkInfo.getEndOffset(), XmdfUIBase.this.mMarkInfo.getMarkString(),
					XmdfUIBase.this.mMarkInfo.getMarkPosRate(), XmdfUIBase.this.mMarkInfo.getMarkColor(),
					XmdfUIBase.this.mMarkInfo.getMarkPermitType());

			// An end can be dragged only when adjust bits 2 and 4 are clear: 0 enables it, 2
			// disables it.
			XmdfUIBase.this.mIsThumbStartIconEnable = (XmdfUIBase.this.mCharSelData.getAdjust_start_mark() & 6) == 0;
			XmdfUIBase.this.mIsThumbEndIconEnable = (XmdfUIBase.this.mCharSelData.getAdjust_end_mark() & 6) == 0;
			// マーカーを消す
			XmdfUIBase.this.mBookView.getMarkController().clearUserMark(XmdfUIBase.this.mMarkInfo);

			// マーカーモデル取得
			try {
				// Loading errors drop the marker and model and stop; the mark already removed
				// stays off until redrawn.
				XmdfUIBase.this.mOldModel = ReaderDatabase.getInstance().getMarker(
						XmdfUIBase.this.mMarkInfo.getStartOffset(),
						XmdfUIBase.this.mMarkInfo.getEndOffset(),
						XmdfUIBase.this.mViewerContents.getTitleID(),
						XmdfUIBase.this.mViewerContents.getVolNo());
			} catch (BookmarkException ex) {
				ex.getMessage();
				Logger2.logError();
				XmdfUIBase.this.mMarkInfo = null;
				XmdfUIBase.this.mOldModel = null;
				return;
			} catch (Exception ex) {
				ex.getMessage();
				Logger2.logError();
				XmdfUIBase.this.mMarkInfo = null;
				XmdfUIBase.this.mOldModel = null;
				return;
			}

			// 選択文字列取得用にリスナーを設定
			XmdfUIBase.this.mXmdfSurfaceView.setSelectedStringChangeListener(XmdfUIBase.this.mPartialZoomView);

			// 押しボタンに関与しないようにする
			XmdfUIBase.this.mBookView.getPoinerController().changePenKeyStatus(false);

			// 選択処理を開始する
			XmdfUIBase.this.startSelectMode(1000, 33);

			//自動選択処理
			Point p = new Point(XmdfUIBase.this.mCharSelData.getStart_x(), XmdfUIBase.this.mCharSelData
					.getStart_y());

			// Pressing at the start and extending to the end makes the engine select the marker's
			// range.
			XmdfUIBase.this.mBookView.getPoinerController().pressPointer(p);
			// The selection from the engine replaces the marker rectangle.
			XmdfUIBase.this.mCharSelData = XmdfUIBase.this
					.mBookView.getMarkController().changeCharSel(false, XmdfUIBase.this.mCharSelData.getEnd_x(),
							XmdfUIBase.this.mCharSelData.getEnd_y());

			// 状態を 選択中に設定
			XmdfUIBase.this.setCharSelState(2);

			if (XmdfUIBase.this.mOnShowThumbListener != null) {
				XmdfUIBase.this.mOnShowThumbListener.showListener(XmdfUIBase.this.mCharSelData,
						XmdfUIBase.this.mIsThumbStartIconEnable, XmdfUIBase.this.mIsThumbEndIconEnable);
			}
			// マーカー選択時のメニュー生成処理
			XmdfUIBase.this.mOnShowMarkerSelectedContextMenuListener
					.showListener(XmdfUIBase.this.mCharSelData);

			// Stops the next onDown from cancelling this selection.
			XmdfUIBase.this.mIsMarkerSelected = true;
		}

		/**
		 * 長押し時の位置を セットします
		 * @param e イベント
		 */
		public void setPosition(MotionEvent e) {
			// Both the touch and the current probe start at the event position.
			this.mX = (int) e.getX();
			this.mY = (int) e.getY();
			this.mCalcX = this.mX;
			this.mCalcY = this.mY;
		}

	}

    // The call forms the merged slices use, each led to the member that does the work.
    private BookView getBookView() { return getBookView(this); }
    private GestureDetector.OnGestureListener getOnGestureListener() { return getOnGestureListener(this); }
    private EventExecInfo getCharSelectEvent() { return getCharSelectEvent(this); }
    private MarkInfo getBackupMarkInfo() { return getBackupMarkInfo(this); }
    private Point getDistance() { return getDistance(this); }
    private OnShowContextMenuListener getOnShowCharaSelectedContextMenuListener() { return getOnShowCharaSelectedContextMenuListener(this); }
    private OnShowThumbListener getOnShowThumbListener() { return getOnShowThumbListener(this); }
    private OnXmdfExceptionListener getOnXmdfExceptionListener() { return getOnXmdfExceptionListener(this); }
    private void setBackupMarkInfo(MarkInfo backupMarkInfo) { setBackupMarkInfo(this, backupMarkInfo); }
    private XmdfDraw getXmdfSurfaceView() { return getXmdfSurfaceView(this); }
    private OnShowContextMenuListener getOnShowMarkerSelectedContextMenuListener() { return getOnShowMarkerSelectedContextMenuListener(this); }
    private OnShowDialogListener getOnShowInputDialogListener() { return getOnShowInputDialogListener(this); }
    private GestureDetector.OnDoubleTapListener getOnDoubleTapListener() { return getOnDoubleTapListener(this); }
    private float getDistanceX() { return getDistanceX(this); }
    private void setIsScroll(boolean isScroll) { setIsScroll(this, isScroll); }
    private boolean isThumbStartIconEnable() { return isThumbStartIconEnable(this); }
    private OnRequestResourceListener getOnRequestResourceListener() { return getOnRequestResourceListener(this); }
    private void setIsLongToutch(boolean isLongToutch) { setIsLongToutch(this, isLongToutch); }
    private void setDistanceX(float distanceX) { setDistanceX(this, distanceX); }
    private void setDisableMove(boolean disableMove) { setDisableMove(this, disableMove); }
    private void resetDistanceY() { resetDistanceY(this); }
    private View getStartArrow() { return getStartArrow(this); }
    private ScrollLayout getScrollLayout() { return getScrollLayout(this); }
    private OnSaveJumpPageListener getOnSaveJumpPageListener() { return getOnSaveJumpPageListener(this); }
    private View getEndArrow() { return getEndArrow(this); }
    private void setIsThumbStartIconEnable(boolean isThumbStartIconEnable) { setIsThumbStartIconEnable(this, isThumbStartIconEnable); }
    private void setIsThumbEndIconEnable(boolean isThumbEndIconEnable) { setIsThumbEndIconEnable(this, isThumbEndIconEnable); }
    private void setIsMarkerSelected(boolean isMarkerSelected) { setIsMarkerSelected(this, isMarkerSelected); }
    private void setCharSelectEvent(EventExecInfo charSelectEvent) { setCharSelectEvent(this, charSelectEvent); }
    private void setCharSelData(PointerInfo charSelData) { setCharSelData(this, charSelData); }
    private boolean isDisableMove() { return isDisableMove(this); }
    private DialogInterface.OnClickListener getSearchEditTextOnClickListener() { return getSearchEditTextOnClickListener(this); }
    private String getMemoTemp() { return getMemoTemp(this); }
    private int getKeyCode() { return getKeyCode(this); }
    private void clearMemoTemp() { clearMemoTemp(this); }
    private boolean isThumbEndIconEnable() { return getIsThumbEndIconEnable(this); }
    private ImeEditText getSearchEditText() { return getCurrentSearchEditText(this); }
    private void runSearchEditText(Context context, String text, int type) { getSearchEditTextFor(this, context, text, type); }
    /**
     * Reports only when the status differs from the given one.
     */
    private void triggerCoreStateCheck(int state) { checkCoreStateChange(state); }
    private boolean isEnableFling() { return getIsEnableFling(this); }
    private void setIsEnableFling(boolean enable) { setEnableFling(this, enable); }
    private static void showMarkerMemoDialogFor(String memo, XmdfUIBase base, boolean isEdit) { base.showMarkerMemoDialog(memo, isEdit); }
    private ViewerBook getBookInfo() { return getViewerContents(this); }
    private static ViewerBook getTitleInfo(XmdfUIBase base) { return getViewerContents(base); }
    private boolean isMarkerSelected() { return getIsMarkerSelected(this); }
    private void postKeyClickForMarkerFor(MotionEvent event) { postKeyClickForMarker(event); }
    private boolean isPressKeyScrollableFor() { return isPressKeyScrollable(); }
    private void updateDistanceFor(float distanceX, float distanceY) { callUpdateDistance(this, distanceX, distanceY); }
    private void updateVerticalDistanceFor(float distanceX, float distanceY) { callUpdateVerticalDistance(this, distanceX, distanceY); }
    private void startScrollFor(MotionEvent event) { startScroll(event); }
    private void fireCoreStateChangeListener() { notifyCoreStateChange(this); }
    private static void fireCoreStateChangeListener(XmdfUIBase base) { notifyCoreStateChange(base); }
    private void textLineScrollFor(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) { textLineScroll(downEvent, moveEvent, distanceX, distanceY); }
    private void resetIsDeleted() { resetDeleted(this); }
    private MarkInfo newMarkInfo() { return createMarkInfoFor(this); }
    private MarkerModel newMarkerModel(MarkInfo info, String memo) { return createMarkerModelFor(this, info, memo); }
    private int isCorrectMarkerFor(MarkerModel model, ArrayList<MarkerModel> list, boolean isMultiple) { return isCorrectMarker(model, list, isMultiple); }
    private void registMarkerAndRedrawFor(MarkerModel model, ArrayList<MarkerModel> list) { registMarkerAndRedraw(model, list); }
    private static void registMarkerAndRedrawFor(XmdfUIBase base, MarkerModel model, ArrayList<MarkerModel> list) { base.registMarkerAndRedraw(model, list); }
    private void showMultipleMemoDialogFor(DialogUtil.OnOldMarkerMemoDeleteListener deleteListener, DialogUtil.OnOldMarkerMemoDeleteCancelListener cancelListener, MarkerModel model, ArrayList<MarkerModel> list) { showMultipleMemoDialog(deleteListener, cancelListener, model, list); }
    private boolean isLineScroll() { return getIsLineScroll(this); }
    private void resetIsLineScroll() { resetLineScroll(this); }
    private boolean isScroll() { return getIsScroll(this); }
    private boolean isLongTouch() { return getIsLongToutch(this); }
    private boolean isKeyRepeatEnabled() { return getIsKeyRepeat(this); }
    private static void reregistMarkerFor(XmdfUIBase base, String memo) { base.reregistMarker(memo); }
    private static void execMarkerMemoDialogCancelFor(String memo, XmdfUIBase base, boolean isEdited) { execMarkerMemoCancelerFor(memo, base, isEdited); }
    private static boolean isCorrectMemoValueFor(XmdfUIBase base, String memo) { return base.isCorrectMemoValue(memo); }
    /**
     * Clears the previous and temporary memo together when an edit ends.
     */
    private static void endMarkerEditFor(XmdfUIBase base) { clearBeforeMemo(base); clearMemoTemp(base); }
    private static void refreshViewFor(XmdfUIBase base) { base.mBookView.drawControl('\u00ff'); base.mBookView.redraw(); }
    private static void setMarkerMemoCancelListenerFor(XmdfUIBase base, DialogInterface.OnCancelListener listener) { setCancelListener(base, listener); }
    private static ScrollLayout scrollLayoutOf(XmdfUIBase base) { return base.mScrollLayout; }
    private static Context contextOf(XmdfUIBase base) { return base.mContext; }
    private static BookView bookViewOf(XmdfUIBase base) { return base.mBookView; }
    /**
     * Direct field write, used by dialog callbacks to drop the edited mark.
     */
    private static void setMarkInfoOf(XmdfUIBase base, MarkInfo markInfo) { base.mMarkInfo = markInfo; }
    private static void registMarkerAfterOldDelete(XmdfUIBase base, MarkerModel model, ArrayList<MarkerModel> list) { base.registMarkerAndRedraw(model, list); }
    private static void showMemoEditAfterOldDelete(XmdfUIBase base, MarkerModel model, ArrayList<MarkerModel> list) { base.showMarkerMemoEditDialogFromText(model, list); }
    private void setRequestCurrentPageRefresh() { setIsRequestCurrentPageRefresh(); }
    private void pressKeyFor(int keyCode, boolean isRepeat) { pressKey(keyCode, isRepeat); }
    private void setInputDialog(Dialog inputDialog) { setInputDialog(this, inputDialog); }
    private void setNotSearchResultDialog(Dialog dialog) { setNotSearchResultDialog(this, dialog); }
    /**
     * A new MarkInfo is built, so later changes to mMarkInfo do not alter the backup.
     */
    private void restoreBackupMarkInfo(MarkInfo backup) {
        mMarkInfo = new MarkInfo(backup.getFlowID(), backup.getFlowIndex(), backup.getStartOffset(), backup.getEndOffset(),
                backup.getMarkString(), backup.getMarkPosRate(), backup.getMarkColor(), backup.getMarkPermitType());
    }
    /**
     * Errors are thrown here; the caller throws the returned RuntimeException.
     */
    private static RuntimeException rethrow$(Throwable t) {
        if (t instanceof Error) {
            throw (Error) t;
        }
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    /**
     * The book's stored markers whose text range overlaps model's (same flow); the number of them
     * that hold a memo (which the user must agree to lose) is written to count[0].
     */
    private static ArrayList<MarkerModel> getOverlapMarkers(String titleId, String volNo, MarkerModel model, int[] count) throws BookmarkException {
        ArrayList<MarkerModel> overlaps = new ArrayList<MarkerModel>();
        for (Object o : ReaderDatabase.getMarkers(titleId, volNo, false)) {
            MarkerModel marker = (MarkerModel) o;
            // Inclusive overlap on the same flow ID: model 10–20 overlaps markers 20–30 and 5–10,
            // but not 21–30.
            if (marker.getMarkerFlowId() == model.getMarkerFlowId()
                    && marker.getMarkerStartOffset() <= model.getMarkerEndOffset()
                    && marker.getMarkerEndOffset() >= model.getMarkerStartOffset()) {
                overlaps.add(marker);
                // Null or empty memos are not counted.
                if (marker.getMarkerMemo() != null && !marker.getMarkerMemo().isEmpty()) {
                    count[0]++;
                }
            }
        }
        return overlaps;
    }
}
