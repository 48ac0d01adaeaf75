/*
 * Runs on each global layout of the viewer activity's window. Unless the activity is finishing, it
 * returns to full screen when the ViewerSettings boolean is true and little of the window is
 * hidden. It then posts a mode-1 PostRefreshRunnable unless the controller's menu is shown. Any
 * exception is swallowed.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.graphics.Rect;
import android.os.Handler;
import android.view.ViewTreeObserver;

import app.ui.listeners.ViewerController;
import app.prefs.ViewerSettings;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ViewerBaseActivity activity;

    public GlobalLayoutListener(ViewerBaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        ViewerBaseActivity activity = this.activity;
        try {
            if (!activity.isFinishing()) {
                if (ViewerSettings.readBooleanSetting(activity)) {
                    Rect rect = new Rect();
                    // The visible frame excludes whatever covers the window, so rect.bottom sits
                    // above the root's bottom edge by the covered height.
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // Example: height 2000 and rect.bottom 1750 hide 250 px, which is within the
                    // 300 px limit, so full screen is set; rect.bottom 1200 hides 800 px and
                    // changes nothing.
                    int height = activity.getWindow().getDecorView().getRootView().getHeight();
                    // Go back to full screen once at most 15% of the root view is hidden.
                    if ((height - rect.bottom) <= (((double) height) * 0.15)) {
                        activity.setFullScreen(true);
                    }
                }
                ViewerController controller = activity.mController;
                if (controller == null || !controller.menuShown) {
                    // Posting defers the redraw until after this layout callback returns.
                    new Handler().post(new PostRefreshRunnable(activity, 1));
                }
            }
        } catch (Exception ignored){
        }
    }
}
