/*
 * Watches system UI visibility for the activity's view; when the bit tested below is clear while a
 * BinB URL is shown, it posts a WebPageDelayedTask of type 1, which tells statusBarController the
 * open was cancelled.
 */
package app.webpage;

import android.view.View;

import java.util.ResourceBundle;

import app.afterreading.AfterReadingLauncher;
import viewer.BinBUrls;

/**
 * システムUI可視性変更リスナ。
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    public final WebPageBaseActivity activity;
    public final View view;

    public SystemUiVisibilityListener(final WebPageBaseActivity owner, final View viewData) {
        this.activity = owner;
        this.view = viewData;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        WebPageBaseActivity owner = this.activity;
        View localView = this.view;
        // フルスクリーンフラグが解除された場合のみ処理する
        if ((visibility & 4) != 0) {
            return;
        }
        // AfterReadingLauncherのクラス初期化を行う
        ResourceBundle bundle = AfterReadingLauncher.bundle;
        if (BinBUrls.isBinBUrl(owner.url)) {
            // Posted to the view, so the task runs on the UI thread 300 ms later.
            localView.postDelayed(new WebPageDelayedTask(owner, 1), 300L);
        }
    }
}
