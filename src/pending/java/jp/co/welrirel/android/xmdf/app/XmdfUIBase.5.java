package jp.co.welrirel.android.xmdf.app;

import S6.CommonEnvironmentViewer;
import S6.PreferenceManager;
import S6.PreferenceType;
import S6.ReaderDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import app.display.ColorTheme;
import app.display.ColorThemeState;
import app.display.ErrorLogger;
import app.display.FontLayoutCalculator;
import app.display.FontLayoutInfo;
import app.display.MarkerUpdateNotifier;

import app.model.ColorTone;
import app.prefs.FontSkipPreferences;

import c7.BookmarkException;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.commonmenu.viewer.Side;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.BookConfig;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.FlowDefaultAttribute;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.MarkInfo;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfFontInfo;
import jp.co.welrirel.android.xmdf.depend.XmdfPageDrawInfos;
import jp.co.welrirel.android.xmdfBook.PointerInfo;
import jp.co.welrirel.android.xmdfBook.ViewerActivity;

/**
 * 描画処理親クラス(XMDF (コミック)対応コード)
 * 
 */
public class XmdfUIBase  {
    private int mBaseLine;
    private String mBeforeMemo;
    private BookConfig mBookConfig;
    private int mCharSelState;
    private FontLayoutInfo mFontLayoutInfo;
    private DialogUtil.OnMarkerMemoCancelFuncListener mMarkerMemoCancelFuncListener;
    private DialogUtil.OnMarkerMemoFuncListener mMarkerMemoFuncListener;
    private int mMemoMarkerColor;
    private String mMemoTemp;
    private int mNoneMemoMarkerColor;
    private TextPanelView mPartialZoomView;
    private BookData mRestoreBookData;
    private Context mContext = null;
    private BookView mBookView = null;
    private int mBaseWidth = 0;
    private int mBaseHeight = 0;
    private XmdfDraw mXmdfSurfaceView = null;
    private ScrollLayout mScrollLayout = null;
    private Dialog mMarkerMemoDialog = null;
    private Dialog mMarkerMultipleMemoDialog = null;
    private int mKeyCode;
    private boolean mIsEnableFling;
    private float mDistanceX;
    private float mDistanceY;
    private boolean mIsRequestCurrentPageRefresh;
    private Handler mCurrentPageStateHandler;
    private Runnable mCurrentPageStateRunnable;
    private OnShowThumbListener mOnShowThumbListener;
    private AlertDialog mMarkerMemoDeleteConfirmDialog;
    private boolean mIsLineScroll;
    private int mBinding;
    private MarkInfo mMarkInfo;
    private boolean mIsThumbStartIconEnable;

    /**
     * OnShowThumbListener.
     */
    public interface OnShowThumbListener {
        /**
         * Listener.
         * @param textPointerInfo textPointerInfo
         * @param isOutside 最大最小チェックのフラグ
         * @param isRelease isRelease
         */
        void showListener(final PointerInfo textPointerInfo,
                final boolean isOutside, final boolean isRelease);

        /**
         * hide Listener.
         */
        void hideListener();
    }

