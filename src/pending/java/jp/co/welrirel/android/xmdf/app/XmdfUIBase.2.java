package jp.co.welrirel.android.xmdf.app;

import preference.PreferenceKey;
import app.storage.ReaderDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.display.AppPaths;
import app.display.DeviceUtil;
import app.display.Logger2;

import app.websearch.SearchDialog;
import app.websearch.WebSearchCallback;

import app.prefs.ViewerSettings;

import java.util.ArrayList;
import java.util.Objects;
import jp.telbevo.reader.commonmenu.viewer.CharSelectListener;
import jp.telbevo.reader.commonmenu.viewer.MarkerSelectListener;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.KeyControlListener;
import jp.co.welrirel.android.xmdf.MarkInfo;
import jp.co.welrirel.android.xmdf.PointerController;
import jp.co.welrirel.android.xmdf.PointerStatusInfo;
import jp.co.welrirel.android.xmdf.app.db.DaoFactory;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.XmdfPageDrawInfos;
import jp.co.welrirel.android.xmdfBook.PointerInfo;

import app.jallavo.SizeChangeListener;

import app.afterreading.ViewerBook;

import bookmark.BookmarkException;

/**
 * Xmdf UI基底。
 */
public class XmdfUIBase {

    private boolean isNeedAfterReadingGuidance = true;

    /**
     * OnXmdfExceptionListener。
     */
    public interface OnXmdfExceptionListener {
        /**
         * Xmdf例外を通知する。
         * @param e Exceptionオブジェクト
         */
        public void onXmdfException(Exception e);
    }

    private OnXmdfExceptionListener mOnXmdfExceptionListener = null;
    private Context mContext = null;
    private OnShowDialogListener mOnShowInputDialogListener = null;
    private PreferenceKey mOnShowTextSearchBarListener = null;
    private OnSaveJumpPageListener mOnSaveJumpPageListener = null;

    private int mKeyCode = -1;
    private boolean mIsKeyRepeat = false;

    /**
     * ScrollLayout。
     */
    private ScrollLayout mScrollLayout = null;

    private boolean mIsScroll = false;
    private boolean mIsEnableFling = true;
    private boolean mIsLongToutch = false;
    private boolean mIsEnableFontSizeChange = true;
    private boolean mIsSyncDisplayMagnify = false;

    private float mDistanceX = 0;

    private float mDistanceY = 0;

    /**
     * ScalableView。
     */
    private ScalableView mScalableView = null;
    private TextScalableView mTextScalableView = null;

    private ScalableView mWorkObject = null;
    private int mActiveViewState = 0;
    private int mScaleViewRotation = -1;
    private ViewerBook mViewerContents = null;

