package jp.co.gartevex.ttt.phoenix;

import debug.DebugLog;

import pagemove.PageMoveEvents.PageMoveEvent;
import jp.co.gartevex.ttt.phoenix.PageNavigator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.ResourceBundle;

import memo.MemoState;
import marker.MarkerInfo;
import common.Logger;
import common.ViewerSettings;
import jp.co.gartevex.ttt.core7.ViewerState;
import jp.telbevo.reader.commonmenu.viewer.BaseViewerActivity;
import jp.telbevo.reader.viewer.ViewerContents;
import jp.telbevo.reader.viewer.config.ShowDetailConfig;

public class PhoenixViewer extends BaseViewerActivity {
	/**
	 * ロガー
	 */
	private static Logger logger = new Logger("PhoenixViewer");

    private int currentIndex2 = 0;

    /**
     * タッチポイント
     */
    static PointF scratchPoint = new PointF();
    private PointF downPoint = new PointF();
    private PointF lastPoint = new PointF();
    public static boolean isEnabled = false;
    /**
     * マルチウィンドウモード中かどうか
     */
    public static boolean externalLinkOpened = false;
    static boolean isLoading = false;
	
	/** Gesture Detectorのインスタンス */
    private GestureDetector gestureDetector;
	ProgressThread progressThread;
	
	private int[] pageIndices;
	
	private MarkerInfo bookSource;
	
	DelayedRedrawHandler animationHandler;
	
	private DelayedTouchTask pendingTask;
	

	/**
     * ズームON/OFFフラグ
     */
    private boolean isZoomed;
    private boolean busy = false;

    /**
     * トラックボールでのズーム切り替えを行うかどうか
     */
    private boolean active = true;

    /**
     * 移動状態のフラグ
     */
    private static boolean isMoved = false;
    private static float initialScale = 0;
    private static float zoomLevel = 0;
    private static float maxScale = 1.f;
    private static ResourceBundle resourceBundle = 
    		ResourceBundle.getBundle("jp.telbevo.reader.resources.resources");

    private int autoScrollInterval = 100;
	
	private float zoomScale = 1;
    
    /** PageViewのインスタンス */
    private PageView pageView = null;
    private int pendingPage = -1;
    /**
     * プログレスダイアログの表示フラグ
     */
    private boolean hasProgressDialog = false;
    /**
     * プログレスダイアログ
     */
    private AlertDialog progressDialog = null;
    private boolean bookmarkChecked = false;
    private long lastEventTime = 0;
    /**
     * ファイルパス
     */
    private String bookPath = null;
    /** ファイルのURI */
    private Uri bookUri = null;
    private String contentPath = null;
    /**
     * ブックID
     */
    private String bookId = null;

    /**
     * ページフリッパー
     */
    private ViewFlipper pageFlipper;
    
    /** 現在のPageView */
    private View currentView;

    /**
     * 設定情報
     */
    private ViewerSettings configHolder;

    /**
     * onResume で再読み込みを行うかどうか
     */
    private boolean finishRequested;
    
    /**
     * コンテンツ情報
     */
    private ViewerContents contentInfo;
    /**
     * 表示設定
     */
    private ShowDetailConfig viewerConfig;

    /** ビューアのスクリーンロック用オブジェクト */
    private PowerManager.WakeLock wakeLock;

    /**
     * コンテナ
     */
    private ViewGroup container;

    private Dialog currentDialog, infoDialog, helpDialog;
    private Dialog activeDialog;

    /**
     * ページコントローラ
     */
    private PageBar pageController;

    private PageMoveEvent currentMoveEvent;
    private PageMoveEvent nextPage;

    private float downX, downY;

    /**
     * タッチ処理の指移動管理
     */
    // PageBarにタッチを渡すかどうか
    private boolean isMarkerSelecting;
    // マルチタッチの状態 (1:2本目DOWN / +2:POINTER_UP / +4:UP,CANCEL)
    private int selectedMarkerIndex;
    private Runnable pendingRunnable;

    /**
     * ダイアログ作成用
     */
    private AlertDialog.Builder dialogBuilder;
    /**
     * アラートダイアログ
     */
    private AlertDialog alertDialog, alertDialog2;
    
    // ズーム中のタッチ開始時のX位置
    private float oldDist;
    private Handler handler;
    Handler gestureHandler;
    /**
     * トーストクラス
     */
    private Toast toast;

    private boolean isAnimating;

    private MemoState bookmarkListener;

    private GestureDetector.SimpleOnGestureListener gestureListener;

