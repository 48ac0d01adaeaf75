package jp.co.welrirel.android.xmdf.app;
import app.storage.ReaderDatabase;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.text.InputFilter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import bookmark.CBookmarkException;
import app.display.DeviceUtil;
import app.display.Logger2;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.PartialZoomView;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.BookMark;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.EventExecInfo;
import jp.co.welrirel.android.xmdf.MarkInfo;
import jp.co.welrirel.android.xmdf.ScrollUpdateListener;
import jp.co.welrirel.android.xmdf.app.view.ImeEditText;
import jp.co.welrirel.android.xmdf.app.view.ScalableView;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.app.view.TextScalableView;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdfBook.PointerInfo;
import app.afterreading.ViewerBook;

public class XmdfUIBase {
    private Context mContext = null;
    private BookView mBookView = null;
    private EventExecInfo mCharSelectEvent = null;
    private OnXmdfExceptionListener mOnXmdfExceptionListener;
    private XmdfDraw mXmdfSurfaceView = null;
    private ScrollLayout mScrollLayout = null;
    private ImeEditText mSearchEditText = null;
    private Dialog mInputDialog = null;
    private Dialog mNotSearchResultDialog = null;
    private Dialog mMarkerDeleteDialog = null;
    private Dialog mMarkerMemoDialog = null;
    private OnRequestResourceListener mOnRequestResourceListener = null;
    private GestureDetector.OnGestureListener mOnGestrueListener = null;
    private GestureDetector.OnDoubleTapListener mOnDoubleTapListener = null;
    private OnXmdfCoreStateListener mOnXmdfCoreListener = null;
    private OnShowDialogListener mOnShowInputDialogListener;
    private OnSaveJumpPageListener mOnSaveJumpPageListener;
    private boolean mIsEnableFling;
    private boolean mIsLongToutch;
    private float mDistanceX;
    private float mDistanceY;
    private boolean mIsLineScroll;
    private boolean mDisableMove;
    private ScalableView mWorkObject;
    private int mActiveViewState;
    private int mScaleViewRotation;
    private ViewerBook mViewerContents;
    private BookMark[] mCurrentPageBookmark;
    private OnShowThumbListener mOnShowThumbListener;
    private OnShowContextMenuListener mOnShowCharaSelectedContextMenuListener;
    private OnShowContextMenuListener mOnShowMarkerSelectedContextMenuListener;
    private boolean mIsMarkerSelected;
    private DialogInterface.OnCancelListener mCancelListener;
    private boolean mIsDeleted;
    private DialogInterface.OnClickListener mMarkerMemoEditConfirmDiscardNegativeButtonListener;
    private DialogInterface.OnClickListener mSearchEditTextOnClickListener;

    public interface OnXmdfExceptionListener {
        // コアでExceptionが発生したら、このリスナが処理される
        public void onXmdfException(Exception e);
    }

    public interface OnRequestResourceListener {
        // リソースＩＤ（＊＊＊＊Ｒｅｓｏｕｒｃｅ）を要求するリスナ
        public int getTextCopyResource(); // テキストコピー
        public int getSearhHintResource(); // 検索キーワード入力ヘルプテキスト
        public int getNotSearchResultListener(); // 一致なしメッセージ
        public int getMovieStopResource(); // 動画の終了ボタン
        public int getMovieRestartResource(); // 動画の再開ボタン
        public int getExceptionDialogMessageResource(); // コア例外時のメッセージ
        public int getExceptionDialogButtonResource(); // コア例外時のボタン
        public int getMovieStopIcon();
        public int getMovieRestartIcon();
    }

    public interface OnShowDialogListener {
        public void showInputDialogListener(Dialog dialog);
        public void showNotSearchResultDialogListener(Dialog dialog);
    }

    public interface OnSaveJumpPageListener {
        public void saveStateListener(int page, BookMark bookmark);
    }

    public interface OnShowThumbListener {
        public void showListener(PointerInfo info, boolean isJump , boolean isClose);
        public void hideListener();
    }

    public interface OnShowContextMenuListener {
        public void showListener(PointerInfo p);
        public void hideListener();
        public boolean isShown();
    }

    /**
     * バックアップマーカー情報
     */
    private MarkInfo mBackupMarkInfo;

    /**
     * マーカーカラー(メモあり)
     */
    private int mMemoMarkerColor;

