/*
 * Moves the reader's position in a book through native methods (by cell, index, rate or bookmark,
 * to either end, or through history) and asks whether a page exists in either direction. Each
 * public jump runs the same sequence. It clears the shared XmdfPageDrawInfos store and calls the
 * matching Impl method, which wraps one JNI_ call and passes any Exception to
 * dispatchXmdfException. It then sets the zoom text background colour and calls pageMoved with the
 * direction from the current font info. Because the Impl methods catch failures, the UI steps run
 * even when the native jump threw.
 */
package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;
import jp.co.welrirel.android.xmdf.depend.XmdfPageDrawInfos;

/**
 * ページ移動機能実装
 *
 */
public class PageControllerImpl implements PageController {
    /** ネイティブ側のHeapポインタ */
    private long heapPtr = 0;

    /**
     * コンストラクタ
     * @param heapPtr HeapPtr
     */
    public PageControllerImpl(long heapPtr) {
        this.heapPtr = heapPtr;
    }

    /**
     * False is both the native answer for no earlier page and the value returned after an
     * exception, so a failure reads as no earlier page.
     */
    public boolean hasBackwardPage() {
        try {
            return JNI_checkTurnBackward();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return false;
        }
    }

    /**
     * Same as hasBackwardPage for the forward direction; an exception also yields false.
     */
    public boolean hasForwardPage() {
        try {
            return JNI_checkTurnForward();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return false;
        }
    }

    /**
     * Clearing comes before the jump and the notification after it; pageMoved receives the
     * direction that getFontInfo() reports at the time of the call.
     */
    public void jumpByCell(int num) {
        XmdfPageDrawInfos.clear();

        jumpByCellImpl(num);

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());
    }

    /**
     * Public native-only variant: callers that use it directly get no draw-info clearing,
     * background colour update or pageMoved call.
     */
    public void jumpByCellImpl(int num) {
        try {
            JNI_jumpByCell(num);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    /**
     * The four arguments go to the native call unchanged; the interface names them flowIndex,
     * offset, align and reserve.
     */
    public void jumpByIndex(int index, int offset, boolean adjustPos, boolean enableFlowOnlyMode) {
        XmdfPageDrawInfos.clear();

        jumpByIndexImpl(index, offset, adjustPos, enableFlowOnlyMode);

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());
    }

    public void jumpByIndexImpl(int index, int offset, boolean adjustPos, boolean enableFlowOnlyMode) {
        try {
            JNI_jumpByIndex(index, offset, adjustPos, enableFlowOnlyMode);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    /**
     * The rate goes to native code with no range check on the Java side.
     */
    public void jumpByRate(int rate) {
        XmdfPageDrawInfos.clear();

        jumpByRateImpl(rate);

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());
    }

    public void jumpByRateImpl(int rate) {
        try {
            JNI_jumpByRate(rate);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    /**
     * The bookmark object is passed straight to native code, and a null bookmark is not checked
     * here.
     */
    public void jumpToBookMark(BookMark bm) {
        XmdfPageDrawInfos.clear();

        jumpToBookMarkImpl(bm);

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());
    }

    public void jumpToBookMarkImpl(BookMark bm) {
        try {
            JNI_jumpToBookMark(bm);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    public void jumpToEnd() {
        XmdfPageDrawInfos.clear();

        jumpToEndImpl();

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());
    }

    public void jumpToEndImpl() {
        try {
            JNI_jumpToEnd();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    public void jumpToTop() {
        XmdfPageDrawInfos.clear();

        jumpToTopImpl();

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());
    }

    public void jumpToTopImpl() {
        try {
            JNI_jumpToTop();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    /**
     * History moves follow the same clear, move, recolour and notify sequence as the other jumps.
     */
    public void nextHistory() {
        XmdfPageDrawInfos.clear();

        nextHistoryImpl();

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());
    }

    public void nextHistoryImpl() {
        try {
            JNI_nextHistory();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    public void prevHistory() {
        XmdfPageDrawInfos.clear();

        prevHistoryImpl();

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());
    }

    public void prevHistoryImpl() {
        try {
            JNI_prevHistory();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    private native boolean JNI_checkTurnBackward();

    private native boolean JNI_checkTurnForward();

    private native void JNI_jumpByCell(int num);

    private native void JNI_jumpByIndex(int index, int offset, boolean adjustPos,
            boolean enableFlowOnlyMode);

    private native void JNI_jumpByRate(int rate);

    private native void JNI_jumpToBookMark(BookMark bm);

    private native void JNI_jumpToEnd();

    private native void JNI_jumpToTop();

    private native void JNI_nextHistory();

    private native void JNI_prevHistory();

    static {
        // Loads the native library at class initialisation, so the JNI_ methods are bound before
        // any instance is used.
        System.loadLibrary("telbevo");
    }
}
