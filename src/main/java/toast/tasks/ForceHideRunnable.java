/*
 * Resets the custom toast service's stores when run. clearStores runs first and initStores second,
 * with the service the stub holds, so the rebuilt stores are not cleared afterwards.
 */
package toast.tasks;

import jp.telbevo.reader.toast.CustomToastService;

import toast.ui.ToastServiceStub;

/** The toast service closes every toast it shows. */
public final class ForceHideRunnable implements Runnable {

    public final ToastServiceStub stub;

    public ForceHideRunnable(final ToastServiceStub stub) {
        this.stub = stub;
    }

    @Override
    public final void run() {
        CustomToastService.clearStores();
        CustomToastService.initStores(this.stub.service);
    }
}
