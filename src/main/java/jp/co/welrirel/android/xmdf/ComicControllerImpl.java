/*
 * Java side of page-view control: each public method forwards to a private native method of the
 * same name with a JNI_ prefix. The native library is loaded in a static initializer before any of
 * these calls can run. Every public method catches any Exception, hands it to
 * dispatchXmdfException on the UI base object from AbstractXmdfActivity, and then returns
 * normally. The getters return 0 on failure, and the void methods return with no sign of the
 * error. The heap value passed to the constructor is kept in heapPtr.
 */
package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

/**
 * PageView制御を行う。
 *
 */

public class ComicControllerImpl implements ComicController {

    private long heapPtr=0;

    static {
        // Runs once, when the class is initialized; if the library cannot be found, the load
        // throws UnsatisfiedLinkError, and no native method here can be called.
        System.loadLibrary("telbevo");
    }

//-----------------------------------------------------------------
    // ConstructorGroup
    //-----------------------------------------------------------------
    /**
     * PageView制御を行う。
     */
    public ComicControllerImpl(long heap) {
        this.heapPtr = heap;
    }

//-----------------------------------------------------------------
    // PublicMethodGroup
    //-----------------------------------------------------------------
    /**
     * PageViewレベルの取得。
     * @return : PageViewレベルの設定値
     */
    public int getPageViewLevel() {
        try {
            // On failure this returns 0, which a caller cannot tell apart from a real level of 0.
            return JNI_getPageViewLevel();
        } catch (Exception e) {
            // The exception is reported rather than rethrown, so callers of this controller never
            // see it directly.
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return (0);
        }
    }

    /**
     * PageViewレベルの取得。
     * @return :取得したPageViewレベル数
     */
    public int getPageViewLevelNum() {
        try {
            return JNI_getPageViewLevelNum();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
            return (0);
        }
    }

    /**
     * PageViewを開く。
     */
    public void openPageView() {
        try {
            // Failures are dispatched and then swallowed, so the caller gets no result to tell
            // whether the page view opened.
            JNI_openPageView();
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

    /**
     * PageViewのレベル設定。
     * @param level : PageViewレベル設定値
     */
    public void setPageViewLevel(int level) {
        try {
            JNI_setPageViewLevel( level);
        } catch (Exception e) {
            AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
        }
    }

//-----------------------------------------------------------------
    // NativeGroup
    //-----------------------------------------------------------------
    private native int JNI_getPageViewLevel();
    /**
     * JNI binds these by package, class and method name, so renaming any of them or moving the
     * class breaks the link to the native library.
     */
    private native int JNI_getPageViewLevelNum();
    private native void JNI_openPageView();
    private native void JNI_setPageViewLevel(int level);
}
