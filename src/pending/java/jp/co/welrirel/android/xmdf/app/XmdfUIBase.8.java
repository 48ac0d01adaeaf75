package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.RelativeLayout;
import app.display.DeviceUtil;
import app.display.Logger2;

import java.util.ArrayList;

import app.afterreading.ShelfCategory;
import app.afterreading.ViewerBook;
import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.db.T_BookMarkForViewer;
import jp.co.welrirel.android.xmdf.app.view.ImeEditText;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.BackLightListenerImpl;
import jp.co.welrirel.android.xmdf.depend.MediaListenerImpl;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdf.depend.XmdfImageDecoder;
import jp.co.welrirel.android.xmdf.depend.XmdfPageDrawInfos;

public class XmdfUIBase {
    /** コンテキスト */
    private Context mContext = null;
    /** ブックビュアー */
    private BookView mBookView = null;
    /** 基準横幅 */
    private int mBaseWidth = 0;
    /** 基準縦幅 */
    private int mBaseHeight = 0;
    /** 画像デコーダ */
    private XmdfImageDecoder mXmdfImageDecoder = null;
    /** 動画リスナー */
    private MediaListenerImpl mMediaListenerImp = null;
    /** 描画Surface */
    private XmdfDraw mXmdfSurfaceView = null;
    /** スクロールレイアウト表示 */
    private ScrollLayout mScrollLayout = null;
    /** 検索入力 */
    private ImeEditText mSearchEditText = null;
    /** リソースリスナー */
    private OnRequestResourceListener mOnRequestResourceListener = null;
    /** バックライトリスナー */
    private OnRequestBackLightListener mBackLightListener = null;
    /** ジェスチャーリスナー */
    private GestureDetector.OnGestureListener mOnGestrueListener = null;
    /** ダブルタップリスナー */
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener = null;

    private OnSaveJumpPageListener mOnSaveJumpPageListener;

    /** フォントサイズの変更可否 */
    private boolean mIsEnableFontSizeChange;

    /** 画像の拡大率の表示と連動可否 */
    private boolean mIsSyncDisplayMagnify;

    /** 文字選択状態 */
    private int mCharSelState;
    private int mOldCharSelState;
    private ScalableView mScalableView;
    private TextScalableView mTextScalableView;
    private ScalableView mWorkObject;
    private int mActiveViewState;
    private int mScaleViewRotation;
    private ViewerBook mViewerContents;
    /**メモ付きマーカーの色*/
    private int mMemoMarkerColor;
    /**メモなしマーカーの色*/
    private int mNoneMemoMarkerColor;

    /** 復元用コンテンツデータ */
    private BookData mRestoreBookData;

    /** 現在ページ状態の再更新要求フラグ */
    private boolean mIsRequestCurrentPageRefresh;
    /** 終端矢印View*/
    private View mEndArrow;

    /** マーカーハンドラ*/
    private Handler mMarkerHandler;
    /** マーカーList*/
    private ArrayList<MarkerModel> mMarkerList;
    /** 0:開始位置のしおり、1:終了位置のしおり*/
    private BookMark[] mCurrentPageBookmark;

    /** 同期マーカー完了フラグ*/
    private boolean mIsCompleteSyncMarker;

    /** EPub AEF判断 false:EPub true:EPub AEF*/
    private boolean mIsEpubAef;

    /** 読了後ガイダンス表示要否*/
    private boolean isNeedAfterReadingGuidance;
    public interface OnRequestBackLightListener{
        BackLightListenerImpl getBackLightListener();
    }

