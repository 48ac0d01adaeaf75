package jp.co.welrirel.android.xmdf.app;
import app.storage.ReaderDatabase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowMetrics;
import app.display.PageLayout;
import app.display.Logger2;
import app.afterreading.ViewerBook;
import app.websearch.WebSearchCallback;
import app.jallavo.SizeChangeListener;
import errors.BookmarkException;
import toast.ToastManager;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.commonmenu.viewer.CharSelectListener;
import jp.telbevo.reader.commonmenu.viewer.MarkerSelectListener;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.BookConfig;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.KeyController;
import jp.co.welrirel.android.xmdf.LtxFontSizeDataInfo;
import jp.co.welrirel.android.xmdf.LtxFontSizeInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchDataInfo;
import jp.co.welrirel.android.xmdf.LtxLinePitchSizeInfo;
import jp.co.welrirel.android.xmdf.LtxMarginDataInfo;
import jp.co.welrirel.android.xmdf.LtxMarginSizeInfo;
import jp.co.welrirel.android.xmdf.MarkInfo;
import jp.co.welrirel.android.xmdf.PageController;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.SimpleBookInfo;
import jp.co.welrirel.android.xmdf.XmdfViewer;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.MediaListenerImpl;
import jp.co.welrirel.android.xmdf.depend.VibrationListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfTimer;

/** XMDF形式での書籍の閲覧を行う機能をラップしたクラス
 */
public class XmdfUIBase {


    /** バックライト制御リスナーを取得するためのインタフェース **/
    public interface OnRequestBackLightListener {
        public BackLightListenerImpl getBackLightListener();
    }

    private int mBaseLine;

    private Context mContext = null;


    private BookView mBookView = null;

    private Handler mHandler = new Handler();

    private XmdfImageDecoder mXmdfImageDecoder = null;
    private XmdfTimer mXmdfTimer = null;
    private VibrationListenerImpl mVibrator = null;
    private MediaListenerImpl mMediaListenerImp = null;
    private XmdfDraw mXmdfSurfaceView	= null;
    private ScrollLayout mScrollLayout = null;

    private Dialog mInputDialog = null;
    private Dialog mNotSearchResultDialog = null;


    private OnRequestResourceListener mOnRequestResourceListener = null;
    private OnXmdfExceptionListener mOnXmdfExceptionListener;
    private OnRequestBackLightListener mBackLightListener = null;


    private BookConfig mBookConfig;

    private int mKeyCode;
    private boolean mIsKeyRepeat;

    //フォント機能有効フラグ true:フォントサイズが変更可能
    private boolean mIsEnableFontSizeChange;
    private TextScalableView mTextScalableView;

    private ScalableView mWorkObject;


    private ViewerBook mViewerContents;

    private ArrayList<MarkerModel> mMarkerList;


    private BookMark[] mCurrentPageBookmark ;

    private OnShowContextMenuListener mOnShowCharaSelectedContextMenuListener;

    private OnShowContextMenuListener mOnShowMarkerSelectedContextMenuListener;


    private int mBinding;

    private boolean mIsEpubAef ;


    private CharSelectListener mCharSelectChangedListener;
    private WebSearchCallback mWebSearchListener;
    private TextPanelView mPartialZoomView;
    private PageLayout mFontLayoutInfo;
    private MarkerSelectListener mMarkerSelectChangedListener;
    private SizeChangeListener mOnScrollLayoutSizeChangedListener;
    private int mCharSelState;
    private int mOldCharSelState;


    private ScrollLayout.UiStatusListener mUiStatusListener;

    private View.OnTouchListener mOnTouchListener;

    private GestureDetector.SimpleOnGestureListener mXmdfUiBaseGestureDetector;



    final private Runnable mKeyRunnable;


    private ScrollLayout.OnFlingListener mOnFlingListener;


    private KeyControlListener mKeyControlListener;
    /**
     * 続きを読むボタンの表示
     */
    private boolean isNeedAfterReadingGuidance = false;

