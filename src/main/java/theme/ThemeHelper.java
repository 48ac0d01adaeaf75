/*
 * Gives the theme to set first, then requests window features through the screen that apply binds.
 */
package theme;

import android.app.Activity;

import jp.telbevo.reader.R;

/**
 * The window theme of the classic (non-Compose) screens: the theme to set before the window is
 * made, and the window features a screen asks on top of it once the helper is applied to it.
 */
public final class ThemeHelper {
    private Activity activity;

    public int getThemeResId() {
        return R.style.AppTheme;
    }

    /** Binds the helper to the screen whose window it sets up. */
    public void apply(Activity activity) {
        this.activity = activity;
    }

    /** Asks the bound screen's window for a feature (a Window.FEATURE_* value), before setContentView. */
    public void setOption(int feature) {
        // Needs apply first, since the activity field starts null; Android accepts feature
        // requests only before the content view is set.
        activity.requestWindowFeature(feature);
    }
}
