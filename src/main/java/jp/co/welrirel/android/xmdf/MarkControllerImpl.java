/*
 * Forwards mark operations to native methods in the telbevo library: setting, clearing, jumping to
 * and reading user marks, the mark colour, and the character selection range. Each method wraps
 * one JNI_ call. A thrown Exception is handed to dispatchXmdfException on the UI base and replaced
 * by a fallback. The fallback is a new PointerInfo for the rectangle and selection calls, 0 for
 * the colour, null for the mark lookup, and nothing for the void calls.
 */
package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;
import jp.co.welrirel.android.xmdfBook.PointerInfo;

/**
 * マーク制御機能
 *
 */
public final class MarkControllerImpl implements MarkController {

    /** マーク可否情報タイプ定数  マスク可否情報              */
    public static final int MARK_PERMIT_TYPE_MASKON = 1;

    /** マーク可否情報タイプ定数  マスク制御なし              */
    public static final int MARK_PERMIT_TYPE_UNLIMITED = 2;

    /** ネイティブ側のHeapポインタ */
    private long heapPtr = 0;

    /** コンストラクタ */
    public MarkControllerImpl(long heapPtr) {
        this.heapPtr = heapPtr;
    }

    /**
     * On failure the caller gets an empty PointerInfo rather than null, so a null check cannot
     * detect the error.
     */
    public PointerInfo changeCharSel(boolean isStart, int pixelX, int pixelY) {
        try {
            return JNI_changeCharSelRange(isStart, pixelX, pixelY);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return new PointerInfo();
        }
    }

    public void clearAllUserMark() {
        try {
            JNI_clearAllUserMark();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    public void clearUserMark(MarkInfo mi) {
        try {
            JNI_clearUserMark(mi);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    public int getMarkColor() {
        try {
            return JNI_getMarkColor();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return 0;
        }
    }

    public PointerInfo getMarkRect(MarkInfo mi) {
        try {
            return JNI_getMarkRect(mi);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return new PointerInfo();
        }
    }

    /**
     * Returns null after dispatching a native exception, so callers must check the result before
     * using it.
     */
    public MarkInfo getUserMarkPos(int flowIndex, int offset) {
        try {
            return JNI_getUserMarkPos(flowIndex, offset);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return null;
        }
    }

    /**
     * Only the native jump and the exception dispatch happen here; unlike the PageControllerImpl
     * jumps, there is no XmdfPageDrawInfos clearing and no pageMoved call.
     */
    public void jumpUserMark(MarkInfo mi) {
        try {
            JNI_jumpUserMark(mi);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    public void setMarkColor(int markColor) {
        try {
            JNI_setMarkColor(markColor);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    public void setUserMark(MarkInfo mi) {
        try {
            JNI_setUserMark(mi);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    private native PointerInfo JNI_changeCharSelRange(boolean isStart, int pixelX,
            int pixelY);

    private native void JNI_clearAllUserMark();

    private native void JNI_clearUserMark(MarkInfo mi);

    private native int JNI_getMarkColor();

    private native PointerInfo JNI_getMarkRect(MarkInfo mi);

    private native MarkInfo JNI_getUserMarkPos(int flowIndex, int offset);

    private native void JNI_jumpUserMark(MarkInfo mi);

    private native void JNI_setMarkColor(int markColor);

    private native void JNI_setUserMark(MarkInfo mi);

    static {
        // Loads the same native library as the other controllers when the class is first
        // initialised.
        System.loadLibrary("telbevo");
    }

}
