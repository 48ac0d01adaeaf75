/*
 * Hosts the XMDF book viewer screen. It builds an XmdfUIBase from three views supplied by a
 * subclass, stores it in a static field, and forwards lifecycle, key, menu, dialog and search
 * calls to it. When a subclass returns SET_SCROLL_LAYOUT_WITH_SIMPLE_BOOK_INFO, onCreate also
 * builds a view tree holding the scroll layout, two selection arrows and the character and marker
 * context sheets; the UI base shows and places these through the listeners registered in
 * initializeApp. Window insets are applied after layout so the scroll layout fills the space left
 * by system bars and cutouts. The book is paused or destroyed in onPause, onStop or onDestroy
 * depending on multi-window mode, and the last rate and bookmark are kept for getCloseRute and
 * getCloseBookMark.
 */
package jp.co.welrirel.android.xmdf.app;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import androidx.core.graphics.Insets;

import app.ui.listeners.ViewerController;

import search.PreferenceKey;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;


import androidx.activity.EdgeToEdge;
import org.koin.java.KoinJavaComponent;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.StringUtil;

import app.websearch.SearchDialog;

import app.afterreading.ContentsType;
import app.afterreading.ViewerBook;

import app.model.Orientation;

import app.prefs.ViewerSettings;

import java.util.ResourceBundle;

import jp.telbevo.reader.R;
import jp.telbevo.reader.commonmenu.viewer.CharSelectClickListener;
import jp.telbevo.reader.commonmenu.viewer.CharSelectListener;
import jp.telbevo.reader.commonmenu.viewer.MarkerMenuClickListener;
import jp.telbevo.reader.commonmenu.viewer.MarkerSelectListener;
import jp.telbevo.reader.commonmenu.viewer.SelectEndMarkerListener;
import jp.telbevo.reader.commonmenu.viewer.SelectStartMarkerListener;
import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.shelf.ShelfUtil;
import jp.telbevo.reader.util.DeviceSizeChecker;
import jp.co.welrirel.android.xmdf.BookConfig;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.ComicController;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.KeyController;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfPageDrawInfos;
import jp.co.welrirel.android.xmdfBook.PointerInfo;

import app.pagecurl.SizeChangeListener;

import toast.ui.ToastFactory;

public abstract class AbstractXmdfActivity extends AbstractSoftGuideKeyActivity {
    /**
     * Request codes that the input-dialog listener passes to showDialog; onCreateDialog and
     * onPrepareDialog map them back to XmdfUIBase dialogs, and any other id falls through to the
     * superclass result.
     */
    public static final int DIALOG_ID_NOT_SEARCH_RESULT_DIALOG = 2147483644;
    public static final int DIALOG_ID_INPUT_DIALOG = 2147483645;
    /**
     * Return values for isSetScrollLayoutView. Only SET_SCROLL_LAYOUT_WITH_SIMPLE_BOOK_INFO makes
     * onCreate build the view tree, so with SET_SCROLL_LAYOUT_NONE the arrows, context sheets and
     * base layout stay null.
     */
    public static final byte SET_SCROLL_LAYOUT_NONE = 0;

