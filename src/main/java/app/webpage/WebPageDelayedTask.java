/*
 * Deferred work for WebPageBaseActivity, run when posted; the type chosen at construction selects
 * the branch.
 */
package app.webpage;

import app.display.Logger2;
import app.storage.DomainListManager;

/**
 * WebPageBaseActivityの遅延実行処理。
 */
public final class WebPageDelayedTask implements Runnable {

    // 0: ドメインリスト更新, その他: ビューアへの通知
    public final int type;
    public final WebPageBaseActivity activity;

    public WebPageDelayedTask(final WebPageBaseActivity target, final int runnableType) {
        this.type = runnableType;
        this.activity = target;
    }

    @Override
    public final void run() {
        WebPageBaseActivity activity = this.activity;
        switch (this.type) {
            case 0:
                DomainListManager.getInstance().refreshDomainList();
                // Clearing handler re-arms scheduling: WebPageUserListener.OnSetUserInfo calls
                // scheduleTask only while activity.handler is null.
                activity.handler = null;
                Logger2.trace();
                return;
            default:
                // With no statusBarController set, this branch does nothing.
                if (activity.statusBarController != null) {
                    activity.statusBarController.onOpenCancelled();
                }
                return;
        }
    }

}
