/*
 * Abstract frame layout that keeps the activity it was built with in a public field for
 * subclasses; the constructor logs its entry.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.app.Activity;
import android.widget.FrameLayout;

import app.display.Logger2;

public abstract class BaseViewerLayout extends FrameLayout {
    public Activity activity = null;

    /**
     * コンストラクタ
     *
     * @param activity Activity
     */
    public BaseViewerLayout(Activity activity) {
        super(activity);
        Logger2.logEnter();
        this.activity = activity;
    }
}
