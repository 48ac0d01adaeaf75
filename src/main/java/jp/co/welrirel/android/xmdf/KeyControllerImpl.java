/*
 * Relays reader key presses (arrow, line, page, slide, index, clear and enter keys) to native
 * methods in the telbevo library, and keeps native failures from reaching the caller. Each wrapper
 * calls one JNI_ method inside a try block. Any Exception goes to dispatchXmdfException on the UI
 * base from AbstractXmdfActivity, and the method then returns a fixed value instead. Page up and
 * page down add steps around the native move: the shared XmdfPageDrawInfos store is cleared first,
 * then the zoom text background colour is set and pageMoved is called with the current font
 * direction. The diagonal keys and the enter-key event make no native call and return constants.
 */
package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;
import jp.co.welrirel.android.xmdf.depend.XmdfPageDrawInfos;

/**
 * キー制御機能実装
 *
 */
public class KeyControllerImpl implements KeyController {
    /** ネイティブ側のHeapポインタ */
    private long heapPtr = 0;

    /**
     * コンストラクタ
     * @param heapPtr HeapPtr
     */
    public KeyControllerImpl(long heapPtr) {
        this.heapPtr = heapPtr;
    }

    /**
     * Returns whatever the native check reports, and 0 after a native exception, so a native
     * result of 0 and a failure look the same to the caller.
     */
    public int checkDirectionKey() {
        try {
            return JNI_checkDirectionKey();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return 0;
        }
    }

    /**
     * Has no native counterpart and always returns null, so callers must handle a null event.
     */
    public EventExecInfo getEnterKeyEvent() {
        // 現状は未対応です
        return null;
    }

