package app.network.lifecycle;

import jp.telbevo.reader.toast.CustomToastService;

import toast.ui.ToastServiceStub;

/** Runnable shared by several owners; the id selects the work. 2: the toast service suspends or resumes its toasts. */
public final class SuspendRunnable implements Runnable {

    public final int id;
    public final Object target;
    public final boolean value;

    public SuspendRunnable(final int id, final Object target, final boolean value) {
        this.id = id;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.id) {
            default: {
                final CustomToastService service = ((ToastServiceStub) this.target).service;
                CustomToastService.initStores(service);
                try {
                    // 一時停止中は最前面のトーストも表示しない
                    service.suppressed = this.value;
                    CustomToastService.updateVisibility(service);
                } catch (final Exception ex) {
                    CustomToastService.clearStores();
                }
                return;
            }
        }
    }
}
