package app.network.lifecycle;

import android.content.Context;

import app.storage.MarlinManager;
import jp.telbevo.reader.toast.CustomToastService;

import toast.ui.ToastServiceStub;
import toast.ui.ToastWindow;

/**
 * Runnable shared by several owners; the id selects the work. 5: the DRM manager initializes on its
 * own thread; 15: the toast service hides a toast.
 */
public final class SyncRunnable implements Runnable {

    public final int id;
    public final Object target;
    public final Object arg;

    public SyncRunnable(final int id, final Object target, final Object arg) {
        this.id = id;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 5:
                ((MarlinManager) this.target).initializeMarlin((Context) this.arg);
                return;
            default: {
                // 指定キーのトーストを閉じて管理から外す
                final CustomToastService service = ((ToastServiceStub) this.target).service;
                final String key = (String) this.arg;
                CustomToastService.initStores(service);
                try {
                    final ToastWindow view = CustomToastService.pageViews.remove(key);
                    if (view != null) {
                        view.cancel();
                    }
                    CustomToastService.shownKeys.remove(key);
                    CustomToastService.pageKeys.remove(key);
                    CustomToastService.updateVisibility(service);
                } catch (final Exception ex) {
                    CustomToastService.clearStores();
                }
                return;
            }
        }
    }
}
