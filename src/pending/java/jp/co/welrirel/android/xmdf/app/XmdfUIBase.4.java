package jp.co.welrirel.android.xmdf.app;
import app.storage.ReaderDatabase;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import androidx.appcompat.view.ContextThemeWrapper;
import bookmark.BookmarkException;
import app.afterreading.ViewerBook;
import app.display.DeviceUtil;
import app.display.Logger2;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.TextPanelView;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.model.MarkerModel;
import jp.co.welrirel.android.xmdf.BookView;
import jp.co.welrirel.android.xmdf.FontInfo;
import jp.co.welrirel.android.xmdf.MarkInfo;
import jp.co.welrirel.android.xmdf.app.view.ScrollLayout;
import jp.co.welrirel.android.xmdf.depend.XmdfDraw;
import jp.co.welrirel.android.xmdfBook.PointerInfo;

public class XmdfUIBase {

    /** タッチで取得したX座標移動量Y座標移動量 */
    private Point mDistance;

    /** 検索結果の矢印画像 終端*/
    private View mEndArrow;

    private DialogUtil.OnMarkerMemoCancelFuncListener mMarkerMemoCancelFuncListener;

    /** マーカーのメモ機能OKが押下された場合 */
    private DialogUtil.OnMarkerMemoFuncListener mMarkerMemoFuncListener;

    private Context mContext = null;

    /** メモ色 */
    private int mMemoMarkerColor;

    /** メモなし色 */
    private int mNoneMemoMarkerColor;

    /**
     * 入力途中のメモの作業バッファ。
     */
    private String mMemoTemp;

    /**
     * BookViewクラスインスタンス
     */
    private BookView mBookView = null;

    /**
     * POINT インスタンス.<br>
     * <br>
     * タッチイベントで、ＤＯＷＮを行った際の位置(座標)を保持する<br>
     * UI操作時のスクロールフリックの処理で使用.<br>
     */
    private Point mTouchStartPoint = null;

    /**
     * XmdfDraw インスタンス
     */
    private XmdfDraw mXmdfSurfaceView = null;

    /**
     * ScrollLayout インスタンス
     */
    private ScrollLayout mScrollLayout = null;

    /**
     * 検索入力ダイアログ インスタンス
     */
    private Dialog mInputDialog = null;

    /**
     * Not Search Result Dialog
     */
    private Dialog mNotSearchResultDialog = null;

    /**
     * ViewerBook インスタンス
     */
    private ViewerBook mViewerContents;

    /**
     * MarkInfo
     */
    private MarkInfo mMarkInfo;

    private PointerInfo mCharSelData;

    private MarkerModel mOldModel;

    /**
     * 現在ページの再描画要求フラグ
     */
    private boolean mIsRequestCurrentPageRefresh;

    private AlertDialog mMarkerMemoDeleteConfirmDialog;

    private boolean mIsMarkerSelected;

    private boolean mIsLongToutch;

    private boolean mIsScroll;

    /**
     * キーリピート中かを判断
     */
    private boolean mIsKeyRepeat;

    /**
     * マーカーエラー時のリスナー
     */
    private DialogUtil.OnMarkerErrorListener mMarkerErrorListener;

    /**
     * マーカー・メモのエラーダイアログ
     */
    private Dialog mMarkerMemoErrorDialog;

    private Handler mMarkerHandler;
    private KeyClickForMarker mMarkerRunnable;

    private boolean mIsEnableFling;
    private float mDistanceX;
    private float mDistanceY;
    /**
     * テキスト検索結果の矢印画像 始点
     */
    private boolean mIsThumbStartIconEnable;
    /**
     * テキスト検索結果の矢印画像 終端
     */
    private boolean mIsThumbEndIconEnable;
    /**
     * 縦方向用1行Scroll判定フラグ
     */
    private boolean mIsLineScroll;
    /**
     * XMDFの発行するException用リスナー
     *
     */
    public static interface OnXmdfExceptionListener {
        public void onXmdfException(Exception e);
    }

    /**
     * 復帰用の書籍データ
     */
    private BookData mRestoreBookData;
    /**
     * 背景色
     */
    private int mBgColor;

    /**
     * ズーム画面
     */
    private TextPanelView mPartialZoomView;