    public Context getContext() {
        return mContext;
    }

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
            // Spread layout is only considered in landscape; configuration orientation value 2 is
            // landscape, so portrait always returns false before binding or base line are
            // consulted.
            return false;
        }
        // Precedence is EPUB/AEF binding first, then a book config that declares direction, then
        // mBaseLine, and finally the page side. Reordering these checks changes the result for
        // books that match more than one rule.
        if (isEpubAef()) {
            if (mBinding == 2) {
                return true;
            }
            if (mBinding == 1) {
                return false;
            }
            return !isLeftPage;
        }
        // When the book config declares a direction, the page side alone decides, so mBaseLine is
        // ignored. A null mBookConfig falls through to the mBaseLine checks here.
        if (mBookConfig != null && mBookConfig.isDirectionAvailable()) {
            return !isLeftPage;
        }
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
        // Reached for EPUB/AEF books whose binding is neither 1 nor 2, for books whose config
        // declares a direction, and for base lines outside 1 to 4.
        return isLeftPage;
    }


    public boolean isEpubAef() {
        return mIsEpubAef;
    }


    public void initializeApp() {
        mScrollLayout.setScrollable(false);
        mScrollLayout.setOnTouchListener(mOnTouchListener);
        mScrollLayout.setOnFlingListener(mOnFlingListener);
        mScrollLayout.setXmdfExceptionListener(mOnXmdfExceptionListener);
        mScrollLayout.setOnSizeChangedListener(mOnScrollLayoutSizeChangedListener);
        mScrollLayout.setUiStatusListener(mUiStatusListener);
        mScrollLayout.setOnGestureListener(mXmdfUiBaseGestureDetector);
    }


    public void initializeXmdfCore(){
        // A new BookView is created on every call, while the drawer, decoder, timer, media
        // listener and vibrator are created only once. Later calls therefore attach the existing
        // helpers to the new view, and the helpers keep the BookView they were first built with.
        mBookView = new BookView();
        mScrollLayout.BookViewAdd(mBookView);
        if (mXmdfSurfaceView == null) {
            // XmdfDraw is built with the first BookView and mScrollLayout. It is registered below
            // both as the draw class and as the image update listener, so both roles share one
            // instance.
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
        if (mMediaListenerImp == null) {
            mMediaListenerImp = new MediaListenerImpl(mContext);
            // mOnRequestResourceListener must be set before the first call, because it is
            // dereferenced without a check when the media listener is first built.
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
        // The back light listener is optional; without it the BookView gets no back light request
        // listener.
        if (mBackLightListener != null) {
            mBookView.setBackLightRequestListener(mBackLightListener.getBackLightListener());
        }
        // This is the last step, after every listener is attached, and it passes the app's private
        // files directory path.
        mBookView.setActiveObject(mContext.getFilesDir().getPath());
    }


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


    public boolean isEnablePageJump() {
        // 本文/見出し(文字)表示時の場合
        if (isShowingBook() && isDisplayFlowBodyOrWord()) {
            BookConfig config = getBookConfig();
            // In body or word display, jumping is allowed only if the book allows moving to its
            // start or its end. Comic display always allows it, and any other state refuses.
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


    public Bitmap getImage(Point start) {
        Bitmap image = null;

        try {
            PointerController p = mBookView.getPoinerController();
            // When pressPointer returns false, image stays null and null is returned without
            // error.
            if (p.pressPointer(start)) {
                // Bit value 4 of the focused event kind must be set for an image to be fetched at
                // the touch point.
                if ((mBookView.getFocusedEventKind() & 4) != 0) {
                    image = mBookView.getImage(start.x, start.y);
                } else {
                    return null;
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while fetching the image is reported to the user with a 4
            // second toast instead of going through the exception listener.
            ToastManager.getInstance().show(mContext.getString(2131820656), false, 4000);
            return null;
        } catch (Exception ex) {
            onXmdfException(ex,mOnXmdfExceptionListener);
            image = null;
        }

        return image;
    }

    public boolean isShowingBook() {
        return getBookViewStatus() == 1;
    }

    public boolean isShowingComicKoma() {
        return (isDisplayFlowComic()
                && isShowingBook());
    }


    public boolean isShowingComicPage() {
        return (getBookViewStatus() == 13);
    }




    public int getOldCharSelState() {
        return mOldCharSelState;
    }


    public boolean isBigImage() {
        int contents = getActiveContentsInfo();
        // The check is true only when bit 0x80 (128) of the active contents info is set.
        return ((contents & 0x80) == 128);
    }

    public boolean isOpenBook() {
        return getBookViewStatus() != 0;
    }




    // コミックのみの時
    public boolean isComicOnly() {
        int contents = getActiveContentsInfo();
        // The check is true when bit 8 of the active contents info is set; other bits may also be
        // set.
        return ((contents & 8) == 8);
    }



    /**
     * 現在ページのしおりを取得する
     *
     * @return ページしおりの配列
     */
    public Object[] getPageBookMark() {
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
        Object[] Temp = getPageBookMark();
        if (Temp == null) {
            mCurrentPageBookmark = null;
        } else {
            // The cast assumes the core returns a BookMark array; any other array type throws
            // ClassCastException.
            mCurrentPageBookmark = (BookMark[])Temp;
        }
    }

    /**
     * 表示中の書籍のマーカー一覧を読み込む
     * サンプルの場合は読み込まない
     */
    public void getMarkerList() {
        // mContext must be a ViewerBaseActivity, otherwise the cast throws. For sample contents
        // the marker list is cleared and not read.
        if (((ViewerBaseActivity) mContext).getSampleContents()) {
            mMarkerList = null;
            return;
        }
        try {
            if (mViewerContents != null) {
                ReaderDatabase database = ReaderDatabase.getInstance();
                String titleID = mViewerContents.getTitleID();
                String volNo = mViewerContents.getVolNo();
                // The markers are keyed by title ID and volume number. If a BookmarkException
                // occurs, mMarkerList keeps its previous value.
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

    public SimpleBookInfo getSimpleBookInfo(String path) {
        // ZBK files are not queried through the core and yield null, as does calling before a
        // BookView exists.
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
        return mTextScalableView.onTouchFromOtherView(v, event, motionEvent);
    }

    public boolean isComic() {
        return mScrollLayout.isComic();
    }


    public void hideZoomView() {
        // The zoom view is hidden only in char select states 0 and 2; in other states it stays
        // visible.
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

    public boolean isCharacterSelect() {
        boolean ret = false;

        // Character select mode is reported while the zoom view is visible or while either
        // long-press context menu is shown. None of these three members is null-checked.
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
        Point point = new Point();
        // A null context yields a Point of (0, 0).
        if(context == null)
            return point;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Build.VERSION_CODES.R is API 30. Display.getSize is used up to and including R, and
        // WindowMetrics bounds from then on. Window bounds may include areas such as system bars
        // that Display.getSize leaves out.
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


    public LtxMarginDataInfo getMarginList(final boolean isLeftPage) {
        int leftmin;
        int leftmax;
        int rightmin;
        int rightmax;

        if (isLeftPage) {
            // For a left page, the vertical left max is reduced by the layout width while the
            // right range is used as is. For a right page, the right min is reduced instead. For
            // example, with a right min of 40 and a width of 16, the right page range starts at
            // 24.
            leftmin = mFontLayoutInfo.bounds.verticalLeftMin;
            leftmax = mFontLayoutInfo.bounds.verticalLeftMax
                    - mFontLayoutInfo.width;
            rightmin = mFontLayoutInfo.bounds.rightMin;
            rightmax = mFontLayoutInfo.bounds.rightMax;
        } else {
            leftmin = mFontLayoutInfo.bounds.horizontalLeftMin;
            leftmax = mFontLayoutInfo.bounds.horizontalLeftMax;
            rightmin = mFontLayoutInfo.bounds.rightMin
                    - mFontLayoutInfo.width;
            rightmax = mFontLayoutInfo.bounds.rightMax;
        }

        // The core receives a one-entry table, so there is a single margin setting.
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
    public LtxLinePitchDataInfo getLinePitchList(final int marginLeft) {
        LtxLinePitchSizeInfo[] tmpSizeInfo
                = new LtxLinePitchSizeInfo[1];
        // A single line pitch entry equal to the layout width with a second value of 0. marginLeft
        // is not used here.
        tmpSizeInfo[0] = new LtxLinePitchSizeInfo(
                mFontLayoutInfo.width, 0);
        LtxLinePitchDataInfo mTempLinePitchDataInfo
                = new LtxLinePitchDataInfo(tmpSizeInfo);

        return mTempLinePitchDataInfo;
    }
    // 全段階に同じフォントサイズを設定する
    public LtxFontSizeDataInfo getFontSizeList(final int marginLeft) {
        // All five size steps share one instance built from marginLeft, and the same array is
        // passed for both size tables, so any step the core picks gives the same size.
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

    public boolean isFontSizeChangable() {
        boolean isChangable = false;
        if (mBookView == null) {
            return false;
        }
        // Font size is changeable only when the feature flag is on, a book is showing, and the
        // status is not 2. The book config then gives the final answer.
        if (mIsEnableFontSizeChange && isShowingBook() &&
                getBookViewStatus() != 2) {
            isChangable = getBookConfig().fontSizeAvailable;
        }
        return isChangable;
    }
    public int getMarkColor(){
        int color = 0;
        if(mBookView != null){
            color = mBookView.getMarkController().getMarkColor();
        }
        return color;
    }
    public boolean isSearchBody() {
        return getBookViewStatus() == 11;
    }

    /**
     * 範囲選択開始中かを取得するメソッド
     * @return 範囲選択開始中フラグ
     */
    public boolean isCharSelectingStart(){
        boolean result = false;
        if (mBookView!=null) {
            // Selection start and end are told apart by select status 1 or 2, and only while the
            // core status is 6.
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
        XmdfViewer tempBookV = getmBookView();
        if (tempBookV == null) {
            return;
        }
        if (markData == null) {
            return;
        }
        tempBookV.getMarkController().jumpUserMark(markData);
    }

    public void notifyStartDoubleTap(MotionEvent e)
    {
        mTextScalableView.notifyStartDoubleTap(e);

    }

    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        BookConfig config = null;

        try {

            if (mBookView == null) {
                return false;
            }

            // The animation is set to 6 before any key filtering, so it also happens for keys that
            // are later rejected.
            mXmdfSurfaceView.setAnimation((byte) 6);

            if(!isDispatchKeyEvent(event))
            {
                return false;

            }

            // This reads the raw core status directly, unlike getBookViewStatus used elsewhere.
            // Status 0 means no book is open.
            int status = mBookView.getStatus();

            // 本が開かれていなければ操作しない
            if (status == 0) {
                return false;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:

                    if (isShowingBook())
                    {
                        config = mBookView.getBookConfig();
                    }

                    // A null config means a book is not being shown in its normal state. In that
                    // case Back leaves the current mode: it cancels the marker in status 6,
                    // otherwise it sends clear. The status read before that action is then passed
                    // to checkCoreStateChange, and the view is resumed. When a book is showing,
                    // Back is left to the caller.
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

                    mKeyCode = keyCode;
                    this.mIsKeyRepeat = this.isKeyRepeat(event);

                    // Removing the pending callback before posting it means a burst of repeated
                    // keys queues at most one runnable. That runnable reads the latest mKeyCode
                    // and mIsKeyRepeat.
                    mHandler.removeCallbacks(mKeyRunnable);
                    mHandler.post(mKeyRunnable);

                    break;

                // BS: 履歴を戻る
                case KeyEvent.KEYCODE_DEL:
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
                    if (!isShowingBook() || !isDisplayFlowBodyOrWord()) {
                        break;
                    }
                    if (event.isShiftPressed()) {
                        // Shift+Space moves back a page and Space moves forward, only in body or
                        // word display.
                        getKeyController().pressPageUpKey(false,true);
                    } else {
                        getKeyController().pressPageDownKey(false,true);
                    }
                    return true;

                // メニューキー
                case KeyEvent.KEYCODE_MENU:
                    // Menu cancels marker selection and then falls through to return false, so the
                    // menu still opens normally.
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

    private int mActiveViewState;

    public boolean onPrepareOptionsMenu() {
        if (mBookView == null) {
            return false;
        }

        // The options menu is allowed only while the active status is 0 and mActiveViewState is
        // not 1.
        if (mBookView.getActiveStatus() != 0) {
            return false;
        }


        return mActiveViewState != 1;
    }
    public boolean getIsNeedAfterReadingGuidance() {
        return isNeedAfterReadingGuidance;
    }


}