    public interface OnRequestResourceListener{
        /** 検索用ヒントメッセージリソースID */
        public int getSearhHintResource();
        /** 検索結果なし用リソースID */
        public int getNotSearchResultListener();
        /** テキストコピー用リソースID */
        public int getTextCopyResource();
        /** 動画再開用リソースID */
        public int getMovieRestartResource();
        /** 動画再開用アイコン */
        public int getMovieRestartIcon();
        /** 動画停止用リソースID */
        public int getMovieStopResource();
        /** 動画停止用アイコン */
        public int getMovieStopIcon();
        /** 例外発生時のダイアログメッセージ用リソースID */
        public int getExceptionDialogMessageResource();
        /** 例外発生時のダイアログボタン用リソースID */
        public int getExceptionDialogButtonResource();
    }
    public interface OnSaveJumpPageListener{
        public void saveStateListener(int pageNo, BookMark bookMark);
    }
    /**
     * A status snapshot is taken before the core call so checkCoreStateChange can react to any
     * change it caused.
     */
    public void openBookInfo() {
        if(mBookView != null && isShowingBook()) {
            int state = getBookViewStatus();
            Canvas canvas = mXmdfSurfaceView.getForwardCanvas(0, 0, false);
            mBookView.openBookInfo(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
            checkCoreStateChange(state);
        }
    }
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
     * The zoom background is updated before the character info is sent, for the new page's writing
     * direction.
     */
    public void pageMoved(boolean isVertical){

        notifyZoomTextBackGroundColor();

        // 現在ページの文字情報を転送する
        XmdfPageDrawInfos.transferCharacterInfo(isVertical);
    }
    public void pauseBookView() {
        if (mBookView != null) {
            if (!mBookView.pauseCheck()) {
                mBookView.pause();
                mMediaListenerImp.getMediaManager().pause();
            }
        }
    }

    /**
     * Runs on the marker handler so the bookmark read is ordered with marker registration posted
     * to the same handler.
     */
    public void postGetCurrentBookMark() {
        mMarkerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A status of 6 is treated as a marker selection in progress; the selection is
                // cancelled before the bookmark is read.
                if (getBookViewStatus() == 6) {
                    cancelMarker(false);
                }
                getCurrentBookMark();
            }
        });
    }

    public void postRefreshCurrentPageState() {
            mMarkerHandler.post(new Runnable() {

                @Override
                public void run() {
                    refreshCurrentPageState();
                }
            });
    }

    /**
     * Nothing is posted when the marker list is null or empty, so no redraw happens either, even
     * when aIsForceRedraw is true.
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
     * Same empty-list guard as postRegistMarkerToCore; mBookView is not null-checked here.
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
     * Requires mRestoreBookData and mXmdfSurfaceView to be set; after the redraw the layout size
     * from the magnify rate becomes the new base size that searchBodyEnd restores.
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
        mXmdfSurfaceView.reloadCanvasSizeBySize(layout.width, layout.height);
        mBookView.setWindowRect(new Rect(0, 0, layout.width, layout.height));
        this.mBaseWidth = layout.width;
        this.mBaseHeight = layout.height;
    }
    public void redrawScaleView() {
        if (mWorkObject != null) {
            mWorkObject.redrawBitmap();
        }
    }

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
        // A one-element array lets registMarker set the redraw flag as an output; it starts as
        // aIsForceRedraw, so a forced redraw happens even when nothing is registered.
        boolean[] isRegistMarker = new boolean[1];
        isRegistMarker[0] = aIsForceRedraw;
        // 必要があればマーカ描画を行う
        // 表示中ページにマーカが登録されていれば、表示中ページマーカ登録フラグをtrueにする
        if (mMarkerList != null && mMarkerList.size() > 0) {
            // Without the current page's bookmark range no marker can be matched, so only the
            // forced redraw is done and the list is kept intact.
            if (mCurrentPageBookmark == null) {
                Logger2.log();
                if(aIsForceRedraw && mBookView != null){
                    XmdfPageDrawInfos.clear();
                    // The same redraw sequence is used in several places: clear the draw infos,
                    // redraw the core, reset the zoom text background, then send the page's
                    // character info again.
                    mBookView.drawControl('\u00ff');
                    mBookView.redraw();
                    XmdfUIBase.this.setZoomTextBackGroundColor();
                    // ページ描画情報の更新
                    pageMoved(getFontInfo().getDirection());
                }
                return;
            }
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
                // A marker is considered only when its flow index equals both the start and end
                // bookmark's flow index, so a page spanning two flows registers no markers at all.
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
                    // A marker covering the whole page ends the scan; markers later in the list
                    // are left unregistered and stay in the list for a later pass.
                    break;
                }
            }
            // Registered markers are removed after the loop rather than inside it, since removing
            // from mMarkerList while iterating it would throw ConcurrentModificationException.
            for (MarkerModel markerModel : workList) {
                mMarkerList.remove(markerModel);
            }
        }
        if(mBookView != null && isRegistMarker[0]){
            XmdfPageDrawInfos.clear();
            mBookView.drawControl('\u00ff');
            mBookView.redraw();
            XmdfUIBase.this.setZoomTextBackGroundColor();
            // ページ描画情報の更新
            pageMoved(getFontInfo().getDirection());
        }
    }
    public void releaseMemory() {
        if (mXmdfImageDecoder != null) {
            mXmdfImageDecoder.releaseMemory();
        }
        if(mXmdfSurfaceView != null) {
            mXmdfSurfaceView.releaseMemory();
        }
    }
    /**
     * Negative coordinates are clamped to 0 in place, so the caller's Point is changed too.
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
    public void requestDrawNextPage(int requestId) {
        mScrollLayout.requestDrawNextPage(requestId);
    }
    public boolean restoreBookOpen(Bundle savedInstanceState) {
        mRestoreBookData = BookData.restore(savedInstanceState);
        return bookOpenFromRestoreData(mRestoreBookData);
    }
    /**
     * Active view state 1 restores and shows the view; state 2 shows it only when the screen
     * rotation matches the one saved, otherwise it just marks drawing complete.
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

    /**
     * Any saved state other than 0 or 1 selects the text scalable view.
     */
    public void restoreViewState(final Bundle instanceState) {
        if (instanceState != null) {
            // 状態の復旧
            mActiveViewState = instanceState.getInt("ActiveViewSaveKey");
            if (mActiveViewState == 0) {
                mWorkObject = null;
            }
            else if (mActiveViewState == 1) {
                mWorkObject = mScalableView;
            }
            else {
                mWorkObject = mTextScalableView;
            }
            mScaleViewRotation = instanceState.getInt("ScalableViewRotateSaveKey");
        }
    }
    /**
     * When the core was released it is rebuilt and the book reopened from the restore data; the
     * marker steps below run in either case.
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
    public boolean saveBookData(Bundle savedInstanceState) {
        if(mRestoreBookData != null){
            return BookData.save(savedInstanceState, mRestoreBookData);
        }
        return false;
    }
    /**
     * The start bookmark of the current page is stored, and only for shelf and free reading books.
     */
    public void saveCurrentPagetoDB() {

        //現在しおりページ取得
        getCurrentBookMark();

        // No bookmark means nothing to save; this returns without touching the database.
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

    public void saveViewState(final Bundle outState) {
        outState.putInt("ActiveViewSaveKey", mActiveViewState);
        outState.putInt("ScalableViewRotateSaveKey", mScaleViewRotation);
    }

    /**
     * Does nothing unless a body search is active; it restores the base canvas and window size
     * saved by redrawBookViewer.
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
            // A marker sync that completed during the search is applied only now, after the view
            // is back to normal.
            if(mIsCompleteSyncMarker) {
                completeSyncMarkerImpl();
            }
        }
    }
    /**
     * Compares flow ID and offset before and after the search; only a real page move shows the
     * guidance and saves the position.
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
     * Unlike searchBodyNext, a page move here saves the position but shows no after-reading
     * guidance.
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
        // The previous state is kept so a later step can tell which state it left.
        mOldCharSelState = mCharSelState;
        mCharSelState = aState;
    }
    public void setColumn(boolean isSpread, FontInfo font) {

        // Spread layout uses two columns, otherwise one; XmdfPageDrawInfos is kept in step with
        // the font column setting.
        boolean ispreSpread = isSpread(isSpread);
        if (ispreSpread) {
            font.setColumn(2, true);
            XmdfPageDrawInfos.setSpread(true);
        } else {
            font.setColumn(1, false);
            XmdfPageDrawInfos.setSpread(false);
        }
    }
    public void setDefaultScreenSize(String cntentsPath){
        // The magnify rate is read from book config item 10 and sizes the screen for the given
        // contents.
        long magnifyRate = DaoFactory.getInstance(mContext).getBookConfig().read(10);
        updateScreenSize(cntentsPath,magnifyRate);
    }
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
    public void setFontInfo(FontInfo fontInfo) {
        if (mBookView == null) {
            return;
        }
        mBookView.setFontInfo(fontInfo);
        if(mIsSyncDisplayMagnify){
            // The alpha bits are forced on so the text color is opaque whatever the foreground
            // value holds.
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
            // The size sync uses the core's font info rate but is gated on the argument's
            // isSetMagnifyRate flag.
            if(fntInfo != null && fontInfo.isSetMagnifyRate()) {
                RelativeLayout.LayoutParams layout = getScrollViewLayoutParams(mRestoreBookData.getContentsPath(),fntInfo.getMagnifyRate());
                mXmdfSurfaceView.reloadCanvasSizeBySize(layout.width, layout.height);
                mBookView.setWindowRect(new Rect(0, 0, layout.width, layout.height));
            }
        }
        // Direction is stored as 0 for vertical and 1 otherwise; this runs even when
        // mIsSyncDisplayMagnify is false.
        mRestoreBookData.setDirection(isVerticalDirection(fontInfo.getDirection()) == true ? 0 : 1);
    }

    /** 読書中のフォント設定（Viewerコアの再描画は行わない） */
    public void setFontInfoForReading(FontInfo fontInfo) {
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
     * The double tap listener is reset first, then set only when the gesture listener also
     * implements it, so an earlier one never lingers.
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
}
