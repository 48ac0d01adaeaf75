/*
 * Carries out one of the service's bulk toast actions on the handler thread, chosen by the action
 * code given at construction. Each branch first prepares the service's static stores, then reads
 * or changes the views and flags held there; an exception in any branch clears all stores instead
 * of propagating. Any code other than 0 to 3 falls to the default branch, which hides the
 * processing toast.
 */
package toast.ui;

import android.view.View;

import java.util.Map;

import jp.telbevo.reader.toast.CustomToastService;

public final class ToastActionRunnable implements Runnable {

    /**
     * アクションの種類. 0 = refreshHeightToast 1 = suspendAllHide 2 = resumeAllShow 3 =
     * showProcessingToast それ以外 = hideProcessingToast
     */
    public final int action;

    public final ToastServiceStub stub;

    public ToastActionRunnable(final ToastServiceStub stub, final int action) {
        this.action = action;
        this.stub = stub;
    }

    @Override
    public final void run() {
        final CustomToastService service = this.stub.service;
        switch (this.action) {
            case 0: // refreshHeightToast
                CustomToastService.initStores(service);
                try {
                    final int pageSize = CustomToastService.pageKeys.size();
                    // Walks pageKeys by index; keys whose view is missing are skipped in this
                    // branch.
                    for (int i = 0; i < pageSize; i++) {
                        final String pageKey = CustomToastService.pageKeys.get(i);
                        final ToastWindow view = CustomToastService.pageViews.get(pageKey);
                        if (view != null) {
                            if (view.systemWindow) {
                                // System windows are shown again instead of just made visible;
                                // 4000 does not equal Toast.LENGTH_LONG, so ToastWindow picks the
                                // short length.
                                view.show(4000);
                            } else {
                                view.setViewVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (final Exception ex) {
                    CustomToastService.clearStores();
                }
                break;

            case 1: // suspendAllHide
                CustomToastService.initStores(service);
                try {
                    // The flag is set before the views are hidden, so it stays true even if a view
                    // throws partway and the stores are cleared.
                    service.suppressed = true;
                    for (final Map.Entry<String, ToastWindow> entry : CustomToastService.pageViews.entrySet()) {
                        final ToastWindow view = entry.getValue();
                        // Hides every view in pageViews, system or not, without removing it, so
                        // resumeAllShow can make it visible again.
                        view.setViewVisibility(View.INVISIBLE);
                    }
                } catch (final Exception ex) {
                    CustomToastService.clearStores();
                }
                break;

            case 2: // resumeAllShow
                CustomToastService.initStores(service);
                try {
                    service.suppressed = false;
                    final int pageSize = CustomToastService.pageKeys.size();
                    String pageKey = null;
                    for (int i = 0; i < pageSize; i++) {
                        pageKey = CustomToastService.pageKeys.get(i);
                        final ToastWindow view = CustomToastService.pageViews.get(pageKey);
                        // No null check is made here, so every key in pageKeys needs a view in
                        // pageViews; otherwise the branch ends in the catch and clears the stores.
                        view.setViewVisibility(View.VISIBLE);
                    }
                } catch (final Exception ex) {
                    CustomToastService.clearStores();
                }
                break;

            case 3: // showProcessingToast
                CustomToastService.initStores(service);
                try {
                    service.showAllToasts = true;
                    // updateVisibility runs after the flag is set, so it sees the new value.
                    CustomToastService.updateVisibility(service);
                } catch (final Exception ex) {
                    CustomToastService.clearStores();
                }
                break;

            default: // hideProcessingToast
                CustomToastService.initStores(service);
                try {
                    service.showAllToasts = false;
                    // Same order as the show branch: the flag changes first, then updateVisibility
                    // reads it.
                    CustomToastService.updateVisibility(service);
                } catch (final Exception ex) {
                    CustomToastService.clearStores();
                }
                break;
        }
    }
}