    private Dialog mMarkerMemoDialog = null;

    /**
     * 横書きテキストの1行スクロール。移動量が一定値を超えたら上下キーを押下する。
     */
    private void horizontalTextLineScroll() {
        // Scrolls one line per 32 units of accumulated vertical movement and keeps the remainder,
        // e.g. a distance of 70 presses once and leaves 38 for the next call; flinging is disabled
        // once a line scroll fires.
        float absDistanceY = Math.abs(this.mDistanceY);
        float threshold = 32;
        if (absDistanceY >= threshold) {
            mIsEnableFling = false;
            float distanceY = this.mDistanceY;
            // Positive distance steps down, negative steps up; the threshold is taken off in the
            // same direction so the accumulator moves toward zero.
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
        // mMarkInfo is dereferenced here without a null check, so it must be set before this is
        // called.
        if (mBookView == null || null == mMarkInfo.getMarkString()) {
            return -1;
        }

        try {
            // Single-element array so the helper can report the overlap count through an
            // out-parameter; it is read at the end to decide the -4 duplicate result.
            int[] markCount = {0};
            tempMarker.addAll(DeviceUtil.getOverlapMarkers(
                    mViewerContents.getTitleID(), mViewerContents.getVolNo(), model, markCount));

            // The limit check applies only when the new marker overlaps nothing (tempMarker is
            // empty); an overlapping edit replaces existing markers, so it may proceed even at 100
            // or more stored markers.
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

            ArrayList<MarkInfo> markInfos = new ArrayList<MarkInfo>();
            // 現在マークされているマーカーの情報を一時保存して削除する
            int tempMarkerSize = tempMarker.size();
            // Every overlapping marker is cleared from the view before the new one is placed, so
            // the engine measures the new range alone; each is kept in markInfos with its
            // memo-dependent colour so it can be restored afterwards.
            for (int i = 0; i < tempMarkerSize; i++) {
                MarkerModel markerModel = tempMarker.get(i);
                long flowId = markerModel.getMarkerFlowId();
                long flowIndex = markerModel.getMarkerIndex();
                long startOffset = markerModel.getMarkerStartOffset();
                long endOffset = markerModel.getMarkerEndOffset();
                String markstr = markerModel.getMarkerString();
                long lx = markerModel.getMarkerPos();
                long ly = 0;
                int colorType = markerModel.getMarkerType();
                MarkInfo info = new MarkInfo(flowId, flowIndex, startOffset, endOffset, markstr, lx, ly, colorType);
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
            // Reads back the mark at the centre of the first selected character, e.g. start x 100
            // with width 20 probes x 110; a null result means the engine did not place the mark
            // there.
            MarkInfo markerInfo = mBookView.getMarkController().getUserMarkPos(
                    mCharSelData.getStart_x() + mCharSelData.getStart_width()
                    / 2, mCharSelData.getStart_y()
                    + mCharSelData.getStart_height() / 2);

            //一時保存しておいたマーカーを復旧する。
            if (markerInfo == null) {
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
                for (int i = 0; i < markInfos.size(); i++) {
                    MarkInfo tmpMarkInfo = markInfos.get(i);

                    mBookView.getMarkController().setMarkColor(tmpMarkInfo.getMarkColor());
                    mBookView.getMarkController().setUserMark(tmpMarkInfo);
                }
                // Compares the end offset the engine actually assigned with the requested one; a
                // shorter end means the engine clipped the selection, so the marker is rejected
                // with -3 and the pre-edit marker is written back to the database.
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
                String markStr = markerInfo.getMarkString();
                model.setMarkerString(new String(markStr));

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
                    return -4;
                } else if (!isMultiple
                        && markCount[0] > 1) {
                    return -4;
                }
                return 0;
            }

        } catch (BookmarkException e) {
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
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Keys 23, 66 and 67 are handled on release (action 1); all other keys on press (action
        // 0), so each key is handled only once per press.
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

    private boolean isPressKeyScrollable() {
        int bookViewStatus = getBookViewStatus();
        // Key scrolling is allowed in states 2, 3 and 4, or while a book is showing in flow-search
        // display.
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
        mPartialZoomView.setTextBackGroundColor(TextPanelView.toTextBackGroundColor(mBgColor));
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
        // With no listener the exception is wrapped in a RuntimeException and thrown to the caller
        // rather than being dropped.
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
        // mContext must be a ViewerBaseActivity; sample contents never get the long-press marker
        // action.
        if (!((ViewerBaseActivity) mContext).getSampleContents()) {
            mMarkerRunnable.setPosition(event);
            // The marker action runs after 500 ms unless the runnable is removed first, which is
            // how a long press is told apart from a tap.
            mMarkerHandler.postDelayed(mMarkerRunnable, 500L);
        }
    }

    private void pressKey(int keyCode, boolean isRepeat) {
        if (mBookView == null) {
            return;
        }
        int keyOption;
        // Comic pages pass option 16 to every key press; other content passes 0.
        if (isShowingComicPage()) {
            keyOption = 16;
        } else {
            keyOption = 0;
        }
        handled: {
            // Key 66 skips the switch and reaches the Enter handling directly, as does case 23
            // through its plain break; every other key leaves through break handled.
            if (keyCode != 66) {
                switch (keyCode) {
                    case 19:
                        if (!isBigImage()) {
                            // In a book whose font direction is true, up and down set the scroll
                            // layout direction and animation before the key is passed on; an
                            // oversized image ignores up and down.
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
                            // In comic flow display, left maps to the down key and right to the up
                            // key, giving page order for that layout.
                            if (isDisplayFlowComic()) {
                                mBookView.getKeyController().pressDownKey(isRepeat, true, keyOption);
                                break handled;
                            }
                            // For an oversized image, left and right become up or down presses
                            // depending on font direction, each with its own animation code.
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
                    case 23:
                        break;
                    default:
                        break handled;
                }
            }
            // 決定・Enterキー
            int bookViewStatus = getBookViewStatus();
            mBookView.getKeyController().pressEnterKey();
            checkCoreStateChange(bookViewStatus);
            // Enter may leave the view paused; it is resumed so drawing continues.
            if (mBookView.pauseCheck()) {
                mBookView.resume();
            }
        }
        // Animation code 6 is set after every key, including keys that were ignored.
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
        // Drawing is turned back on (reregistMarker turns it off with '\0') before redrawing, so
        // the new marker shows at once.
        mBookView.drawControl('\u00ff');
        mBookView.redraw();
    }

    private void reloadScreenSize() {
        FontInfo fontInfo = getFontInfo();
        if (fontInfo != null) {
            // Needs mRestoreBookData to be set; nothing happens while font information is
            // unavailable.
            updateScreenSize(mRestoreBookData.getContentsPath(), fontInfo.getMagnifyRate());
        }
    }

    /**
     * メモを付けてマーカーを登録し直す。重複する場合は選択ダイアログを表示する。
     */
    private void reregistMarker(String memo) {
        // Drawing is paused while markers are cleared and restored, so the intermediate states are
        // not shown.
        mBookView.drawControl('\0');
        ArrayList<MarkerModel> list = new ArrayList<>();
        MarkerModel model = createMarkerModel(mMarkInfo, memo);
        int correctMarker = isCorrectMarker(model, list, false);
        if (correctMarker == 0) {
            registMarkerAndRedraw(model, list);
            return;
        }
        // On a duplicate, the user picks in a dialog; both confirm and cancel clear mMarkInfo so
        // the next selection starts fresh, and cancel restores drawing.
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
        // For any other error drawing is restored here, since the error dialogs have already been
        // shown inside isCorrectMarker.
        mBookView.drawControl('\u00ff');
        mBookView.redraw();
    }

    public static boolean getIsThumbEndIconEnable(XmdfUIBase base) {
        return base.mIsThumbEndIconEnable;
    }

    public static void notifyCoreStateChange(XmdfUIBase base) {
        base.callCoreStateChangeListener();
    }

    private void showMarkerMemoDialog(String memo, boolean isEdit) {
        // Clears the memo work buffer so text typed for an earlier marker does not carry over into
        // this dialog.
        mMemoTemp = null;
        mMarkerMemoDialog = DialogUtil.createMarkerMemoDialog(new ContextThemeWrapper(mContext, 2131886616), 2131493028,
                memo, isEdit, mMarkerMemoFuncListener, mMarkerMemoCancelFuncListener);
        mMarkerMemoDialog.show();
    }

}
