/*
 * Reapplies full screen when the system UI visibility flags drop to 0 while the activity is not
 * finishing, its font menu is visible and the ViewerSettings boolean is true. Any other change is
 * ignored.
 */
package jp.telbevo.reader.commonmenu.viewer;

import android.view.View;

import app.prefs.ViewerSettings;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final ViewerBaseActivity activity;

    public SystemUiVisibilityListener(ViewerBaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        ViewerBaseActivity activity = this.activity;

        if ((!activity.isFinishing()) && (activity.isVisibleFontMenu()) && (visibility == 0)) {
            if (ViewerSettings.readBooleanSetting(activity)) {
                activity.setFullScreen(true);
            }
        }
    }
}
