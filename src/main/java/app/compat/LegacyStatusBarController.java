/*
 * Switches the status bar through the decor view's system UI flags as an open request arrives or
 * is cancelled.
 */
package app.compat;

import android.app.Activity;
import android.view.View;

import app.afterreading.ViewerOpenListener;

/**
 * Status bar of the web page before API 30: hidden while a reading page is open, shown again for
 * every other page, through the decor view's system UI flags.
 */
public final class LegacyStatusBarController implements ViewerOpenListener {
    public final Activity activity;
    public final View decorView;

    public LegacyStatusBarController(Activity activity, View decorView) {
        this.activity = activity;
        this.decorView = decorView;
    }

    @Override
    public void onOpenRequested() {
        // Clears every flag, FULLSCREEN included, so the status bar shows.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void onOpenCancelled() {
        // Replaces the flags with FULLSCREEN alone, which hides the status bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