    private PageNavigator.Listener pageListener;

    /* (非 Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        try {
            // Passes false so finishViewer is not asked to finish the activity again while it is
            // already being destroyed.
            finishViewer(false);

            if(bookmarkListener != null && bookmarkListener.isShowing()) {
                bookmarkListener.dismiss();
                bookmarkListener = null;
            }
            // super.onDestroy() runs after the viewer has been finished and the bookmark dialog
            // closed, but before the fields are dropped, so those steps still see live state.
            super.onDestroy();

            downPoint = null;
            lastPoint = null;
            gestureDetector = null;
            progressThread = null;
            pageView = null;

            progressDialog = null;

            bookPath = null;
            bookUri = null;
            contentPath = null;
            bookId = null;
            
            if(pageFlipper != null) {
                pageFlipper.removeAllViews();
                pageFlipper = null;
            }

            currentView = null;
            pageIndices = null;
            
            configHolder = null;
            contentInfo = null;
            viewerConfig = null;

            wakeLock = null;
            // The page bar is released before its reference is cleared; dropping the reference
            // alone would leave release() uncalled.
            if(pageController!=null){
                pageController.release();
            }
            pageController = null;
            currentMoveEvent = null;
            dialogBuilder = null;
            alertDialog2 = null;
            handler = null;

            pendingRunnable = null;

            pageListener = null;
            gestureListener = null;
            gestureHandler = null;
            animationHandler = null;

            // Shared viewer state is static, so its resources are released here explicitly; they
            // outlive this activity otherwise.
            ViewerState.releaseResources();
            container = null;
            nextPage = null;
        } catch (SecurityException e) {
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a background operation is running, every key is consumed, so neither back nor menu
        // reaches the activity until it ends.
        if(ViewerState.isOperationRunning()){
            return true;
        }
        //パラレルブックで矢印の上下でタッチでき、機能を実現
        if(pageController.isActive() && (nextPage == PageMoveEvent.EBLPageMovedUp || nextPage == PageMoveEvent.EBLPageMovedDown) &&  ViewerState.getSelectMode() != 0 ){
            int pageOffset = -1;
            int targetDir = 0;
            MotionEvent ev = null;
            if(nextPage == PageMoveEvent.EBLPageMovedUp){
                pageOffset = ViewerState.getUpperPageIndex();
                // The direction code passed to jumpToPage is 2 for an upward move and 1 for a
                // downward one.
                targetDir = 2;
                
            }else if(nextPage == PageMoveEvent.EBLPageMovedDown){
                pageOffset = ViewerState.getLowerPageIndex();
                targetDir = 1;
            }
            // A synthetic CANCEL at the last down position ends the page bar's touch sequence
            // before the jump, so it does not treat the key as the end of a drag.
            ev = MotionEvent.obtain(1, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
            pageController.dispatchTouch(ev);
            ev.recycle();
            isMarkerSelecting = false;
            
            // -1 means no neighbouring page was found, so no jump is made.
            if(pageOffset != -1){
                jumpToPage(pageOffset, targetDir); 
            }
            nextPage = null;            
        }
        
        // Only the first press counts; a held back key with a repeat count above zero falls
        // through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 選択範囲があれば選択範囲の削除処理を行う
            if (ViewerState.getSelectMode() != 0) {
                // With a selection open, back only clears the selection and hides the zoom view,
                // and the viewer stays open.
                resetViewerState();
                getZoomViewInstance().setVisibility(View.GONE);
                return true;
            }

            // メニューが表示されている場合は何もしない
            if (isVisibleViewerMenu()) {
            } else {
                // ビューアを終了させる
                ViewerContents viewerContents = (ViewerContents) getIntent()
                        .getSerializableExtra("viewerContents");
                // サンプル、レコメンドの場合は終了しない
                if (viewerContents == null
                        || (viewerContents.getContentsType() != ViewerContents.ContentsType.STORE_SAMPLE && viewerContents
                                .getContentsType() != ViewerContents.ContentsType.RECOMMEND)) {
                    // Samples and recommendations never finish here; a missing "viewerContents"
                    // extra is treated as a normal book and finishes the viewer.
                    finishViewer(true);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU && ViewerState.getSelectMode() != 0) {
            // 選択範囲があれば選択範囲の削除処理を行う
            resetViewerState();
            getZoomViewInstance().setVisibility(View.GONE);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The super result is ignored and true is always returned, so every item counts as
        // handled.
        super.onMenuItemSelected( featureId, item );
        return true;
    }
    
    @Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode,Configuration newConfig) {
		super.onMultiWindowModeChanged(isInMultiWindowMode,newConfig);
		// This flag holds the multi-window state despite its name; it is static and so shared by
		// every instance.
		externalLinkOpened = isInMultiWindowMode;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    
    /**
     * PhoenixViewer:Pause
     */
    @Override
    protected void onPause() {
        // onPause dereferences contentInfo with no null check, so it must be set before the first
        // pause.
        if(contentInfo.getContentsType() == ViewerContents.ContentsType.SHELF ||
                contentInfo.getContentsType() == ViewerContents.ContentsType.FREE_READING){
            ViewerState.saveReadingProgress(contentInfo);
        }
        try{
			// Failures while resetting the pending page are swallowed so the rest of onPause still
			// runs.
			resetPendingPageState();
        }
        catch (Exception e){
        	
        }
        
        logger.debug("onPause()");
        // 読書履歴に記録
        if(bookSource != null) {
            // History is recorded once per source; clearing bookSource keeps the next pause from
            // recording it again.
            ViewerState.recordHistory(contentInfo, bookSource, new ArrayList<>());
            bookSource = null;
        }
        
        if (ViewerState.getSelectMode() != 0)
            resetViewerState();
        ViewerState.saveLastState(contentInfo);

        if (getZoomViewInstance().getVisibility() == View.VISIBLE) {
            getZoomViewInstance().setVisibility(View.GONE);
        }

        if (toast != null)
            toast.cancel();
        // Tracks whether any dialog was open, because dismissing one also needs a state reset and
        // redraw.
        boolean isCurrentDialogHide = false;
        if (infoDialog != null && infoDialog.isShowing()) {
            infoDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (helpDialog != null && helpDialog.isShowing()) {
            helpDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            isCurrentDialogHide = true;
        }
        if (isCurrentDialogHide) {
            resetViewerState();
            ((PageView) currentView).postInvalidate();
        }
        
        // 最後に閲覧したページを記録しておく。
        if (ViewerState.isLastPageSaveEnabled()) {
            if (bookPath != null){
            	String[] segmentList = bookPath.split("/");
            	// The key is built from the last two path segments, so "a/b/c" becomes
            	// "b_c.last_access_page". A path with fewer than two segments makes the index
            	// negative and throws.
            	String bookIdentifier = segmentList[segmentList.length-2] + "_" + segmentList[segmentList.length-1] + ".last_access_page";
            	ViewerState.saveLastAccessPage(bookIdentifier);
            }
        }
        // Display settings are read before super.onPause().
        getShowDetailConfigData();

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 選択範囲があれば選択範囲の削除処理を行う
        if (ViewerState.getSelectMode() != 0)
            resetViewerState();
        return super.onPrepareOptionsMenu(menu);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        DebugLog.log("## restore data");
        // Restores the two values written in onSaveInstanceState under the same keys; a key
        // mismatch would leave them null.
        viewerConfig = (ShowDetailConfig) state.getSerializable("config");
        contentInfo = (ViewerContents) state.getSerializable("viewer_contents");
    }
    
    
    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
    	// isMoved, initialScale, zoomLevel and maxScale are static, so a zoom position recorded by
    	// one instance is reapplied here.
    	if(isMoved == true)
        {
            if (zoomScale > 1.f || isZoomed)
            {
                // A maxScale of 0 selects a plain move to the saved position; any other value
                // re-zooms with that scale.
                if(maxScale == 0.f)
                {
                    if (pageView != null) {
                        pageView.moveTo(initialScale, zoomLevel, true);
                        
                    }
                }
                else
                {
                    if (pageView != null) {
                        pageView.zoomTo(initialScale, zoomLevel, maxScale);
                    }
                }
                isZoomed = true;
            }
            isMoved = false;
        }
        
        super.onResume();

        if (currentView != null) {
            ((PageView) currentView).postInvalidate();
        }

        // A requested reload happens after super.onResume(), and the flag is cleared so it runs
        // only once per request.
        if (finishRequested) {
            bookmarkChecked = true;
            lastEventTime = 0;
            reloadViewer(true); 
            finishRequested = false;
        }
    }
    
    
    /* (非 Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log("## save data");
        // These keys must match the ones read in onRestoreInstanceState.
        outState.putSerializable("config", viewerConfig);
        outState.putSerializable("viewer_contents", contentInfo);

        if (pageView != null) {
            if (bookPath != null) {
            	String[] segmentList = bookPath.split("/");
            	// The key uses the same "<parent>_<name>.last_access_page" scheme as onPause, so
            	// both write the same record.
            	String bookIdentifier = segmentList[segmentList.length-2] + "_" + segmentList[segmentList.length-1] + ".last_access_page";
           		ViewerState.saveLastAccessPage(bookIdentifier);
            }
        }
    }


    /* (非 Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        // 組方向を記録
        if (pageView != null) {
            if (bookPath != null) {
            	String[] segmentList = bookPath.split("/");
            	String bookIdentifier = segmentList[segmentList.length-2] + "_" + segmentList[segmentList.length-1] 
            			+ ".kumi_direction";
            	
                ViewerState.saveIntSetting(bookIdentifier, (ViewerState.isVerticalLayout())?1:0);
            }
        }
        
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a menu is showing or the viewer is busy, touches are consumed without any
        // handling.
        if (pageController == null || isVisibleViewerMenu() || busy) {
            return true;
        }
        if (currentView == null)
            return true;

        // The zoom state and last down point are captured before handling, so later steps can
        // detect a zoom change and cancel at the old position.
        boolean prevZoom = isZoomed;
        float prevX = downX, prevY = downY;
        boolean result = false;
        boolean handled = false;
        
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            
            downX = event.getX();
            downY = event.getY();

            //ズーム時は選択モードに変更しない
            if (!isZoomed) isMarkerSelecting = true;
            else isMarkerSelecting = false;
            if (isZoomed)
                oldDist = ((PageView) currentView).getOx();
                
            
        } else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
            if (ViewerState.getDisplayUnit() != 1) {
                // selectedMarkerIndex is a bit set: 1 when a second finger goes down, +2 on
                // POINTER_UP, +4 on UP or CANCEL. Zero means a plain one-finger touch.
                selectedMarkerIndex = 1;

                // 一本目の指の位置でUPをPageBarに送り、イベントを元に戻す
                    int tempAction = event.getAction();
                    float tempX = event.getX();
                    float tempY = event.getY();
                    
                    event.setAction(MotionEvent.ACTION_UP);
                    event.setLocation(downX, downY);
                    
                    result = pageController.dispatchTouch(event);
                    
                    event.setAction(tempAction);
                    event.setLocation(tempX, tempY);
                    isMarkerSelecting = false;
                    handled = true;
            }
        } 
        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            // Adds the POINTER_UP bit; from here on the page bar no longer receives this touch.
            selectedMarkerIndex += 2;
            isMarkerSelecting = false;
        }
        else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || 
        		(event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL) {
            selectedMarkerIndex += 4;
        }
       
        
        // ﾀｯﾁｲﾍﾞﾝﾄを処理
        handleTouchAction(event);

        // ズームしていない一本指のタッチに限り、PageBarに処理させる
        if (!isZoomed && pageController != null && selectedMarkerIndex == 0 && !handled
                && ViewerState.getSelectMode() == 0) {
            if (isMarkerSelecting && ViewerState.getDisplayUnit() != 1) {
                result = pageController.dispatchTouch(event);
            }
            handled = true;
        }

        boolean pageBarActive = pageController.isActive();
        // Page turning runs only while the page bar is idle, no move is pending, and no selection
        // is open.
        if(pageBarActive == false && currentMoveEvent == null && ViewerState.getSelectMode() == 0){
            // =============================================================
            // ページ送り
            // =============================================================
            result = handleTouchEvent(event);
        }
        
        if (prevZoom != isZoomed) {
            isMarkerSelecting = false;
        }

        // A value of 4 or more means the gesture ended. Only exactly 4, a clean one-finger
        // gesture, forwards the final UP, and the state is reset to 0 for the next touch.
        if (selectedMarkerIndex >= 4) {
            // PageBarに UP を送る
            if (!isZoomed && pageController != null && selectedMarkerIndex == 4 && !handled
                    && ViewerState.getSelectMode() == 0 && isMarkerSelecting
                    && ViewerState.getDisplayUnit() != 1) {
                pageController.dispatchTouch(event);
            }
            selectedMarkerIndex = 0;
        }

        // =============================================================
        // 選択モード関連
        // =============================================================
        boolean passToGesture;
        if (pageBarActive == false && (ViewerState.getSelectMode() == 2 || ViewerState.getSelectMode() == 1)) {
            if (((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP &&
                    (event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_CANCEL)) {
                // A new touch while selecting drops the selection and cancels the page bar at the
                // previous down point, and the gesture detector is skipped.
                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                    resetViewerState();
                    // Rollback
                    MotionEvent ev = MotionEvent.obtain(1, 0, MotionEvent.ACTION_CANCEL, prevX, prevY, 0);
                    pageController.dispatchTouch(ev);
                    ev.recycle();
                    isMarkerSelecting = false;
                    result = true;
                    passToGesture = false;
                } else {

                    int position = getPageOffset();
                    // The vertical page offset is subtracted before the hit test. The selection is
                    // updated only when the page is neither endpoint and is not -1.
                    int page = ViewerState.getPageAt((int) event.getX(), (int) event.getY()
                            - position);
                    if (page != ViewerState.getSelectionStart() && page != ViewerState.getSelectionEnd()
                            && page != -1
                            && ViewerState.updateSelection((int) event.getX(), (int) event.getY(), page)) {
                        updateZoomDirection();
                        ((PageView) currentView).refreshSelection();
                        ((PageView) currentView).postInvalidate();

                        // =============================================================
                        // 選択範囲拡大鏡
                        // =============================================================
                        getZoomViewInstance().showAt((int) event.getX(),
                                (int) event.getY());
                    }
                    passToGesture = true;
                }
            } else {
                // keepSelection is set only around the jump, so redrawing the current page does
                // not clear the selection.
                ViewerState.setKeepSelection(true);
                jumpToPage(getCurrentPage2(), 0);
                ViewerState.setKeepSelection(false);

                layoutSelection(1);
                passToGesture = true;
            }
        } else if (pageBarActive == false && (ViewerState.getSelectMode() == 4 || ViewerState.getSelectMode() == 3)) {
            passToGesture = handleTouch(event);
        } else if ((ViewerState.getSelectMode() == 6 || ViewerState.getSelectMode() == 5)
                && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            resetViewerState();
            // Cancel
            MotionEvent ev = MotionEvent.obtain(1, 0, MotionEvent.ACTION_CANCEL, prevX, prevY, 0);
            pageController.dispatchTouch(ev);
            ev.recycle();
            isMarkerSelecting = false;
            result = true;
            passToGesture = false;
        } else {
            passToGesture = true;
        }

        if (passToGesture) {
            // Once a branch has consumed the touch for selection handling, the gesture detector
            // does not see it.
            gestureDetector.onTouchEvent(event);
        }
        
        // Marker selection ends when the zoom changed during this event or the gesture finished.
        if (prevZoom != isZoomed
                || ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL)) {

            isMarkerSelecting = false;
        }
        return result;
    }

    
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        int temp = 0; //1: 次ページ方向への操作
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (active) {
                boolean isN = isZoomed; 
                isZoomed = !isN;
                // Trackball release toggles between 1x and 2x. The clamp below never fires,
                // because scale is always 1 or 2.
                float scale =  isZoomed?2.f:1.f;
                if (!isN && scale < 1.f) {
                    scale = 1.f;
                }
                currentIndex2 = 0;

                float centerX = ViewerState.screenWidth / 2.0F;
                float centerY = ViewerState.screenHeight / 2.0F;

                ((PageView) currentView).zoomTo(centerX, centerY, scale);
                refreshPage();
                ((PageView) currentView).setRedraw(-1);
                zoomScale = scale;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            
            float t_alpha = 100;
            // Trackball movement is small, so it is multiplied by 100 and used as a scroll
            // distance: a move of 0.2 scrolls 20 pixels.
            float oX = event.getX() * t_alpha;
            float oY = event.getY() * t_alpha;

            int currentPage = ViewerState.getCurrentPage();
                
            if(isZoomed){
                pageView.scrollBy(oX, oY);
                animationHandler.scheduleHide();
            }else if(ViewerState.pageTurnMode == 1){
                // Horizontal motion turns a page only when the cooldown handler is ready;
                // beginCooldown then rate-limits further turns.
                if (Math.abs(oX) > Math.abs(oY) && animationHandler.isReady()) {
                    // 左右が優先座標
                    if (oX > 0) {
                        if (!ViewerState.isVerticalLayout()) {
                            // Turning back from page 0 is allowed only when there is no
                            // before-read guide. Turning forward from the last page is likewise
                            // allowed only when there is no after-read guide.
                            if( currentPage > 0 || (currentPage == 0 && !(ViewerState.book.guides.hasBeforeReadGuide)) ){
                                simulateTap(6);
                            }
                        } else {
                            if( currentPage < ViewerState.getPageCount()-1 || (currentPage == ViewerState.getPageCount()-1 && !(ViewerState.book.guides.hasAfterReadGuide))){
                                simulateTap(5);
                            }
                            temp = 1;
                        }
                    } else if (ViewerState.isVerticalLayout()) {
                        if( currentPage > 0 || (currentPage == 0 && !(ViewerState.book.guides.hasBeforeReadGuide)) ){
                            simulateTap(6);
                        }
                    } else {
                        if( currentPage < ViewerState.getPageCount()-1 || (currentPage == ViewerState.getPageCount()-1 && !(ViewerState.book.guides.hasAfterReadGuide))){
                            simulateTap(5);
                            return true;
                        }
                        temp = 1;
                    }

                    // アフターガイド表示
                    if(ViewerState.book.guides.hasAfterReadGuide && currentPage == ViewerState.getPageCount()-1 && temp == 1){
                        mAfterReadGuideManager.show();
                    }

                    animationHandler.beginCooldown();
                }else{
                    pageView.scrollBy(oX, oY);
                }
            }else if (Math.abs(oX) > Math.abs(oY) && animationHandler.isReady() &&  Math.abs(oX) >= 16) {
                // 左右が優先座標
                if (oX > 0) {
                    if (!ViewerState.isVerticalLayout()) {
                        if( currentPage > 0 || (currentPage == 0 && !(ViewerState.book.guides.hasBeforeReadGuide)) ){
                            simulateTap(6);
                        }
                    } else {
                        if( currentPage < ViewerState.getPageCount()-1 || (currentPage == ViewerState.getPageCount()-1 && !(ViewerState.book.guides.hasAfterReadGuide))){
                            simulateTap(5);
                        }
                        temp = 1;
                    }
                } else if (ViewerState.isVerticalLayout()) {
                    if( currentPage > 0 || (currentPage == 0 && !(ViewerState.book.guides.hasBeforeReadGuide)) ){
                        simulateTap(6);
                        return true;
                    }
                } else {
                    if( currentPage < ViewerState.getPageCount()-1 || (currentPage == ViewerState.getPageCount()-1 && !(ViewerState.book.guides.hasAfterReadGuide))){
                        simulateTap(5);
                        return true;
                    }
                    temp = 1;
                }

                // アフターガイド表示
                if(ViewerState.book.guides.hasAfterReadGuide && currentPage == ViewerState.getPageCount()-1 && temp == 1){
                    mAfterReadGuideManager.show();
                }

                animationHandler.beginCooldown();
            }
        } else {
            // Trackball actions other than UP and MOVE are left unhandled.
            return false;
        }
        return true;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    public void handleConfigurationChanged() {
    	Log.i("TTT","ReonConfigurationChanged");
    		isAnimating = false;
    		if(currentView != null){
    		    if(isZoomed){
    		        ((PageView)currentView).postInvalidate();
    		    }
    			((PageView)currentView).setNotDraw(true);
    		}
    	
    	// 最後に閲覧したページを記録しておく。
        if (bookPath != null){
        	String[] segmentList = bookPath.split("/");
        	String bookIdentifier = segmentList[segmentList.length-2] + "_" + segmentList[segmentList.length-1] + ".last_access_page";
        	ViewerState.saveLastAccessPage(bookIdentifier);
        }

        closeOptionsMenu();

        bookmarkChecked = true;
        lastEventTime = 0;

        flushPendingOpsNow();

        if(hasProgressDialog){
            if(progressDialog != null){
                progressDialog.cancel();
            }
        }

        // 実行中の処理スレッドを停止し、終了を待つ
        if(ViewerState.isOperationRunning()){
            logger.warn("running operation thread. stop thread.");
            ViewerState.stopOperation();
            // Polls every 100 ms until the background operation stops, which blocks the calling
            // thread for that time.
            while(ViewerState.isOperationRunning()){
                try {
                    Thread.sleep(100);
                }
                catch (Exception e) {
                    logger.warn("Thread sleep failed. " + e.getMessage());
                }
            }
        }

        // A redraw that was pending while busy is tried once here, and busy is cleared even if it
        // fails.
        if(busy){
        	try{
        		redrawPage(pendingPage);
        	}catch(Exception e){
        		logger.warn("onConfigrationChanged#removeDialog_v2() failed.(" + e.getMessage() + ")");
        	}
        	busy = false;
        }
        
        // The reload restores position only when last-page saving is disabled; otherwise the saved
        // last page is used.
        boolean restore = !ViewerState.isLastPageSaveEnabled();
        ViewerState.reloadRequested = true;
        reloadViewer(restore);
    }

}
