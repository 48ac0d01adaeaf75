/*
 * Both callbacks change only the status bars, through windowWrapper: onOpenRequested shows them
 * and onOpenCancelled hides them. windowWrapper must be assigned before either callback runs,
 * since both call it directly.
 */
package app.statusbar;

import android.app.Activity;
import android.view.WindowManager;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.afterreading.ViewerOpenListener;

/**
 * Status bar of the web page from API 30: hidden while a reading page is open, shown again for
 * every other page, through the window's insets controller.
 */
public final class FullscreenStatusBarController implements ViewerOpenListener {
    public Activity activity;
    public WindowInsetsControllerCompat windowWrapper;
    public WindowManager.LayoutParams attributes;

    @Override
    public void onOpenRequested() {
        windowWrapper.show(WindowInsetsCompat.Type.statusBars());
    }

    @Override
    public void onOpenCancelled() {
        windowWrapper.hide(WindowInsetsCompat.Type.statusBars());
    }
}