    private boolean mIsRequestCurrentPageRefresh = false;
    private Handler mCurrentPageStateHandler = new Handler();
    private Runnable mCurrentPageStateRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCurrentPageState();
        }
    };

    private Handler mMarkerHandler = new Handler();
    private KeyClickForMarker mMarkerRunnable = new KeyClickForMarker(0);
    private ArrayList<MarkerModel> mMarkerList = null;
    private BookMark[] mCurrentPageBookmark = null;
    private OnShowThumbListener mOnShowThumbListener = null;
    private OnShowContextMenuListener mOnShowCharaSelectedContextMenuListener = null;
    private OnShowContextMenuListener mOnShowMarkerSelectedContextMenuListener = null;
    private Dialog mMarkerMemoErrorDialog = null;
    private boolean mIsMarkerSelected = false;
    private DialogInterface.OnCancelListener mCancelListener = null;
    private AlertDialog mMarkerMemoDeleteConfirmDialog = null;
    private boolean mIsDeleted = false;
    private boolean mIsCompleteSyncMarker = false;

    private boolean mIsLineScroll = false;

    private boolean mDisableMove = false;

    private int mBinding = 0;

    /**
     * ePubコンテンツ時はtrue。
     */
    private boolean mIsEpubAef = false;

    private int mBgColor = 0;

    private Handler mAfterReadingGuidanceToastHandler = new Handler();

    private CharSelectListener mCharSelectChangedListener = new CharSelectListener() {
        @Override
        public void onCharSelectFunc(int selectedFunc) {
            execCharSelectFunc(selectedFunc);
        }
    };

    static String mWebSearchWord = null;
    static boolean mShowWebSearchDialog = false;
    private WebSearchCallback mWebSearchListener = new WebSearchCallback() {
        @Override
        public void onWebSearch(Intent intent, String word) {
            // A local copy is used for the null and showing checks.
            SearchDialog searchDialog = mWebSearchDialog;
            if (searchDialog != null && searchDialog.dialog.isShowing()) {
                mWebSearchDialog.dialog.dismiss();
            }
            // The word is stored even when the search is not started. The dialog flag is set only
            // when both the intent and the word are present.
            mWebSearchWord = word;
            if (intent != null && word != null) {
                mShowWebSearchDialog = true;
                mContext.startActivity(intent);
            }
        }
    };
    private MarkerSelectListener mMarkerSelectChangedListener = new MarkerSelectListener() {
        @Override
        public void onMarkerSelectFunc(int selectedFunc) {
            execMarkerSelectFunc(selectedFunc);
        }
    };
    public SearchDialog mWebSearchDialog;

    private DialogUtil.OnMarkerErrorListener mMarkerErrorListener = new DialogUtil.OnMarkerErrorListener() {

        @Override
        public void onMarkerMemoErrorClosed(String memo) {
            showMarkerMemoDialogFor(memo, XmdfUIBase.this, true);
        }
    };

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

                    database.markMarkerRangeDeleted(markStartOffset, markEndOffset, bookId, volumeId);

                    // The range is marked deleted in the database before the mark is cleared from
                    // the view. mMarkInfo is set to null on every path, including failures, so a
                    // second click does nothing.
                    getBookView().getMarkController().clearUserMark(mMarkInfo);
                    AppPaths.ensureDirectories(mContext);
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

    private DialogInterface.OnClickListener mMarkerMemoEditConfirmDiscardNegativeButtonListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            XmdfUIBase.this.showMarkerMemoDialogFor(XmdfUIBase.this.getMemoTemp(), XmdfUIBase.this, true);
            XmdfUIBase.this.clearMemoTemp();
        }
    };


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
     * OnTouchイベント。
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The overwrite flag is cleared at the start of every touch event, before the
            // character-selection handling runs.
            getXmdfSurfaceView().setOverWrite(false);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setIsEnableFling(true);

                // State 2 means a selection is shown. Pressing on its start arrow enters state 3
                // and pressing on its end arrow enters state 4, so the drag that follows moves
                // that end of the selection.
                if (getCharSelState() == 2) {
                    if (DeviceUtil.isHitTarget(getFontInfo().getDirection(),
                            true, getStartArrow(), (int) event.getX(), (int) event.getY())) {
                        if (getBackupMarkInfo() != null) {
                            restoreBackupMarkInfo(getBackupMarkInfo());
                        }
                        // The offset between the touch point and the arrow is stored. Later moves
                        // subtract or add it so that the selection edge does not jump to the
                        // finger.
                        setDistance(DeviceUtil.getHitDistance(getFontInfo().getDirection(),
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
                        setDistance(DeviceUtil.getHitDistance(getFontInfo().getDirection(),
                                false, getEndArrow(), (int) event.getX(), (int) event.getY()));
                        setSelectedStringChangeListener();
                        setCharSelState(4);
                        setZoomViewDirection();
                        showZoomView((int) event.getX(), (int) event.getY());
                    }
                }
            }

            if (getCharSelState() == 3) {
                if (getOnShowCharaSelectedContextMenuListener().isShown()) {
                    getOnShowCharaSelectedContextMenuListener().hideListener();
                }

                if (getOnShowMarkerSelectedContextMenuListener().isShown()) {
                    getOnShowMarkerSelectedContextMenuListener().hideListener();
                }

                // The sign of the stored offset depends on the text direction. The start handle
                // and the end handle use mirrored signs.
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

            // UP and CANCEL both end the gesture. Both clear the marker long-press timer and the
            // drag distances, so a canceled touch leaves no pending marker or blocked movement.
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                cancelKeyClickForMarker();
                setIsMarkerSelected(false);
                setDistanceX(0);
                resetDistanceY();
                setDisableMove(false);

                // States 1, 3 and 4 mean a selection or handle drag was in progress. Releasing
                // always puts the state back to 2, the shown-selection state.
                if (getCharSelState() == 1 || getCharSelState() == 3
                        || getCharSelState() == 4) {

                    Point point = new Point((int) event.getX(), (int) event.getY());
                    releasePointer(point);

                    setCharSelState(2);
                    hideZoomView();

                    // With no mark being edited, a new plain selection is built from the current
                    // character-select event and its context menu is shown.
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

                    // The status is read before the mark is drawn so that endCharacterSelect gets
                    // the status from before the change.
                    int bookViewStatus = getBookViewStatus();

                    // アンダーライン作成の処理。
                    mMarkInfo = newMarkInfo();
                    // アンダーライン描画
                    getBookView().drawControl('\0');
                    endCharacterSelect(bookViewStatus, false);
                    ArrayList<MarkerModel> errorList = new ArrayList<MarkerModel>();

                    // Without a previous marker model there is nothing to check or re-register, so
                    // the new mark is left as it was drawn.
                    if (mOldModel == null) {
                        return true;
                    }
                    MarkerModel markerModel = newMarkerModel(mMarkInfo, mOldModel.getMarkerMemo());
                    // An empty memo string counts as no memo. A null memo would also count as a
                    // memo here, because only "" is compared.
                    boolean isMarkerMemo = !"".equals(markerModel.getMarkerMemo());
                    int returnValue = isCorrectMarkerFor(markerModel, errorList, isMarkerMemo);
                    // A return of 0 means the edited marker is valid and is saved at once. A
                    // return of -4 means it overlaps several memos and the user must confirm. Any
                    // other value throws the edit away and restores the plain colour.
                    if (returnValue == 0) {
                        registMarkerAndRedrawFor(markerModel, errorList);

                        mMarkInfo = null;
                        setBackupMarkInfo(null);
                        mOldModel = null;
                        resetIsDeleted();
                        return true;
                    } else if (returnValue == -4) {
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
                                // On cancel the mark is rebuilt from the backup taken before the
                                // drag, and the old model is registered again. This puts the
                                // marker back as it was.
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
                    getXmdfSurfaceView().setAnimation((byte) 6);

                    // Ending a long-press or scroll gesture clears both flags. If a character
                    // selection was being finished, the pointer is released and the event is
                    // passed on instead.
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
                        setIsScroll(true);

                        // In states 0 and 2 no handle is being dragged, so a long-press move only
                        // sets the scroll flag.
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

    /**
     * タッチ・ジェスチャーイベント。
     */
    private GestureDetector.SimpleOnGestureListener mXmdfUiBaseGestureDetector = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            if (getBookView() == null) {
                return false;
            }
            // State 5 is left by any double tap, fling, long press or confirmed tap. That gesture
            // is consumed and does nothing else.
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

        @Override
        public boolean onDown(MotionEvent e) {
            if (getBookView() == null) {
                return false;
            }

            // A new press while a selection is shown, and not on a marker, cancels the selection
            // and consumes the press.
            if (getCharSelState() == 2 && !isMarkerSelected()) {
                cancelMarker(true);
                return true;
            }

            if (getOnGestureListener() != null) {
                if (getOnGestureListener().onDown(e)) {
                    return true;
                }
            }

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

            if (isPressKeyScrollableFor()) {
            	// One key press is sent per 100 units of vertical speed, rounded up by the loop.
            	// For example, velocityY = -350 gives multiple = 3.5, so four down-key presses are
            	// sent.
            	float multiple = Math.abs(velocityY/100);
	            // A fling counts as vertical unless its horizontal speed is more than 1000 times
	            // the vertical one. The key-scroll mode therefore reacts to almost any fling.
	            if (Math.abs(velocityX) <= Math.abs(velocityY) * 1000) {

	                    // A positive vertical velocity means the finger moved down the screen, and
	                    // that is mapped to the up key.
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

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getBookView() == null) {
                return false;
            }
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

            if (!isDisableMove()) {
                // listener側で、trueで返ってきたらtrue。
                if (getOnGestureListener() != null) {
                    if (getOnGestureListener().onScroll(e1, e2, distanceX, distanceY)) {
                        return true;
                    }
                }

                if (getBookViewStatus() == 6) {
                    setIsScroll(true);
                    startScrollFor(e2);

                    fireCoreStateChangeListener();
                    return true;
                }

                if (isPressKeyScrollableFor()) {
                    if (Math.abs(distanceX) <= Math.abs(distanceY) * 1000) {
                        // A scroll only counts once the vertical step is more than 16 pixels
                        // either way. Smaller moves fall through to startScrollFor below without a
                        // key press.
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
                        // In comic flow the horizontal drag builds up until it reaches 96 pixels.
                        // Then one page key is sent and 96 is taken off, so a 200-pixel drag
                        // leaves 104 and fires once in this call. Movement is then blocked until
                        // ACTION_UP clears mDisableMove, so a single drag never turns more than
                        // one page.
                        if (Math.abs(getDistanceX()) >= 96) {
                            // This stops the fling from ScrollLayout that follows the drag from
                            // turning a second page. mOnFlingListener re-enables it.
                            setIsEnableFling(false);
                            if (getDistanceX() > 0) {
                                setDistanceX(getDistanceX() - 96);
                                getBookView().getKeyController().pressUpKey(false, true, 0);
                            } else {
                                setDistanceX(getDistanceX() + 96);
                                getBookView().getKeyController().pressDownKey(false, true, 0);
                            }
                            // setDisableMove(true) makes every later onScroll in this gesture
                            // return true at once, until the touch listener resets it on UP or
                            // CANCEL.
                            setDisableMove(true);
                        }
                        return true;
                    } else if (isBigImage()) {
                        // do nothing
                    } else if (isShowingBook() && isDisplayFlowBodyOrWord()) {
                    	// Line scrolling is used only when book config entry 20 reads 0. Any other
                    	// value logs a warning and consumes the event without scrolling.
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

        private boolean notifyTouchXmdf(MotionEvent e, int centerScreenTapAction) {
            Point point = new Point((int) e.getX(), (int) e.getY());
            PointerController poinerController = getBookView().getPoinerController();
            final PointerStatusInfo pointerStatus = poinerController.getPointerStatus(point);


            if (pointerStatus.getEvent()) {
                if (!pointerStatus.getEventSelected()) {
                    poinerController.setFocus(point);
                }


                // Bit 0x200 of the focused event kind means the link jumps to another page. The
                // bookmark from before the jump is saved first so that the page can be compared
                // with the one after it.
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
                    // The guidance toast and the database save happen only when the flow or the
                    // offset really changed, not on a jump that lands on the same page.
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
				// The screen width is split into fifths, and only a tap strictly inside the middle
				// fifth opens the menu. For example, on a 1000 px wide screen only x between 400
				// and 600 opens it.
				float areaWidth = (DeviceUtil.getSizeInfo(ViewerSettings.getInstance(getContext()), viewer).width) / 5f;
				// 画面幅を5分割した中央の領域をタップした場合はメニューを開く
				if (point.x > areaWidth * 2 && point.x < areaWidth * 3) {
					((Activity) getContext()).openOptionsMenu();
					return true;
				}
				return false;
			}
			return true;
		}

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
							// Only body, word and search flows can open the menu, so only here
							// does the notifyTouchXmdf result decide the return value.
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
     * キーイベント用のRunnable
     */
    private final Runnable mKeyRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                pressKeyFor(getKeyCode(), isKeyRepeatEnabled());
            } catch (Exception e) {
                onXmdfException(e, getOnXmdfExceptionListener());
            }
        }
    };

    /**
     * ScrollLayout.OnFlingListener。
     */
    private ScrollLayout.OnFlingListener mOnFlingListener =
            new ScrollLayout.OnFlingListener() {

                @Override
                public boolean onFling(boolean mIsTextSelect, boolean mIsMoveStart, boolean mIsMoveEnd, byte mScreenViewMode, byte mStatusBarType, int velocity) {

                    if (getBookView() == null) {
                        return true;
                    }

                    if (!isEnableFling()) {
                        setIsEnableFling(true);
                        // After a drag has already turned a page, a fling with velocity 2 is
                        // swallowed once. Then flings are enabled again.
                        if (velocity == 2) {
                            return true;
                        }
                    }

                    // The fling is handed back to ScrollLayout only outside status 6, outside
                    // comic flow, with no text selected, and when the move ended or both start and
                    // end were reached.
                    if (getBookViewStatus() != 6 && !isDisplayFlowComic() && !mIsTextSelect
                            && (mIsMoveStart && mIsMoveEnd || !mIsMoveEnd)) {


                        Logger2.logWarning();

                        return false;
                    }

                    return true;
                }
            };

    /**
     * キーイベントを提供するリスナー。
     */
    private KeyControlListener mKeyControlListener = new KeyControlListener() {
        @Override
        public int enterKeyPressed(EventExecInfo mEventExecInfo) {

            final long eventExecType = mEventExecInfo.getEventExecType();
            try {
                Intent intent = new Intent();
                // Event bits are checked in order: 0x800 dial, 0x1000 mail, 0x400 view, 0x100
                // search input, 0x10000 character select. Only the first bit that matches is
                // handled.
                if ((eventExecType & 0x800L) == 0x800L) {
                    // 電話
                    PackageManager packageManager = getContext().getPackageManager();
                    intent.setAction("android.intent.action.DIAL");
                    intent.setData(Uri.parse(mEventExecInfo.getContentsString()));
                    // An intent is only started if some activity can handle it. Otherwise an error
                    // dialog is shown.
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

                    short iType = mEventExecInfo.getInputType();
                    int type;
                    // Input flags 8 or 1 force input type 1. Other flags are mapped by
                    // getInputType.
                    if ((iType & 8) == 8
                            || (iType & 1) == 1) {
                        type = 1;
                    } else {
                        type = getInputType(iType);
                    }

                    runSearchEditText(getContext().getApplicationContext(), str, type);

                    if (getOnRequestResourceListener() != null) {
                        // The input dialog is created once and reused for later search events.
                        if (getInputDialog() == null) {
                            setInputDialog(DialogUtil
                                    .createInputDialog(
                                            getContext(),
                                            getSearchEditText(),
                                            getSearchEditTextOnClickListener(),
                                            android.R.string.ok,
                                            android.R.string.cancel));
                        }
                        if (getOnShowInputDialogListener() != null) {
                            getOnShowInputDialogListener().showInputDialogListener(getInputDialog());
                        } else {
                            getInputDialog().show();
                        }
                    }
                } else if ((eventExecType & 0x10000L) == 0x10000L) {
                    triggerCoreStateCheck(6);

                    String str = mEventExecInfo.getContentsString();
                    // An empty selection string leaves the select event unset, although the status
                    // check has already been triggered.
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
     * テキスト検索入力ダイアログのボタン押下時の処理。
     */
    private DialogInterface.OnClickListener mSearchEditTextOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int which) {

            try {
                if (getBookView() != null && which == AlertDialog.BUTTON1) {

                    int beforStatus = getBookViewStatus();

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
                    // The status check is always given the status from before the search, whether
                    // or not the search found anything.
                    triggerCoreStateCheck(beforStatus);
                }
            } catch (Exception e) {
                onXmdfException(e, getOnXmdfExceptionListener());
            }
        }
    };

    private PointerInfo mCharSelData;
    private MarkInfo mMarkInfo;
    private boolean mIsThumbStartIconEnable;
    private boolean mIsThumbEndIconEnable;

    public XmdfUIBase(Context context, ScrollLayout scrollLayout, ScalableView scalableView,
            TextScalableView textScalableView, OnXmdfExceptionListener onXmdfExceptionListener) {
        // The context and the scroll layout are required, and so is the scalable view. The text
        // scalable view and the exception listener may be null.
        if (context == null || scrollLayout == null) {
            throw new NullPointerException();
        }
        Objects.requireNonNull(scalableView);
        mContext = context;
        mScrollLayout = scrollLayout;
        mScalableView = scalableView;
        mTextScalableView = textScalableView;
        mOnXmdfExceptionListener = onXmdfExceptionListener;
        setCharSelState(0);
        mCharSelData = null;
        mMarkInfo = null;
        mIsThumbStartIconEnable = false;
        mIsThumbEndIconEnable = false;
        // Each new UI base turns page-draw-info receiving back on, because the setting is global
        // to XmdfPageDrawInfos.
        XmdfPageDrawInfos.setIsNotReceive(false);
    }

}