    private void showMarkerMemoEditDialogFromMarker(String aMemo) {
        mMarkerMemoFuncListener = new DialogUtil.OnMarkerMemoFuncListener() {
            @Override
            public void onMarkerMemoRegister(String aBeforeMarkerMemo, String aMarkerMemo) {
                // The edit dialog is dismissed before the memo is checked, so it closes even when
                // the new value is rejected and nothing is saved.
                XmdfUIBase.getMarkerMemoDialog(XmdfUIBase.this).dismiss();
                // An existing memo was cleared: ask before deleting it
                if (XmdfUIBase.getBeforeMemo(XmdfUIBase.this).length() > 0 && (aMarkerMemo == null || aMarkerMemo.length() <= 0)) {
                    // Deleting writes the memo as it was entered (null or empty) to the database,
                    // then switches the marker to the no-memo color, keeping the marker itself.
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
                                markerDatabase.updateMarkerMemo(startOffset1, titleID2, volNo2, endOffset1, memo);
                                String titleID3 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getTitleID();
                                String volNo3 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getVolNo();
                                // If the marker row is gone after the update, it is registered
                                // again with the new memo so the marker does not vanish from the
                                // book.
                                if (ReaderDatabase.findMarker(XmdfUIBase.getMarkInfo(XmdfUIBase.this).getStartOffset(),
                                        XmdfUIBase.getMarkInfo(XmdfUIBase.this).getEndOffset(), titleID3, volNo3) == null) {
                                    XmdfUIBase.reregistMarkerFor(XmdfUIBase.this, aMarkerMemo);
                                }
                                XmdfUIBase base = XmdfUIBase.this;
                                XmdfUIBase.changeMarkerColorFor(base, XmdfUIBase.getNoneMemoMarkerColor(base));
                                MarkerUpdateNotifier.notifyUpdated(XmdfUIBase.getContext2(XmdfUIBase.this));
                                return;
                            } catch (BookmarkException e) {
                                e.getMessage();
                                ErrorLogger.logError();
                                return;
                            }
                        }
                    };
                    DialogUtil.OnMarkerMemoDeleteCancelFuncListener deleteCancelListener = new DialogUtil.OnMarkerMemoDeleteCancelFuncListener() {
                        @Override
                        public void onMarkerMemoDeleteCanceler() {
                            XmdfUIBase base = XmdfUIBase.this;
                            // Cancelling the delete confirmation is treated as an edited cancel,
                            // passing true, whatever the edit dialog reported.
                            XmdfUIBase.execMarkerMemoDialogCancelFor(aMarkerMemo, base, true);
                        }
                    };
                    XmdfUIBase base = XmdfUIBase.this;
                    XmdfUIBase.setMarkerMemoDeleteConfirmDialog(base, DialogUtil.showMemoDeleteConfirmDialog(
                            XmdfUIBase.getContext2(base), aMemo, deleteListener, deleteCancelListener));
                    XmdfUIBase.getMarkerMemoDeleteConfirmDialog(XmdfUIBase.this).show();
                    return;
                }
                // Invalid memo values leave the dialog closed with nothing saved and the mark info
                // still set.
                if (XmdfUIBase.isCorrectMemoValueFor(XmdfUIBase.this, aMarkerMemo)) {
                    try {
                        ReaderDatabase markerDatabase = ReaderDatabase.getInstance();
                        String titleID = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getTitleID();
                        String volNo = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getVolNo();
                        long startOffset = XmdfUIBase.getMarkInfo(XmdfUIBase.this).getStartOffset();
                        long endOffset = XmdfUIBase.getMarkInfo(XmdfUIBase.this).getEndOffset();
                        markerDatabase.updateMarkerMemo(startOffset, titleID, volNo, endOffset, aMarkerMemo);
                        String titleID1 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getTitleID();
                        String volNo1 = XmdfUIBase.getTitleInfo(XmdfUIBase.this).getVolNo();
                        if (ReaderDatabase.findMarker(XmdfUIBase.getMarkInfo(XmdfUIBase.this).getStartOffset(),
                                XmdfUIBase.getMarkInfo(XmdfUIBase.this).getEndOffset(), titleID1, volNo1) == null) {
                            XmdfUIBase.reregistMarkerFor(XmdfUIBase.this, aMarkerMemo);
                        }
                        // A null or empty memo gives the no-memo color, and any other memo gives
                        // the memo color.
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
                        // Mark info is cleared only after a successful save, because the steps
                        // above still read its offsets.
                        XmdfUIBase.setMarkInfo(XmdfUIBase.this, null);
                        return;
                    } catch (BookmarkException e) {
                        e.getMessage();
                        ErrorLogger.logError();
                        return;
                    }
                }
            }
        };
        mMarkerMemoCancelFuncListener = new DialogUtil.OnMarkerMemoCancelFuncListener() {
            @Override
            public void onMarkerMemoCanceler(boolean aIsEdited, String aMarkerMemo) {
                // The cancel listener is replaced on every cancel, so later dialog cancels act on
                // the latest memo text and edited flag.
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
        // Stores a fresh copy of the memo as the "before" value, so the register callback can tell
        // when an existing non-empty memo is being cleared and ask for confirmation first.
        showMarkerMemoDialog(mBeforeMemo = new String(aMemo), false);
    }

    private void showMarkerMemoEditDialogFromText(MarkerModel aRegisterMarker, ArrayList<MarkerModel> aDeleteList) {
        mMarkerMemoFuncListener = new DialogUtil.OnMarkerMemoFuncListener() {
            @Override
            public void onMarkerMemoRegister(String aBeforeMarkerMemo, String aMarkerMemo) {
                XmdfUIBase.getMarkerMemoDialog(XmdfUIBase.this).dismiss();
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
        // A new marker always starts with an empty "before" memo, so the delete confirmation
        // branch used for existing markers never applies here.
        showMarkerMemoDialog(mBeforeMemo = new String(""), false);
    }

    private void showMultipleMemoDialog(DialogUtil.OnOldMarkerMemoDeleteListener deleteListener,
            DialogUtil.OnOldMarkerMemoDeleteCancelListener deleteCancelListener, MarkerModel model, ArrayList<MarkerModel> list) {
        // Any pending temporary memo is discarded before the old-marker delete confirmation is
        // shown.
        mMemoTemp = null;
        (mMarkerMultipleMemoDialog = DialogUtil.createOldMarkerMemoDeleteComfirmDialog(mContext, deleteListener,
                deleteCancelListener, model, list)).show();
    }

    private void startScroll(MotionEvent event) {
        // Touches with negative coordinates are ignored.
        if (!(event.getY() < 0.0F) && !(event.getX() < 0.0F)) {
            Point point = new Point((int) event.getX(), (int) event.getY());
            // The pointer follows the finger only on comic pages, in book view status 6, or on big
            // images. The zoom panel tracks the finger only when the page is not a comic page.
            if (isShowingComicPage() || getBookViewStatus() == 6 || isBigImage()) {
                if (!isShowingComicPage()) {
                    mPartialZoomView.updateZoomPosition(event.getX(), event.getY());
                }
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

    private void textLineScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // The drag direction is picked by text direction: for vertical text the X delta chooses
        // the page-end flag, and for horizontal text the Y delta chooses it with the sense
        // reversed.
        if (!isBigImage() && (getFontInfo().getDirection()
                ? downEvent.getX() - moveEvent.getX() < 0.0F ? mScrollLayout.Book100Page : mScrollLayout.BookZeroPage
                : downEvent.getY() - moveEvent.getY() < 0.0F ? mScrollLayout.BookZeroPage : mScrollLayout.Book100Page)) {
            mScrollLayout.setHorizontal(getFontInfo().getDirection());
            // Line scrolling starts only after a long press
            if (SystemClock.uptimeMillis() - downEvent.getDownTime() >= 300L) {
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
     * Whichever axis dominates keeps accumulating and the other is reset to 0. Y wins only when
     * |dx| * ratio < |dy|. For example, with ratio 2, dx=10 and dy=25, 20 < 25, so Y accumulates.
     */
    private void updateDistance(float mDistanceX, float mDistanceY, int ratio) {
        if (Math.abs(mDistanceX) * ratio < Math.abs(mDistanceY)) {
            this.mDistanceX = 0.0F;
            // checkAddDistance decides whether the new delta is added to the running total or
            // starts the total over.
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

    private void updateMarker(String memo) {
        OnShowThumbListener mOnShowThumbListener = this.mOnShowThumbListener;
        if (mOnShowThumbListener != null) {
            mOnShowThumbListener.hideListener();
        }
        // The color is changed only when the mark has text. The thumb is hidden either way.
        if (mMarkInfo.getMarkString() == null) {
            return;
        }
        // Only the exact empty string gets the no-memo color. A null memo gets the memo color.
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
        // A magnify rate of 0 is treated as 100.
        RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams(contentsPath, magnifyRate == 0L ? 100L : magnifyRate);
        // Layout is skipped when the size is unchanged, which avoids needless invalidate and
        // relayout passes.
        if (mScrollLayout.getLayoutParams().width == scrollViewLayoutParams.width
                && mScrollLayout.getLayoutParams().height == scrollViewLayoutParams.height) {
            return;
        }
        mScrollLayout.setLayoutParams(scrollViewLayoutParams);
        mScrollLayout.invalidate();
        mScrollLayout.requestLayout();
    }

    private void updateVerticalDistance(float mDistanceX, float mDistanceY, int ratio) {
        // Unlike updateDistance, the ratio scales Y here and ties go to Y. For example, with ratio
        // 2, dx=10 and dy=5, 10 <= 10, so Y accumulates.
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

    /**
     * Each 32 units of accumulated X distance trigger one key press, and that amount is
     * subtracted, so the remainder carries over. For example, X=70 leads to a right press and
     * leaves 38. Fling is disabled once a line scroll fires.
     */
    private void verticalTextLineScroll() {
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
        // The memo, the edited flag and a fixed resource id are passed on to the canceler.
        base.execMarkerMemoCanceler(isEdited, 2131820789, memo);
    }

    public static String getMemoTemp(XmdfUIBase base) {
        return base.mMemoTemp;
    }

    public static void getSearchEditTextFor(XmdfUIBase base, Context context, String text, int index) {
        base.getSearchEditText(context, text, index);
    }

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
        // The refresh is posted when one was requested or the content is a comic. The request flag
        // is cleared in both cases.
        if (mIsRequestCurrentPageRefresh || isComic()) {
            mCurrentPageStateHandler.post(mCurrentPageStateRunnable);
        }
        mIsRequestCurrentPageRefresh = false;
    }

    public void bookOpen(String contentsPath, String password, BookMark mark, int openType, int initialDirection) {
        // Opening is a no-op until a book view exists. The earlier restore data is kept in that
        // case.
        if (mBookView == null) {
            return;
        }
        mRestoreBookData = null;
        FontInfo info = DaoFactory.getInstance(mContext).getBookConfig().read();
        RelativeLayout.LayoutParams scrollViewLayoutParams = getScrollViewLayoutParams(contentsPath, info.getMagnifyRate());
        Configuration configuration = ((Activity) mContext).getResources().getConfiguration();
        int width = scrollViewLayoutParams.width;
        int height = scrollViewLayoutParams.height;
        // Font layout is computed from the configured size, margin and scroll-view width.
        // Orientation 1 is portrait.
        FontLayoutCalculator.calculate(((ViewerActivity) mContext).getConfigFontSize(),
                ((ViewerActivity) mContext).getConfigMargin(), width, configuration.orientation == 1);
        info.setCharSizeIndex((byte) (mFontLayoutInfo = FontLayoutCalculator.result).charSizeIndex);
        info.setLtxCharPitchDataInfo(getCharPitchList(info.getCharPitch()));
        info.setLtxLinePitchDataInfo(getLinePitchList(info.getLinePitch()));
        // A direction of -1 means no initial direction was given. Margins and columns are then
        // left to the pass after open.
        if (initialDirection != -1) {
            info.setLtxMarginDataInfo(getMarginList(initialDirection == 0));
            setColumn(initialDirection == 0, info);
        }
        FontSkipPreferences.load();
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        PreferenceType preferenceType = PreferenceType.DL_FONT_SKIP_PREFERENCE;
        String fontFamily = "";
        String fontName = preferenceManager.getString("SETTING_FONTNAME", "", preferenceType);
        // An empty saved font name falls back to the viewer's font name. Names other than Mincho
        // or Gothic leave the family empty.
        if (fontName.equals("")) {
            fontName = ((ViewerActivity) CommonEnvironmentViewer.viewerActivity).getFontName();
        }
        if (fontName.equals(XmdfFontInfo.FONT_NAME_MINCHO)) {
            fontFamily = "serif";
        } else if (fontName.equals(XmdfFontInfo.FONT_NAME_GOTHIC)) {
            fontFamily = "sans-serif";
        }
        info.setFontName(fontFamily);
        mBaseWidth = width;
        mBaseHeight = height;
        // Markers and the current bookmark are loaded, and markers are prepared for the core,
        // before open, since open draws into the forward canvas.
        getMarkerList();
        getCurrentBookMark();
        prepareRegistMarkerToCore();
        XmdfPageDrawInfos.clear();
        Canvas forwardCanvas = mXmdfSurfaceView.getForwardCanvas(width, height, true);
        ColorTheme theme = ColorTheme.ORIGINAL;
        ColorTheme openTheme;
        // Comic-only books are always drawn with the original colors
        if (!isComicOnly()) {
            ColorTone configColorTheme = ((ViewerActivity) mContext).getConfigColorTheme();
            switch (configColorTheme) {
                case REVERSE:
                    openTheme = ColorTheme.REVERSE;
                    break;
                case SEPIA:
                    openTheme = ColorTheme.SEPIA;
                    break;
                default:
                    openTheme = theme;
                    break;
            }
        } else {
            openTheme = theme;
        }
        ColorThemeState.currentTheme = openTheme;
        mBookView.open(contentsPath, password, mark, info, forwardCanvas,
                new Rect(0, 0, forwardCanvas.getWidth(), forwardCanvas.getHeight()), openType, Math.round(getDpi(mContext)));
        // The theme is worked out again after open from the same config and stored again. For
        // comic-only books it stays ORIGINAL.
        if (!isComicOnly()) {
            ColorTone configColorTheme = ((ViewerActivity) mContext).getConfigColorTheme();
            switch (configColorTheme) {
                case REVERSE:
                    theme = ColorTheme.REVERSE;
                    break;
                case SEPIA:
                    theme = ColorTheme.SEPIA;
                    break;
                default:
                    break;
            }
        }
        ColorThemeState.currentTheme = theme;
        FlowDefaultAttribute flowDefaultAttribute = mBookView.getFlowDefaultAttribute();
        mBinding = flowDefaultAttribute.getBinding();
        mBaseLine = flowDefaultAttribute.getBaseline();
        mBookConfig = mBookView.getBookConfig();
        // Margins and columns are recomputed from the direction reported after open, overriding
        // the values set before open.
        int verticalDirection = isVerticalDirection(info.getDirection()) ? 1 : 0;
        info.setLtxMarginDataInfo(getMarginList(verticalDirection != 0));
        setColumn(verticalDirection != 0, info);
        info.setBackgroundColor(-1);
        mBookView.setFontInfo(info);
        (mRestoreBookData = new BookData()).setBookMark(mark);
        mRestoreBookData.setContentsPath(contentsPath);
        mRestoreBookData.setPassword(password);
        mRestoreBookData.setOpenType(openType);
        mRestoreBookData.setDirection(verticalDirection ^ 1);
        mScrollLayout.initBookEffect(true);
        setMarkColor(6412031);
        // The zoom panel is sized from the scroll layout and uses the final font direction and
        // background.
        mPartialZoomView.initialize(Side.LEFT, mScrollLayout.getWidth(),
                mScrollLayout.getHeight(), getFontInfo().getDirection(),
                TextPanelView.convertBackgroundColor(getFontInfo().getBackgroundColor()), isEpubAef());
        setZoomTextBackGroundColor();
        pageMoved(getFontInfo().getDirection());
        postRegistMarkerToCore(true);
    }
}
