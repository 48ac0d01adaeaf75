/*
 * Binder-side implementation of ICustomToastService inside the toast service. Each method only
 * wraps its arguments in a runnable and posts it to the service handler. So it returns at once,
 * and all toast work runs on the handler's thread in posting order, not on the binder thread.
 */
package toast.ui;

import app.network.lifecycle.SuspendRunnable;
import app.network.lifecycle.SyncRunnable;

import io.buffer.ShowRunnable;

import jp.telbevo.reader.service.toast.ICustomToastService;
import jp.telbevo.reader.toast.CustomToastService;

import toast.tasks.ForceHideRunnable;

public final class ToastServiceStub extends ICustomToastService.Stub {

    public final CustomToastService service;

    /**
     * コンストラクタ.
     *
     * @param service
     */
    public ToastServiceStub(final CustomToastService service) {
        this.service = service;
    }

    @Override
    public void forceHide() {
        final Runnable runnable = new ForceHideRunnable(this);
        this.service.handler.post(runnable);
    }

    @Override
    public void hide(final String key) {
        final Runnable runnable = new SyncRunnable(15, this, key);
        this.service.handler.post(runnable);
    }

    @Override
    public void hideProcessingToast() {
        // ToastActionRunnable codes used here: 0 refresh, 1 suspend all, 2 resume all, 3 show
        // processing, 4 hide processing.
        final Runnable runnable = new ToastActionRunnable(this, 4);
        this.service.handler.post(runnable);
    }

    @Override
    public void refreshHeightToast() {
        final Runnable runnable = new ToastActionRunnable(this, 0);
        this.service.handler.post(runnable);
    }

    @Override
    public void resumeAllShow() {
        final Runnable runnable = new ToastActionRunnable(this, 2);
        this.service.handler.post(runnable);
    }

    @Override
    public void setSuspend(final boolean suspend) {
        final Runnable runnable = new SuspendRunnable(2, this, suspend);
        this.service.handler.post(runnable);
    }

    @Override
    public void show(final String message, final String keyPrefix, final boolean isClosing) {
        final Runnable runnable = new ShowRunnable(this, keyPrefix, message, isClosing);
        this.service.handler.post(runnable);
    }

    @Override
    public String showDuration(final String message, final boolean isClosing, final int duration) {
        // The key is built and returned before the toast is shown, so the caller can hide it
        // later. Two calls in the same millisecond get the same key, and ShowToastRunnable then
        // ignores the second one.
        final String pageKey = "MyToast" + System.currentTimeMillis();
        final Runnable runnable = new ShowToastRunnable(this, pageKey, message, isClosing, duration);
        this.service.handler.post(runnable);
        return pageKey;
    }

    @Override
    public void showProcessingToast() {
        final Runnable runnable = new ToastActionRunnable(this, 3);
        this.service.handler.post(runnable);
    }

    @Override
    public void suspendAllHide() {
        final Runnable runnable = new ToastActionRunnable(this, 1);
        this.service.handler.post(runnable);

    }
}