    /**
     * マーカーカラー(メモなし)
     */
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

    private int mOldCharSelState;

    /**
     * マーカー情報(更新後)
     */
    private MarkInfo mMarkInfo;

    private MarkerModel mOldModel;

    private PartialZoomView mPartialZoomView;

    /** マーカー選択状態 */
    private int mCharSelState;

    private Point mDistance;

    private View mStartArrow;

    /**
     * 文字列選択データ
     */
    private PointerInfo mCharSelData;

    /**
     * マーカーを登録してリストに追加する<br />
     * 最初の登録時のみ描画制御を切り替える
     */
    private void registMarker(boolean[] drawControlled, MarkerModel model, ArrayList<MarkerModel> list) {
        // The array is a one-element flag shared across calls in a batch, so drawing control is
        // switched only on the first registration and stays switched for the rest; callers must
        // pass the same array for every marker in one batch.
        if (mBookView != null && !drawControlled[0]) {
            mBookView.drawControl('\0');
            drawControlled[0] = true;
        }
        // The marker is set on the book view before it is appended to the list, so the list only
        // ever holds models that have been through registration.
        registMarker(model);
        list.add(model);
    }

    /**
     * マーカーモデルからマーカーを登録する（メモの有無で色を切り替える）
     */
    private void registMarker(MarkerModel model) {
        MarkInfo markinfo = new MarkInfo();
        markinfo.setFlowIndex(model.getMarkerIndex());
        markinfo.setStartOffset(model.getMarkerStartOffset());
        markinfo.setEndOffset(model.getMarkerEndOffset());
        // Only an exactly empty memo counts as "no memo"; a null memo fails this test and gets the
        // memo color.
        if ("".equals(model.getMarkerMemo())) {
            markinfo.setMarkColor(mNoneMemoMarkerColor);
            // The shared current mark color is also updated, so after a batch it holds the color
            // of the last marker registered.
            setMarkColor(mNoneMemoMarkerColor);
        } else {
            markinfo.setMarkColor(mMemoMarkerColor);
            setMarkColor(mMemoMarkerColor);
        }
        // With no book view the color is still chosen and stored, but no mark is set on screen.
        if (mBookView != null) {
            mBookView.getMarkController().setUserMark(markinfo);
        }
    }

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

    public static PartialZoomView getPartialZoomView(XmdfUIBase base) {
        return base.mPartialZoomView;
    }