    /**
     * The native exception is passed to the UI dispatcher and then swallowed, so the caller gets
     * no sign that the clear failed.
     */
    public void pressClearKey() {
        try {
            JNI_pressClearKey();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    /**
     * The native result is returned as is, and true is returned after an exception has been
     * dispatched; mode is passed through unchanged. The left, right, up, line, index and slide key
     * methods below follow the same pattern, with true as the failure value.
     */
    public boolean pressDownKey(boolean isBookMarked, boolean saveHistory, int mode) {
        try {
            return JNI_pressDownKey(isBookMarked, saveHistory, mode);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    /**
     * The native method returns nothing, so the result is always 1, whether or not the native call
     * threw.
     */
    public int pressEnterKey() {
        try {
            JNI_pressEnterKey();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return 1;
    }

    /**
     * This and the other three diagonal methods return false without touching the native side,
     * while the supported keys return true when they fail.
     */
    public boolean pressLeftDownKey(boolean isBookMarked, boolean saveHistory, int mode) {
        // 未対応
        return false;
    }

    public boolean pressLeftKey(boolean isBookMarked, boolean saveHistory, int mode) {
        try {
            return JNI_pressLeftKey(isBookMarked, saveHistory, mode);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    public boolean pressLeftUpKey(boolean isBookMarked, boolean saveHistory, int mode) {
        // 未対応
        return false;
    }

    public boolean pressLineDownKey(boolean isBookMarked, boolean saveHistory) {
        try {
            return JNI_pressLineDownKey(isBookMarked, saveHistory);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    public boolean pressLineUpKey(boolean isBookMarked, boolean saveHistory) {
        try {
            return JNI_pressLineUpKey(isBookMarked, saveHistory);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    public boolean pressNextIndexKey(boolean isBookMarked, boolean saveHistory) {
        try {
            return JNI_pressNextIndexKey(isBookMarked, saveHistory);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    /**
     * Clears XmdfPageDrawInfos, moves through pressPageDownKeyImpl, then reapplies the zoom text
     * background colour and reports the move. The last two steps run even if the native move
     * threw, because the Impl method catches the exception and returns true.
     */
    public boolean pressPageDownKey(boolean isBookMarked, boolean saveHistory) {
        XmdfPageDrawInfos.clear();

        // The result is held so the recolour and notify steps below can run before it is returned.
        boolean retval = pressPageDownKeyImpl(isBookMarked, saveHistory);

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());

        return retval;
    }

    /**
     * Native move only: calling this directly skips the draw-info clearing, background colour and
     * pageMoved steps that pressPageDownKey adds.
     */
    public boolean pressPageDownKeyImpl(boolean isBookMarked, boolean saveHistory) {
        try {
            return JNI_pressPageDownKey(isBookMarked, saveHistory);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    /**
     * Same clear, move, recolour and notify sequence as pressPageDownKey, in the backward
     * direction.
     */
    public boolean pressPageUpKey(boolean isBookMarked, boolean saveHistory) {
        XmdfPageDrawInfos.clear();

        boolean retval = pressPageUpKeyImpl(isBookMarked, saveHistory);

        // 強制的にテキスト背景色設定を行う
        AbstractXmdfActivity.getmXmdfUiBase().setZoomTextBackGroundColor();

        // ページ移動通知
        AbstractXmdfActivity.getmXmdfUiBase().pageMoved(AbstractXmdfActivity.getmXmdfUiBase().getFontInfo().getDirection());

        return retval;
    }

    /**
     * Native move only, without the UI steps of pressPageUpKey; returns true if the native call
     * throws.
     */
    public boolean pressPageUpKeyImpl(boolean isBookMarked, boolean saveHistory) {
        try {
            return JNI_pressPageUpKey(isBookMarked, saveHistory);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    public boolean pressPrevIndexKey(boolean isBookMarked, boolean saveHistory) {
        try {
            return JNI_pressPrevIndexKey(isBookMarked, saveHistory);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    public boolean pressRightDownKey(boolean isBookMarked, boolean saveHistory, int mode) {
        // 未対応
        return false;
    }

    /**
     * Forwards to JNI_pressRigthKey with the same three arguments.
     */
    public boolean pressRightKey(boolean isBookMarked, boolean saveHistory, int mode) {
        try {
            return JNI_pressRigthKey(isBookMarked, saveHistory, mode);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    public boolean pressRightUpKey(boolean isBookMarked, boolean saveHistory, int mode) {
        // 未対応
        return false;
    }

    public boolean pressSlideDownKey(boolean isBookMarked, boolean saveHistory) {
        try {
            return JNI_pressSlideDownKey(isBookMarked, saveHistory);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    public boolean pressSlideUpKey(boolean isBookMarked, boolean saveHistory) {
        try {
            return JNI_pressSlideUpKey(isBookMarked, saveHistory);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    public boolean pressUpKey(boolean isBookMarked, boolean saveHistory, int mode) {
        try {
            return JNI_pressUpKey(isBookMarked, saveHistory, mode);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
        return true;
    }

    /**
     * Each native method is bound by its Java name and signature, so renaming one or changing its
     * parameters breaks the link to the telbevo library.
     */
    private native int JNI_checkDirectionKey();

    private native void JNI_pressClearKey();

    private native boolean JNI_pressDownKey(boolean isBookMarked,
            boolean saveHistory, int mode);

    private native void JNI_pressEnterKey();

    private native boolean JNI_pressLeftKey(boolean isBookMarked,
            boolean saveHistory, int mode);

    private native boolean JNI_pressLineDownKey(boolean isBookMarked, boolean saveHistory);

    private native boolean JNI_pressLineUpKey(boolean isBookMarked, boolean saveHistory);

    private native boolean JNI_pressNextIndexKey(boolean isBookMarked, boolean saveHistory);

    private native boolean JNI_pressPageDownKey(boolean isBookMarked, boolean saveHistory);

    private native boolean JNI_pressPageUpKey(boolean isBookMarked, boolean saveHistory);

    private native boolean JNI_pressPrevIndexKey(boolean isBookMarked, boolean saveHistory);

    private native boolean JNI_pressRigthKey(boolean isBookMarked,
            boolean saveHistory, int mode);

    private native boolean JNI_pressSlideDownKey(boolean isBookMarked,	boolean saveHistory);

    private native boolean JNI_pressSlideUpKey(boolean isBookMarked,
            boolean saveHistory);

    private native boolean JNI_pressUpKey(boolean isBookMarked,
            boolean saveHistory, int mode);

    static {
        // Runs once at class initialisation, before any instance exists, so the native methods are
        // bound before first use. If the library cannot be found, loadLibrary throws
        // UnsatisfiedLinkError and the class fails to initialise.
        System.loadLibrary("telbevo");
    }
}