    public static final byte SET_SCROLL_LAYOUT_WITH_SIMPLE_BOOK_INFO = 1;
    /**
     * State codes for savePageRequest that choose which branch updates the base controller's
     * bookmarks; any other value is ignored there.
     */
    private static final int FORWARD = 1;
    private static final int BACKWARD = 0;
    /**
     * Static so other code can reach the current viewer through getmXmdfUiBase. Each onCreate
     * overwrites it, so once a second viewer activity is created it no longer points at this
     * instance's UI base.
     */
    private static XmdfUIBase mXmdfUiBase;
    /**
     * The UI base this instance created. Comparing it with the static field lets releaseBook and
     * onFinalizeApp skip teardown after another activity has replaced the static one.
     */
    private XmdfUIBase mOwnXmdfUiBase;
    /**
     * When true, the next refreshBookView clears it and calls jumpBookOpen once, after redrawing.
     */
    public boolean isJumpBookOpen = false;
    /**
     * Reading rate and bookmark captured just before destroyAll in releaseBook,
     * onSaveInstanceState or onFinalizeApp. They stay null and 0 until the book has been destroyed
     * once.
     */
    private BookMark mCloseBookMark = null;
    private int mCloseRute = 0;
    /**
     * True keeps the book paused when the activity goes to the background. False, which onDestroy
     * sets, makes releaseBook and onSaveInstanceState destroy the book instead.
     */
    private boolean mIsEnableBookViewOnPause = true;
    /**
     * The four arrow bitmaps are created in the first onResume and recycled and set to null in
     * onDestroy. Code that draws them must run between those two calls.
     */
    private Bitmap mVerticalStartArrowBitmap;
    private Bitmap mVerticalEndArrowBitmap;
    private Bitmap mHorizontalStartArrowBitmap;
    private Bitmap mHorizontalEndArrowBitmap;
    /**
     * Scroll layout from initializeScrollView. applyWindowInsetsImmediate casts its layout params
     * to MarginLayoutParams. The RelativeLayout wrapper in setScrollLayoutView supplies params of
     * that kind.
     */
    private ScrollLayout mScrollLayout;
    /**
     * Root of the content view built in setScrollLayoutView; window insets are applied to it as
     * padding.
     */
    private LinearLayout mBaseLayout;
    /**
     * Selection handles that the thumb listener places with FrameLayout margins and shows or hides
     * as the selection's start and end appear.
     */
    private ImageView mStartArrow;
    private ImageView mEndArrow;
    /**
     * The single toast used for search feedback, so a new message cancels the one still showing.
     */
    private Toast mSearchResultToast;
    /**
     * Inflated context sheets for a character selection and for a selected marker. They start
     * INVISIBLE and are moved by setting their top-left padding.
     */
    private View mCharaSelectedContextMenu;
    private View mMarkerSelectedContextMenu;
    /**
     * Registered with the UI base in initializeApp. Each size change reaches the onViewSizeChanged
     * hook, which is empty in this class.
     */
    private SizeChangeListener mOnSizeChangedListener = new SizeChangeListener() {

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            onViewSizeChanged();
        }
    };
    /**
     * バックライト調整画面表示要求リスナ.
     */
    private XmdfUIBase.OnRequestBackLightListener mRequestBackLightListener = new XmdfUIBase.OnRequestBackLightListener() {

        @Override
        public BackLightListenerImpl getBackLightListener() {
            return new BackLightListenerImpl(getWindow(), getWindow()
                    .getAttributes(), new Handler(), AbstractXmdfActivity.this);
        }
    };
    /**
     * XMDF状態変更通知リスナ.
     */
    private XmdfUIBase.OnXmdfCoreStateListener mOnXmdfCoreStateListener = new XmdfUIBase.OnXmdfCoreStateListener() {

        @Override
        public void onChange(byte state, boolean isScalable) {
            onXmdfCoreStateChange(state, isScalable);
        }
    };
    /**
     * インプットダイアログ表示要求リスナ.
     */
    private XmdfUIBase.OnShowDialogListener mOnShowInputDialogListener = new XmdfUIBase.OnShowDialogListener() {

        @Override
        public void showInputDialogListener(Dialog dialog) {
            showDialog(DIALOG_ID_INPUT_DIALOG);
        }

        @Override
        public void showNotSearchResultDialogListener(Dialog dialog) {
            showDialog(DIALOG_ID_NOT_SEARCH_RESULT_DIALOG);
        }
    };
    /**
     * しおりセーブ要求リスナ.
     */
    private XmdfUIBase.OnSaveJumpPageListener mOnSaveJumpPageListener = new XmdfUIBase.OnSaveJumpPageListener() {

        @Override
        public void saveStateListener(int state, BookMark bookMark) {
            savePageRequest(state, bookMark);
        }
    };
    /**
     * テキスト検索実行要求リスナ.
     */
    private PreferenceKey mOnShowTextSearchBarListener = new PreferenceKey() {

        @Override
        public void searchRequestListener(String searchWord) {
            searchStartRequest(searchWord);
        }
    };
    /**
     * Places the two selection arrows next to the selected text. A true
     * getFontInfo().getDirection() selects the vertical bitmaps and placement, false the
     * horizontal ones. The bitmaps come from onResume, so this must run after it and before
     * onDestroy.
     */
    private XmdfUIBase.OnShowThumbListener mOnShowThumbListener = new XmdfUIBase.OnShowThumbListener() {
        @Override
        public void showListener(PointerInfo pinfo, boolean isSelection_start, boolean isSelection_end) {
            if (getFontInfo().getDirection()) {
                setArrowDrawable(true);
                if (isSelection_start) {
                    // The vertical start arrow sits right of the first character and ends at its
                    // top. With start_x 100, start_width 20, start_y 200 and a 30x40 bitmap, the
                    // margins are left 120 and top 160.
                    android.widget.FrameLayout.LayoutParams sParams = new android.widget.FrameLayout.LayoutParams(mVerticalStartArrowBitmap.getWidth(), mVerticalStartArrowBitmap.getHeight());
                    sParams.leftMargin = pinfo.getStart_x() + pinfo.getStart_width();
                    sParams.topMargin = pinfo.getStart_y() - mVerticalStartArrowBitmap.getHeight();
                    mStartArrow.setLayoutParams(sParams);
                    mStartArrow.setVisibility(View.VISIBLE);
                } else {
                    mStartArrow.setVisibility(View.INVISIBLE);
                }

                if (isSelection_end) {
                    android.widget.FrameLayout.LayoutParams eParams = new android.widget.FrameLayout.LayoutParams(mVerticalEndArrowBitmap.getWidth(), mVerticalEndArrowBitmap.getHeight());

                    // The vertical end arrow sits left of the last character and starts below it.
                    // end_x 300 with a 30-pixel-wide bitmap gives left 270, and end_y 400 with
                    // end_height 20 gives top 420.
                    eParams.leftMargin = pinfo.getEnd_x() - mVerticalEndArrowBitmap.getWidth();
                    eParams.topMargin = pinfo.getEnd_y() + pinfo.getEnd_height();
                    mEndArrow.setLayoutParams(eParams);
                    mEndArrow.setVisibility(View.VISIBLE);
                } else {
                    mEndArrow.setVisibility(View.INVISIBLE);
                }
            } else {
                setArrowDrawable(false);

                if (isSelection_start) {
                    // The horizontal start arrow sits left of and above the first character.
                    // start_x 100, start_y 200 and a 40x30 bitmap give left 60 and top 170.
                    android.widget.FrameLayout.LayoutParams sParams = new android.widget.FrameLayout.LayoutParams(mHorizontalStartArrowBitmap.getWidth(), mHorizontalStartArrowBitmap.getHeight());
                    sParams.leftMargin = pinfo.getStart_x() - mHorizontalStartArrowBitmap.getWidth();
                    sParams.topMargin = pinfo.getStart_y() - mHorizontalStartArrowBitmap.getHeight();
                    mStartArrow.setLayoutParams(sParams);
                    mStartArrow.setVisibility(View.VISIBLE);
                } else {
                    mStartArrow.setVisibility(View.INVISIBLE);
                }

                if (isSelection_end) {
                    android.widget.FrameLayout.LayoutParams eParams = new android.widget.FrameLayout.LayoutParams(mHorizontalEndArrowBitmap.getWidth(), mHorizontalEndArrowBitmap.getHeight());

                    // The horizontal end arrow sits right of and below the last character, at
                    // end_x + end_width and end_y + end_height.
                    eParams.leftMargin = pinfo.getEnd_x() + pinfo.getEnd_width();
                    eParams.topMargin = pinfo.getEnd_y() + pinfo.getEnd_height();
                    mEndArrow.setLayoutParams(eParams);
                    mEndArrow.setVisibility(View.VISIBLE);
                } else {
                    mEndArrow.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void hideListener() {
            mStartArrow.setVisibility(View.INVISIBLE);
            mEndArrow.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Shows the character-selection sheet beside the selection unless the UI base's previous
     * selection state rules it out.
     */
    private XmdfUIBase.OnShowContextMenuListener mOnShowCharaSelectedContextMenuListener = new XmdfUIBase.OnShowContextMenuListener() {
        @Override
        public void showListener(PointerInfo info) {
            boolean isSettedEndTail;
            // State 3 places the sheet without the end tail, and states 1 and 4 place it with the
            // end tail. State 2 and any other value return early and leave the sheet's visibility
            // unchanged.
            switch (mXmdfUiBase.getOldCharSelState()) {
                case 3:
                    isSettedEndTail = false;
                    break;

                case 4:
                    isSettedEndTail = true;
                    break;

                case 1:
                    isSettedEndTail = true;
                    break;

                case 2:

                default:
                    return;
            }
            // Sets the inherited selection direction from the book's text direction before placing
            // the sheet.
            setSelectDirection(direction() ? Orientation.VERTICAL : Orientation.HORIZON);

            View mCharaSelectedView = mCharaSelectedContextMenu;

            int startX = info.getStart_x();
            int startY = info.getStart_y();
            int endX = info.getEnd_x();
            // The end point is the bottom of the last character, so end_y 400 with end_height 20
            // gives 420.
            int endY = info.getEnd_y() + info.getEnd_height();

            // DeviceUtil.calculatePadding turns the selection box into a padding offset. The sheet
            // moves by padding, not by layout params, and its right and bottom padding stay 0.
            Point padding = DeviceUtil.calculatePadding(
                    AbstractXmdfActivity.this, mCharaSelectedView, startX, startY, endX, endY, isSettedEndTail, direction());
            mCharaSelectedContextMenu.setPadding(padding.x, padding.y, 0, 0);
            mCharaSelectedContextMenu.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideListener() {
            mCharaSelectedContextMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean isShown() {
            return mCharaSelectedContextMenu.isShown();
        }
    };

    /**
     * Same placement as the character sheet, but always anchored with the end tail and with no
     * state check.
     */
    private XmdfUIBase.OnShowContextMenuListener mOnShowMarkerSelectedContextMenuListener = new XmdfUIBase.OnShowContextMenuListener() {
        @Override
        public void showListener(PointerInfo info) {
            setSelectDirection(direction() ? Orientation.VERTICAL : Orientation.HORIZON);

            View mMarkerSelectedView = mMarkerSelectedContextMenu;

            int startX = info.getStart_x();
            int startY = info.getStart_y();
            int endX = info.getEnd_x();
            int endY = info.getEnd_y() + info.getEnd_height();

            Point padding = DeviceUtil.calculatePadding(
                    AbstractXmdfActivity.this, mMarkerSelectedView, startX, startY, endX, endY, true, direction());
            mMarkerSelectedContextMenu.setPadding(padding.x, padding.y, 0, 0);
            mMarkerSelectedContextMenu.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideListener() {
            mMarkerSelectedContextMenu.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean isShown() {
            return mMarkerSelectedContextMenu.isShown();
        }
    };

    /**
     * Returns the UI base stored by the most recent onCreate, which can belong to another activity
     * instance; null until an onCreate has stored one.
     */
    public static XmdfUIBase getmXmdfUiBase() {
        return mXmdfUiBase;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A viewer that is already finishing skips all setup, so this instance sets neither UI
        // base field.
        if (isViewerFinishing()) {
            return;
        }
        try {

            XmdfAppManager.initializeAll(getXmdfHeapSize());
            mScrollLayout = initializeScrollView();
            ScalableView scalableView = initializeScalableView();
            TextScalableView textScalableView = initializeTextScalableView();
            mXmdfUiBase = new XmdfUIBase(this, mScrollLayout, scalableView, textScalableView);
            mOwnXmdfUiBase = mXmdfUiBase;

            // The "viewerContents" extra must be a ViewerBook. Either of the two EPUB AEF content
            // types switches the UI base into EPUB AEF mode.
            ViewerBook mViewerBook = (ViewerBook) getIntent().getSerializableExtra("viewerContents");
            mXmdfUiBase.setEpubAef(mViewerBook.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF || mViewerBook.getContentsType() == ContentsType.CONTENTS_TYPE_ANDROID_EPUB_AEF_BW);

            initializeApp();
            initializeXmdfCore();

            // Only this return value builds the content view, layers the hidden scalable, text
            // scalable and zoom views over it, and sets the two marker colours.
            if (isSetScrollLayoutView() == SET_SCROLL_LAYOUT_WITH_SIMPLE_BOOK_INFO) {
                setScrollLayoutView(mScrollLayout, initializeContentsFilePath());
                setScalableView(scalableView);
                setTextScalableView(textScalableView);
                mXmdfUiBase.setZoomView(mZoomView);
                setZoomView(mZoomView);
                mXmdfUiBase.setMemoMarkerColor(getColor(R.color.vw_select_marker_memo_color));
                mXmdfUiBase.setNoneMemoMarkerColor(getColor(R.color.vw_select_marker_no_memo_color));
            }

            // Restores in a fixed order from the same bundle: book open first, then view state,
            // then scalable view.
            onInitializedRestoreBookOpen(savedInstanceState);
            onInitializedRestoreViewState(savedInstanceState);
            onInitializedRestoreScalableView(savedInstanceState);

            Configuration mConfiguration = getResources().getConfiguration();
            // Run later by the UI base. It sets the inherited auto-bookmark-sync flag before it
            // starts the navigation display and checks for the sync dialog.
            mXmdfUiBase.setNavigationRuunable(new Runnable() {
                @Override
                public void run() {
                    AbstractXmdfActivity.this.mStartAutoBookMarkSync = true;
                    AbstractXmdfActivity.this.startDisplayNavigation();
                    AbstractXmdfActivity.this.checkDisplaySyncDialog();
                }
            });

        } catch (Exception mX) {
            onXmdfException(mX);
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            if (!mXmdfUiBase.onPrepareOptionsMenu()) {
                return false;
            }
        } catch (Exception mX) {
            onXmdfException(mX);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog mDialog = super.onCreateDialog(id);
        try {
            if (id == DIALOG_ID_INPUT_DIALOG) {
                return mXmdfUiBase.getInputDialog();
            } else if (id == DIALOG_ID_NOT_SEARCH_RESULT_DIALOG) {
                return mXmdfUiBase.getNotSearchResultDialog();
            }
        } catch (Exception mX) {
            onXmdfException(mX);
        }
        return mDialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // ファイルやリソースのクリーンアップ処理など

        if (!ShelfUtil.isInMultiWindow(this)) {
            releaseBook();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ファイルやリソースの作成処理と画面の復帰を再開する処理
        if (mVerticalStartArrowBitmap == null) {
            // Runs on the first resume only, because the vertical start bitmap stands for all four
            // bitmaps, which are created together.
            createHorizontalArrowBitmap();
        }
        // Posted, so the padding and scroll layout size are applied after the next layout pass.
        // Nothing happens when the base layout was never built.
        applyWindowInsetsToBaseLayout(mBaseLayout);
        try {
            resumeBookView();
            mXmdfUiBase.deleteReservedMarker();

            // A pending web search kept in static XmdfUIBase fields is shown once. The flag is
            // cleared before the dialog is created so a later resume does not show it again.
            if (XmdfUIBase.mWebSearchWord != null && XmdfUIBase.mShowWebSearchDialog) {
                XmdfUIBase.mShowWebSearchDialog = false;
                mXmdfUiBase.mWebSearchDialog = new SearchDialog(mXmdfUiBase.getContext(),
                        XmdfUIBase.mWebSearchWord, mXmdfUiBase.getWebSearchListener());

                mXmdfUiBase.mWebSearchDialog.alertDialog.show();
            }

        } catch (Exception e) {
            onXmdfException(e);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Popups, the search toast and dialogs are dismissed before the view state and scalable
        // view are saved.
        super.onSaveInstanceState(outState);
        mXmdfUiBase.dismissPopupWindow();
        notifySearchFail(false);
        mXmdfUiBase.dismissAllDialog();
        mXmdfUiBase.saveViewState(outState);
        mXmdfUiBase.saveScalableView(outState);

        // With book keeping disabled, the book is destroyed here. The rate is read before
        // destroyAll runs, and the bookmark is the value destroyAll returns.
        if (!mIsEnableBookViewOnPause) {
            mCloseRute = getCurrentRate();
            mCloseBookMark = mXmdfUiBase.destroyAll();
        }
        // Existing managed dialogs are removed so the activity does not restore them;
        // onCreateDialog fetches them from the UI base the next time they are shown.
        if (mXmdfUiBase.getInputDialog() != null) {
            removeDialog(DIALOG_ID_INPUT_DIALOG);
        }
        if (mXmdfUiBase.getNotSearchResultDialog() != null) {
            removeDialog(DIALOG_ID_NOT_SEARCH_RESULT_DIALOG);
        }
        mXmdfUiBase.saveBookData(outState);
        outState.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Turning book keeping off first makes the multi-window releaseBook below destroy the book
        // instead of pausing it.
        setEnableBookViewOnPasue(false);
        // The vertical start bitmap stands for all four. Each bitmap is recycled and nulled, so
        // nothing may draw the arrows after this point.
        if (mVerticalStartArrowBitmap != null) {
            mVerticalStartArrowBitmap.recycle();
            mVerticalStartArrowBitmap = null;
            mVerticalEndArrowBitmap.recycle();
            mVerticalEndArrowBitmap = null;
            mHorizontalStartArrowBitmap.recycle();
            mHorizontalStartArrowBitmap = null;
            mHorizontalEndArrowBitmap.recycle();
            mHorizontalEndArrowBitmap = null;
        }
        if (ShelfUtil.isInMultiWindow(this)) {
            releaseBook();
        }
    }

    @Override
    public void onFinalizeApp() {
        super.onFinalizeApp();
        if (mXmdfUiBase != mOwnXmdfUiBase) {
            return;
        }
        // XMDF Coreの終了処理を行う。
        mCloseRute = getCurrentRate();
        mCloseBookMark = mXmdfUiBase.destroyAll();
        XmdfAppManager.destroyAll();
        // Listenerの開放
        mXmdfUiBase.setOnXmdfCoreStateListenter(null);
        mXmdfUiBase.setOnShowInputDialogListener(null);
        mXmdfUiBase.setOnRequestResourceListener(null);
        mXmdfUiBase.setBackLightListener(null);
        mXmdfUiBase.setOnSizeChangedListener(null);
        releaseMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // フォーカスを受け取った時に行う処理
            mXmdfUiBase.onOptionsMenuClosed();
        } else {
            // フォーカスを失った時に行う処理
            mXmdfUiBase.pauseBookView();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isVisibleViewerMenu()) {
            return super.onKeyDown(keyCode, event);
        }
        boolean isPush = mXmdfUiBase.onKeyDown(keyCode, event);
        if (!isPush) {
            return super.onKeyDown(keyCode, event);
        }
        return isPush;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (ShelfUtil.isInMultiWindow(this) || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                FontInfo tFontInfo = getFontInfo();
                mXmdfUiBase.redrawBookViewer(tFontInfo);
                mXmdfUiBase.notifyDrawComplete();
            } catch (Exception mX) {
                Logger2.logError();
            }
        }
    }

    /**
     * Hook called from mOnSizeChangedListener on each view size change; empty here so subclasses
     * can react.
     */
    public void onViewSizeChanged() {

    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        try {
            if (hasWindowFocus()) {
                mXmdfUiBase.onOptionsMenuClosed();
            }
        } catch (Exception mX) {
            onXmdfException(mX);
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_ID_INPUT_DIALOG) {
            mXmdfUiBase.setInputDialogTextFocus();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (ShelfUtil.isInMultiWindow(this)) {
            releaseBook();
        }
    }

    @Override
    public boolean isDoublePage() {
        return false;
    }

    @Override
    public boolean direction() {
        return mXmdfUiBase.getFontInfo().getDirection();
    }

    /**
     * ダミーを返している.
     */
    @Override
    public boolean isCover() {
        return false;
    }

    /**
     * viewWidth.
     *
     * @return viewWidth
     */
    @Override
    public int width() {
        return mXmdfUiBase.width();
    }

    /**
     * BookViewマネージャステータスを取得.
     *
     * @return BookViewマネージャステータス
     */
    public int getBookViewStatus() {
        return mXmdfUiBase.getBookViewStatus();
    }

    /**
     * BookConfigを取得.
     *
     * @return BookConfig
     */
    public BookConfig getBookConfig() {
        return mXmdfUiBase.getBookConfig();
    }

    /**
     * ComicViewコントローラを取得.
     *
     * @return ComicViewコントローラ
     */
    public ComicController getComicController() {
        return mXmdfUiBase.getComicController();
    }

    /**
     * KeyControllerを取得.
     *
     * @return KeyController
     */
    public KeyController getKeyController() {
        return mXmdfUiBase.getKeyController();
    }

    /**
     * MediaManagerを取得.
     *
     * @return MediaManager
     */
    public MediaManager getMediaManager() {
        return mXmdfUiBase.getMediaManager();
    }

    /**
     * PageControllerを取得.
     *
     * @return PageController
     */
    public PageController getPageController() {
        return mXmdfUiBase.getPageController();
    }

    /**
     * PointerControllerを取得.
     *
     * @return PointerController
     */
    public PointerController getPointerController() {
        return mXmdfUiBase.getPointerController();
    }

    /**
     * FontInfoを取得.
     *
     * @return FontInfo
     */
    public FontInfo getFontInfo() {
        return mXmdfUiBase.getFontInfo();
    }

    public void setFontInfo(FontInfo fontInfo) {
        mXmdfUiBase.setFontInfo(fontInfo);
    }

    public void setFontInfoForReading(FontInfo fontInfo) {
        mXmdfUiBase.setFontInfoForReading(fontInfo);
    }

    /**
     * Opens a book at the given bookmark or page; the last argument passed to the UI base is
     * always -1.
     */
    public void bookOpen(String contentId, String bookPath, BookMark mark,int jumpPage) {
        mXmdfUiBase.bookOpen(contentId, bookPath, mark, jumpPage, -1);
    }

    public boolean isComicOnly() {
        return mXmdfUiBase.isComicOnly();
    }

    public boolean isOpenBook() {
        return mXmdfUiBase.isOpenBook();
    }

    public boolean isDisplayFlowBodyOrWord() {
        return mXmdfUiBase.isDisplayFlowBodyOrWord();
    }

    public boolean isShowingBook() {
        return mXmdfUiBase.isShowingBook();
    }

    public boolean isShowingComicKoma() {
        return mXmdfUiBase.isShowingComicKoma();
    }

    public boolean isShowingComicPage() {
        return mXmdfUiBase.isShowingComicPage();
    }

    public boolean isFontSizeChangable() {
        return mXmdfUiBase.isFontSizeChangable();
    }

    public BookMark getBookMark() {
        return mXmdfUiBase.getBookMark();
    }

    public BookMark getIndexInfo(long index) {
        return mXmdfUiBase.getIndexInfo(index);
    }

    public long getIndexNum() {
        return mXmdfUiBase.getIndexNum();
    }

    public SimpleBookInfo getSimpleBookInfo(String simpleFilePath) {
        return mXmdfUiBase.getSimpleBookInfo(simpleFilePath);
    }

    public int getAllCellCount() {
        return mXmdfUiBase.getAllCellCount();
    }

    public void openBookInfo() {
        mXmdfUiBase.openBookInfo();

    }

    public boolean isEnablePageJump() {
        return mXmdfUiBase.isEnablePageJump();
    }

    /**
     * Hook that refreshBookView runs once while isJumpBookOpen is set; empty here.
     */
    public void jumpBookOpen() {
    }

    public void openPageView() {
        mXmdfUiBase.openPageView();
    }

    public void openTableOfContents() {
        mXmdfUiBase.openTableOfContents();
    }

    public void refreshBookView() {
        // The redraw runs first so the jump hook works on an updated view, and notifyDrawComplete
        // follows both; any failure is only logged.
        try {
            FontInfo tFontInfo = getFontInfo();
            mXmdfUiBase.redrawBookViewer(tFontInfo);
            if (isJumpBookOpen) {
                // The flag is cleared before the hook runs, so a jump fires only once even if the
                // hook throws.
                isJumpBookOpen = false;
                jumpBookOpen();
            }
            mXmdfUiBase.notifyDrawComplete();
        } catch (Exception mX) {
            Logger2.logError();
        }
    }

    public void redraw() {
        mXmdfUiBase.redraw();
    }

    /**
     * Values captured at the last destroyAll; null and 0 until then.
     */
    public BookMark getCloseBookMark() {
        return mCloseBookMark;
    }

    public int getCloseRute() {
        return mCloseRute;
    }

    public void releaseMemory() {
        // Does nothing while no UI base has been created.
        if (mXmdfUiBase != null) {
            mXmdfUiBase.releaseMemory();
        }
    }

    public void resumeBookView() {
        mXmdfUiBase.resumeBookView();
    }

    /**
     * False makes the next releaseBook or onSaveInstanceState destroy the book instead of pausing
     * it.
     */
    public void setEnableBookViewOnPasue(boolean enable) {
        mIsEnableBookViewOnPause = enable;
    }

    public void setEnableFontSizeChange(boolean enable) {
        mXmdfUiBase.setEnableFontSizeChange(enable);
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
        mXmdfUiBase.setOnGestureListener(listener);
    }

    public int getCurrentCellNumber() {
        return mXmdfUiBase.getCurrentCellNumber();
    }

    public int getCurrentRate() {
        return mXmdfUiBase.getCurrentRate();
    }

    private void notifyPageRate() {
        // Shows the reading rate after a successful search hop; a rate of 42 appends "42%" to the
        // label. The old toast is cancelled first and toast errors are ignored, but the progress
        // maximum is updated in every case.
        String diaString = getResources().getString(R.string.sc_search_word_rate);
        try {
            if (mSearchResultToast != null) {
                mSearchResultToast.cancel();
                mSearchResultToast = null;
            }
            mSearchResultToast = ToastFactory.makeToast(this, Toast.LENGTH_LONG, diaString + getCurrentRate() + "%");
            mSearchResultToast.show();
        } catch (Exception e) {
            // 何もしない
        }
        updateReadProgressMax();
    }

    private void notifySearchFail(boolean isVisible) {
        // True replaces any toast on screen with the error toast; false only cancels the current
        // toast.
        if (isVisible) {
            try {
                if (mSearchResultToast != null) {
                    mSearchResultToast.cancel();
                    mSearchResultToast = null;
                }
                mSearchResultToast = ToastFactory.makeToast(this, Toast.LENGTH_LONG, getString(R.string.sc_search_word_error));
                mSearchResultToast.show();
            } catch (Exception e) {
                // 何もしない
            }
        } else {
            if (mSearchResultToast != null) {
                mSearchResultToast.cancel();
            }
        }
    }

    public boolean searchWordVerification(String targetUnicode) {
        // Accepts words under 256 bytes as measured by StringUtil.getByteLength, so 255 bytes pass
        // and 256 fail.
        return (StringUtil.getByteLength(targetUnicode) < 256);
    }

    public boolean prevSearchStart(String mTargetUnicode) {
        // Returns false with no toast when no book is open. On a miss it shows the failure toast
        // and returns false; on a hit it shows the rate.
        if (mXmdfUiBase.isOpenBook()) {
            if (mXmdfUiBase.searchBodyPrev(mTargetUnicode)) {
                notifyPageRate();
                return true;
            }
            notifySearchFail(true);
        }
        return false;
    }

    public boolean nextSearchStart(String mTargetUnicode) {
        // Forward counterpart of prevSearchStart, with the same return values and toasts.
        if (mXmdfUiBase.isOpenBook()) {
            if (mXmdfUiBase.searchBodyNext(mTargetUnicode)) {
                notifyPageRate();
                return true;
            }
            notifySearchFail(true);
        }
        return false;
    }

    public void startSelectMode(int gxPos, int gyPos) {
        mXmdfUiBase.startSelectMode(gxPos, gyPos);
    }

    /**
     * Size passed to XmdfAppManager.initializeAll at the start of onCreate, before any view
     * exists.
     */
    public abstract int getXmdfHeapSize();

    public void initializeApp() {
        // The state, input-dialog, arrow and two context-sheet listeners are set before the UI
        // base's own initializeApp; the resource, back light, size, search and bookmark listeners
        // are set after it.
        mXmdfUiBase.setOnXmdfCoreStateListenter(mOnXmdfCoreStateListener);
        mXmdfUiBase.setOnShowInputDialogListener(mOnShowInputDialogListener);
        mXmdfUiBase.setOnShowThumbListener(mOnShowThumbListener);
        mXmdfUiBase.setOnShowCharaSelectedContextMenuListener(mOnShowCharaSelectedContextMenuListener);
        mXmdfUiBase.setOnShowMarkerSelectedContextMenuListener(mOnShowMarkerSelectedContextMenuListener);

        mXmdfUiBase.initializeApp();
        mXmdfUiBase.setOnRequestResourceListener(setOnRequestListener());
        mXmdfUiBase.setBackLightListener(mRequestBackLightListener);
        mXmdfUiBase.setOnSizeChangedListener(mOnSizeChangedListener);
        mXmdfUiBase.setOnShowTextSearchBarListener(mOnShowTextSearchBarListener);
        mXmdfUiBase.setOnSaveJumpPageListener(mOnSaveJumpPageListener);
    }

    /**
     * onCreate calls this right after initializeApp, so every listener is in place when the core
     * starts.
     */
    public void initializeXmdfCore() {
        mXmdfUiBase.initializeXmdfCore();
    }

    /**
     * Supplies the resource listener that initializeApp hands to the UI base.
     */
    public abstract XmdfUIBase.OnRequestResourceListener setOnRequestListener();

    /**
     * Read once in onCreate; only SET_SCROLL_LAYOUT_WITH_SIMPLE_BOOK_INFO builds the view tree.
     */
    public abstract byte isSetScrollLayoutView();

    /**
     * The three view factories run before the UI base exists, so they must not use it.
     */
    public abstract ScrollLayout initializeScrollView();

    public abstract ScalableView initializeScalableView();

    public abstract TextScalableView initializeTextScalableView();

    /**
     * Called only when the view tree is built; setScrollLayoutView passes the path to the UI base
     * for the default screen size.
     */
    public abstract String initializeContentsFilePath();

    /**
     * Overridable restore steps that onCreate calls in this order. The bundle is null on a fresh
     * start.
     */
    public void onInitializedRestoreBookOpen(Bundle savedInstanceState) {
        mXmdfUiBase.restoreBookOpen(savedInstanceState);
    }

    public void onInitializedRestoreViewState(Bundle savedInstanceState) {
        mXmdfUiBase.restoreViewState(savedInstanceState);
    }

    public void onInitializedRestoreScalableView(Bundle savedInstanceState) {
        mXmdfUiBase.restoreScalableView(savedInstanceState);
    }

    /**
     * onSaveStatesi保存処理.
     */
    private void savePageRequest(int state, BookMark bookMark) {
        switch (state) {
            case BACKWARD:
                // With an active bookmark state, the old saved bookmark becomes pending and the
                // current one becomes the target before the new bookmark replaces savedBookmark.
                if (super.getBaseController().bookmarkState != 0) {
                    //更新
                    super.getBaseController().pendingBookmark = super.getBaseController().savedBookmark;
                    super.getBaseController().targetBookmark = super.getBaseController().currentBookmark;
                }
                super.getBaseController().savedBookmark = bookMark;
                break;
            case FORWARD:
                // A FORWARD request that matches the saved bookmark in both offset and flow ID,
                // with no active bookmark state, swaps the pending state; anything else only sets
                // the pending bookmark. savedBookmark must already be set here.
                if (super.getBaseController().savedBookmark.getOffset() == bookMark.getOffset()
                        && super.getBaseController().savedBookmark.getFlowID() == bookMark.getFlowID()
                        && super.getBaseController().bookmarkState == 0) {
                    super.getBaseController().swapPendingState();
                } else {
                    //savedBookmarkは書きかえない
                    super.getBaseController().setPendingBookmark(bookMark);
                }
                break;
        }
    }

    /**
     * サーチメッセージ処理.
     */
    private void searchStartRequest(String searchText) {
        // XmdfPageDrawInfos stops receiving and is cleared before the search starts.
        XmdfPageDrawInfos.setIsNotReceive(true);
        XmdfPageDrawInfos.clear();
        ViewerController baseController = super.getBaseController();
        // 検索語は100バイトまでに切り詰める
        if (StringUtil.getByteLength(searchText) > 100) {
            searchText = StringUtil.truncateByteLength(100, searchText);
        }
        // Search mode and the search bar are set up before nextSearch, so the bar already shows
        // the word when the engine runs.
        baseController.searchMode = true;
        baseController.startSearch();
        baseController.topBar.setEditText(searchText);
        baseController.refreshSearchBar();
        baseController.searchEngine.nextSearch(searchText);
    }

    public void endTextSearch() {
        // The toast is cancelled and body search is ended only while a book is open.
        if (mXmdfUiBase.isOpenBook()) {
            notifySearchFail(false);
            mXmdfUiBase.searchBodyEnd();
        }
    }

    public void startTextSearch() {
        // The Y offset is the headerHeight resource value, trimmed and parsed as an integer, then
        // scaled by this screen's entry in txt_search_size. The compound multiply truncates to
        // int, so 50 with "1.5" gives 75. The screen index must fall inside the array.
        int offsetY = Integer.parseInt(ResourceBundle.getBundle("jp.telbevo.reader.resources.resources")
                .getString("headerHeight").trim());
        Context context = getApplicationContext();
        String[] maginificationSizeArray = context.getResources().getStringArray(R.array.txt_search_size);
        int index = DeviceUtil.getScreenIndex(context);
        Float mSearchViewMagnification = Float.valueOf(maginificationSizeArray[index]);
        offsetY *= mSearchViewMagnification;
        mXmdfUiBase.startSearchBody(offsetY);
        mXmdfUiBase.notifyDrawComplete();
    }

    /**
     * Posting to the view's queue means the measured width and height are ready. A null view, as
     * when the view tree was not built, is ignored.
     */
    private void applyWindowInsetsToBaseLayout(final View view) {
        if (view != null) {
            view.post(() -> applyBaseLayoutInsets(view));
        }
    }

    private void applyBaseLayoutInsets(final View view) {
        applyWindowInsetsImmediate(view);
    }

    /**
     * applyBaseLayoutInsets and applyScrollLayoutInsets both apply insets to the view passed in;
     * they differ only in which entry point calls them.
     */
    private void applyScrollLayoutInsets(final View view) {
        applyWindowInsetsImmediate(view);
    }

    /**
     * Window insets listener on the base layout. It posts the update and returns the insets
     * unconsumed.
     */
    private WindowInsetsCompat postScrollLayoutInsets(final View view, final WindowInsetsCompat insets) {
        view.post(() -> applyScrollLayoutInsets(view));
        return insets;
    }

    /**
     * Turns the root insets into padding on the view, sizes the scroll layout to the space inside
     * that padding, and tells the UI base the new canvas size. Returns early while finishing or
     * before insets are attached.
     */
    private void applyWindowInsetsImmediate(View view) {
        if (view == null || isFinishing()) {
            return;
        }

        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(view);
        if (insets == null) {
            return;
        }

        WindowInsetsCompat bWindowInsets = insets;
        boolean isHorizontalView = false;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isHorizontalView = true;
        }
        // Bars and cutout come from two inset type masks, and mergedBars takes the larger of the
        // two on each side.
        Insets bars = bWindowInsets.getInsets(519);
        Insets cutout = bWindowInsets.getInsets(128);
        Insets mergedBars = Insets.max(cutout, bars);

        // By default the sides come from the cutout only, and top and bottom come from the merged
        // insets.
        int left = cutout.left;
        int right = cutout.right;
        int top = mergedBars.top;
        int bottom = mergedBars.bottom;
        int realLeft = mergedBars.left;
        int realRight = mergedBars.right;
        // With the viewer setting on and no multi-window, landscape drops top and bottom and keeps
        // the cutout sides, while portrait uses the merged sides and drops bottom. In multi-window
        // only portrait switches to the merged sides. With the setting off, the sides always use
        // the merged insets.
        if (ViewerSettings.readBooleanSetting(this)) {
            //ビューワ設定が有効であれば、、それぞれのステータスに合わせた処理を行う
            if (!ShelfUtil.isInMultiWindow(this)) {
                if (isHorizontalView) {
                    top = 0;
                    bottom = 0;
                } else {
                    left = realLeft;
                    right = realRight;
                    bottom = 0;
                }
            } else {
                if (!isHorizontalView) {
                    left = realLeft;
                    right = realRight;
                }
            }
        } else {
            left = realLeft;
            right = realRight;
        }
        // DeviceUtil decides the final bottom padding from the chosen bottom inset.
        int bottomPadding = DeviceUtil.getBottomPadding(AbstractXmdfActivity.this, bottom);
        view.setPadding(left, top, right, bottomPadding);
        // A 1080x2400 view with left 0, right 0, top 80 and bottom padding 0 gives a 1080x2320
        // scroll layout. A zero or negative size, as before the first layout, skips the resize.
        int paddingWidth = view.getWidth() - left - right;
        int paddingHeight = view.getHeight() - top - bottomPadding;

        if (paddingWidth > 0 && paddingHeight > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mScrollLayout.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.width = paddingWidth;
            layoutParams.height = paddingHeight;
            mScrollLayout.setLayoutParams(layoutParams);
            mXmdfUiBase.updateCanvasAndWindowRect(layoutParams.width, layoutParams.height);
        }
    }

    /**
     * True selects the vertical bitmaps and false the horizontal ones; the bitmaps must already
     * exist from onResume.
     */
    public void setArrowDrawable(boolean TateYoko) {
        if (TateYoko) {
            mStartArrow.setImageBitmap(mVerticalStartArrowBitmap);
            mEndArrow.setImageBitmap(mVerticalEndArrowBitmap);
        } else {
            mStartArrow.setImageBitmap(mHorizontalStartArrowBitmap);
            mEndArrow.setImageBitmap(mHorizontalEndArrowBitmap);
        }
    }

    /**
     * Decodes the two vertical arrow drawables and makes each horizontal one by rotating it 270
     * degrees with filtering, which swaps width and height, so 30x40 becomes 40x30. All four are
     * created together, which onResume and onDestroy rely on.
     */
    private void createHorizontalArrowBitmap() {
        mVerticalStartArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pdt_load);
        int bmpWidth = mVerticalStartArrowBitmap.getWidth();
        int bmpHeight = mVerticalStartArrowBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(270);
        mHorizontalStartArrowBitmap = Bitmap.createBitmap(mVerticalStartArrowBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);

        mVerticalEndArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pdt_load_l);
        bmpWidth = mVerticalEndArrowBitmap.getWidth();
        bmpHeight = mVerticalEndArrowBitmap.getHeight();
        matrix = new Matrix();
        matrix.postRotate(270);
        mHorizontalEndArrowBitmap = Bitmap.createBitmap(mVerticalEndArrowBitmap, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }

    /**
     * Builds the content view: a vertical LinearLayout holding a RelativeLayout wrapper that
     * centres the scroll layout, with the two arrows and two context sheets layered above it.
     * Inside this method the local mScrollLayout is that wrapper and hides the field of the same
     * name.
     */
    private void setScrollLayoutView(ScrollLayout ScrollView, String contentsFilePath) {
        // activity_viewを作成
        mBaseLayout = new LinearLayout(this);
        mBaseLayout.setOrientation(LinearLayout.VERTICAL);

        android.widget.RelativeLayout.LayoutParams mRParams = new android.widget.RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mRParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        android.widget.RelativeLayout mScrollLayout = new android.widget.RelativeLayout(this);
        // Touches on the wrapper go to the UI base; returning false leaves them unconsumed.
        mScrollLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mXmdfUiBase.onRelativeTouch(v, event);
                return false;
            }
        });
        // Views added later in the wrapper draw later, so the arrows and sheets added after the
        // scroll layout draw above it.
        mScrollLayout.addView(ScrollView, mRParams);

        mBaseLayout.addView(mScrollLayout, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mBaseLayout.setBackgroundColor(getResources().getColor(R.color.dbs_background_material_light, getTheme()));

        mStartArrow = new ImageView(this);
        mStartArrow.setImageResource(R.drawable.pdt_load);
        mStartArrow.setVisibility(View.INVISIBLE);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.addView(mStartArrow);
        mScrollLayout.addView(frameLayout);
        mXmdfUiBase.setStartArrow(mStartArrow);

        mEndArrow = new ImageView(this);
        mEndArrow.setImageResource(R.drawable.pdt_load_l);
        mEndArrow.setVisibility(View.INVISIBLE);
        FrameLayout frameLayout2 = new FrameLayout(this);
        frameLayout2.addView(mEndArrow);

        // requestWindowFeature must run before setContentView, which comes at the end of this
        // method. Edge-to-edge lets the window draw behind the system bars, which is why insets
        // are applied as padding later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        EdgeToEdge.enable(this);

        // From API level Q onward, the system contrast scrim behind the navigation bar is turned
        // off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        mScrollLayout.addView(frameLayout2);
        mXmdfUiBase.setEndArrow(mEndArrow);

        Context context = getApplicationContext();
        CharSelectListener mCharSelectFuncListener = mXmdfUiBase.getOnCharSelectFuncListener();
        View charaSheet;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The DeviceSizeChecker fetched from Koin picks the tablet or phone layout; the marker
        // sheet below makes the same choice.
        if (((DeviceSizeChecker) KoinJavaComponent.get(DeviceSizeChecker.class)).isTablet()) {
            charaSheet = inflater.inflate(R.layout.sheet_chara_tablet, null);
        } else {
            charaSheet = inflater.inflate(R.layout.sheet_chara_smart, null);
        }
        ViewGroup.LayoutParams charaSheetParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        charaSheet.setLayoutParams(charaSheetParams);
        Button userDicBtn = (Button) charaSheet.findViewById(R.id.userDicButton);
        // Each button gets the shared select listener, the sheet and its own index from 0 to 3;
        // the marker buttons below follow the same scheme.
        userDicBtn.setOnClickListener(new CharSelectClickListener(mCharSelectFuncListener, charaSheet, 0));

        Button copyBtn = (Button) charaSheet.findViewById(R.id.copyButton);
        copyBtn.setOnClickListener(new CharSelectClickListener(mCharSelectFuncListener, charaSheet, 1));

        Button searchBtn = (Button) charaSheet.findViewById(R.id.searchButton);
        searchBtn.setOnClickListener(new CharSelectClickListener(mCharSelectFuncListener, charaSheet, 2));

        Button markerBtn = (Button) charaSheet.findViewById(R.id.markerButton);
        markerBtn.setOnClickListener(new CharSelectClickListener(mCharSelectFuncListener, charaSheet, 3));

        mCharaSelectedContextMenu = charaSheet;
        mCharaSelectedContextMenu.setVisibility(View.INVISIBLE);
        // Each sheet sits in its own RelativeLayout, so the padding set when it is shown moves it
        // inside that wrapper.
        RelativeLayout mRelativeLayout = new RelativeLayout(getApplicationContext());
        mRelativeLayout.addView(mCharaSelectedContextMenu);
        mScrollLayout.addView(mRelativeLayout);

        Context markerContext = getApplicationContext();
        MarkerSelectListener mMarkerSelectFuncListener = mXmdfUiBase.getOnMarkerSelectFuncListener();
        View markerSheet;
        LayoutInflater markerInflater = LayoutInflater.from(markerContext);
        if (((DeviceSizeChecker) KoinJavaComponent.get(DeviceSizeChecker.class)).isTablet()) {
            markerSheet = markerInflater.inflate(R.layout.sheet_marker_tablet, null);
        } else {
            markerSheet = markerInflater.inflate(R.layout.sheet_marker_smart, null);
        }
        ViewGroup.LayoutParams markerSheetParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markerSheet.setLayoutParams(markerSheetParams);
        Button markerLineBtn = (Button) markerSheet.findViewById(R.id.markerLineButton);
        markerLineBtn.setOnClickListener(new MarkerMenuClickListener(mMarkerSelectFuncListener, markerSheet, 0));

        Button markerPenButton = (Button) markerSheet.findViewById(R.id.markerPenButton);
        markerPenButton.setOnClickListener(new MarkerMenuClickListener(mMarkerSelectFuncListener, markerSheet, 1));

        Button markerNoteButton = (Button) markerSheet.findViewById(R.id.markerNoteButton);
        markerNoteButton.setOnClickListener(new MarkerMenuClickListener(mMarkerSelectFuncListener, markerSheet, 2));

        Button markerCancelButton = (Button) markerSheet.findViewById(R.id.markerEraseButton);
        markerCancelButton.setOnClickListener(new MarkerMenuClickListener(mMarkerSelectFuncListener, markerSheet, 3));

        mMarkerSelectedContextMenu = markerSheet;
        mMarkerSelectedContextMenu.setVisibility(View.INVISIBLE);
        RelativeLayout markerRelativeLayout = new RelativeLayout(getApplicationContext());
        markerRelativeLayout.addView(mMarkerSelectedContextMenu);
        mScrollLayout.addView(markerRelativeLayout);

        // Selection markers start in vertical orientation, with listeners that ignore touches.
        setSelectVisibility(new SelectStartMarkerListener() {
            @Override
            public void OnSelectStartMarkerTouch(MotionEvent event) {
            }
        }, new SelectEndMarkerListener() {
            @Override
            public void OnSelectEndMarkerTouch(MotionEvent event) {
            }
        }, Orientation.VERTICAL);

        // Content View を作成したものに設定
        setContentView(mBaseLayout);

        // Inset changes on the base layout rerun the padding and sizing through
        // postScrollLayoutInsets.
        ViewCompat.setOnApplyWindowInsetsListener(mBaseLayout, this::postScrollLayoutInsets);
        mXmdfUiBase.setSyncDisplayMagnify(true);
        mXmdfUiBase.setDefaultScreenSize(contentsFilePath);
    }

    /**
     * Added over the content view, centred and full size, then hidden until the UI base shows it;
     * setTextScalableView and setZoomView work the same way.
     */
    private void setScalableView(ScalableView scalableView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addContentView(scalableView, params);
        scalableView.setVisibility(View.GONE);
    }

    private void setTextScalableView(TextScalableView textScalableView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addContentView(textScalableView, params);
        textScalableView.setVisibility(View.GONE);
    }

    private void setZoomView(TextPanelView zoomView) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addContentView(zoomView, params);
        zoomView.setVisibility(View.GONE);
    }

    /**
     * Skips when the static UI base belongs to another activity. Destroys the book when finishing
     * or when book keeping is off, recording the rate and bookmark first; otherwise it only pauses
     * the book so it can resume.
     */
    private void releaseBook() {
        // Activityがバックグラウンドに遷移または終了する際に呼ばれる。
        if (mXmdfUiBase != mOwnXmdfUiBase) {
            return;
        }
        try {
            if (isFinishing() || !mIsEnableBookViewOnPause) {
                mCloseRute = getCurrentRate();
                mCloseBookMark = mXmdfUiBase.destroyAll();
            } else {
                mXmdfUiBase.pauseBookView();
            }
        } catch (Exception mX) {
            onXmdfException(mX);
        }
    }

    /**
     * Hook for core state changes from mOnXmdfCoreStateListener; empty here.
     */
    public void onXmdfCoreStateChange(byte state, boolean isEmphasizedTextOpen) {
    }

    /**
     * Package-level static entry points that apply insets to a given view of the given activity,
     * doing the same work as the posted callbacks.
     */
    static void runViewAction(AbstractXmdfActivity activity, View view) {
        activity.applyBaseLayoutInsets(view);
    }

    static void runAlternateViewAction(AbstractXmdfActivity activity, View view) {
        activity.applyScrollLayoutInsets(view);
    }
}