    public static void callUpdateDistance(XmdfUIBase base, float distanceX, float distanceY) {
        // Both the horizontal and vertical distance updates are always called with the fixed third
        // argument 1000 from these helpers.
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

    private void activateNomalView() {
        // State 0 means the normal scroll layout is already active; returning early keeps
        // mWorkObject from being dereferenced after it was cleared to null.
        if (mActiveViewState == 0) {
            return;
        }

        // The scroll layout is made visible before the work view is hidden, so one of the two is
        // always showing.
        mScrollLayout.setVisibility(View.VISIBLE);
        mWorkObject.setVisibility(View.INVISIBLE);

        mActiveViewState = 0;
        mWorkObject = null;
        // -1 marks "no scalable view rotation recorded"; activateScalableView stores the real
        // device rotation.
        mScaleViewRotation = -1;

        Logger2.trace();
    }

    private void activateScalableView() {

        // mWorkObject must be set before this call; it is not null-checked here.
        mWorkObject.setVisibility(View.VISIBLE);
        mScrollLayout.setVisibility(View.INVISIBLE);
        // The text scalable view gets state 2 and any other scalable view gets state 1, so state 0
        // stays reserved for the normal view.
        if (mWorkObject instanceof TextScalableView) {
            mActiveViewState = 2;
        } else {
            mActiveViewState = 1;
        }
        // The rotation at activation time is kept so a later rotation change can be compared
        // against it.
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
        if (data == null) {
            return false;
        }
        try {
            // The book is opened first so the status switch below acts on an opened book; any
            // exception from opening or restoring returns false rather than propagating.
            bookOpen(data.getContentsPath(), data.getPassword(), data.getBookMark(), data.getOpenType(),
                    data.getDirection());
            // Status 3, 4, 6 and 13 reopen the matching view; every other status leaves the book
            // on the plain opened page.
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
     * Maps book view status to the listener's state byte: 1 to 0, 6 to 1 or 2 by selection status,
     * 2 to 3, 3 to 5, 4 to 6, 13 to 4. Other statuses, and selection statuses other than 1 and 2,
     * notify nothing.
     */
    private void callCoreStateChangeListener() {
        if (null != mOnXmdfCoreListener) {
            int state = getBookViewStatus();
            switch (state) {
                case 1:
                {
                    boolean edit = false;
                    // Only status 1 reports an edit flag; it is true when the focused event kind
                    // is non-zero.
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

        // True only when both distances have the same strict sign, for example (-3, -5) or (4, 2);
        // a zero on either axis, or mixed signs such as (-3, 5), returns false.
        if (distanceX < 0) {
            return distanceY < 0;
        }

        return distanceX > 0 && distanceY > 0;
    }
    /**
     * 状態が変化している場合、通知用リスナを実行する
     */
    private void checkCoreStateChange(int before) {
        // The listener fires only when the status differs from the value captured before the
        // operation, so callers must read the status before changing state.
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
        boolean result = false;
        // The match is case-sensitive, so "BOOK.ZBK" returns false; a null filename throws.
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
        // The flow ID always comes from the first bookmark of the current page, so
        // mCurrentPageBookmark must have at least one element.
        markinfo.setFlowID(mCurrentPageBookmark[0].getFlowID());

        return markinfo;
    }
    /**
     * マーカーモデルの作成を行う<br />
     *
     * @return マーカーモデル
     */
    private MarkerModel createMarkerModel(MarkInfo markinfo, String memo) {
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
        // The marker position is the current reading rate taken when the model is created, not a
        // value derived from the mark offsets.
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
        try {
            // マーカーの削除
            ReaderDatabase db = ReaderDatabase.getInstance();
            // Markers are marked as deleted by offset range within this title and volume;
            // mIsDeleted is set only if this call succeeds.
            db.markMarkerRangeDeleted(markinfo.getStartOffset(), markinfo
                    .getEndOffset(), mViewerContents.getTitleID(), mViewerContents.getVolNo());
            mIsDeleted = true;
        } catch (CBookmarkException e) {
            e.getMessage();

            // On any failure the working mark and old model are cleared, so later steps treat the
            // edit as abandoned instead of updating a half-deleted marker.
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
        // The memo dialog is always closed first; with confirmation the delete dialog replaces it,
        // and without confirmation the memo state is discarded.
        mMarkerMemoDialog.dismiss();
        if (showconfirm) {
            // The typed memo is kept so it can be restored if the user returns from the
            // confirmation dialog.
            mMemoTemp = new String(inputMemoValue);
            mMarkerDeleteDialog = DialogUtil.createMarkerDeleteDialog(
                    mContext,
                    2131820767,
                    dialogMsg,
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(
                                DialogInterface arg0, int arg1) {
                            // The positive button restores drawing and redraws, but it does not
                            // clear mMemoTemp or mBeforeMemo.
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
            // Drawing control is restored before the redraw, undoing the '\0' suppression applied
            // while markers were edited.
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
        return new ScrollUpdateListener() {
            @Override
            public void updateScroll(int x, int y, boolean stateX, boolean stateY, boolean work, int userX, int userY) {
                // Updates that arrive before a book view exists or while no book is open are
                // dropped.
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

    public static int getInputType(short editType) {
        // Bits are checked in order 8, 1, 2, 4, so the first match wins; for example editType 6
        // has bits 2 and 4 set and returns 145. With no known bit set the result is 0.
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

        RelativeLayout.LayoutParams currentlyLayout = (RelativeLayout.LayoutParams) mScrollLayout
                .getLayoutParams();
        // Existing params are reused only when both sizes are positive; FILL_PARENT and
        // WRAP_CONTENT are negative constants, so unset params fall through to an explicit size.
        if (currentlyLayout.width > 0 && currentlyLayout.height > 0) {
            // 前回の値を使用する
            return currentlyLayout;
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);

        // Explicit pixel sizes from the view size replace the FILL_PARENT values given to the
        // constructor. The path and offset arguments are not read here.
        Point xy = getViewSize(mContext);
        layoutParams.width = xy.x;
        layoutParams.height = xy.y;

        return layoutParams;
    }
    private ImeEditText getSearchEditText(Context context, String keyword, int inputType) {

        // The edit text is created once and reused, so the hint, single-line mode and
        // 255-character limit are applied only on first creation. The text and input type are
        // reset on every call.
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
}
