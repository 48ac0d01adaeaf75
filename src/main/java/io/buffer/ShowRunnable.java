/*
 * Shows a custom toast for one key on behalf of the service in stub. It reuses the ToastWindow
 * stored for the key in CustomToastService's static maps, or inflates and registers a new one. It
 * then sets the message, shows it, records the key as shown and asks the service to update
 * visibility.
 */
package io.buffer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import jp.telbevo.reader.R;
import jp.telbevo.reader.toast.CustomToastService;

import toast.ui.ToastServiceStub;
import toast.ui.ToastWindow;

/** The toast service shows a toast under a key; it stays until hidden by that key. */
public final class ShowRunnable implements Runnable {

    public final ToastServiceStub stub;
    public final String key;
    public final String message;
    public final boolean isClosing;

    public ShowRunnable(final ToastServiceStub stub, final String key, final String message, final boolean isClosing) {
        this.stub = stub;
        this.key = key;
        this.message = message;
        this.isClosing = isClosing;
    }

    @Override
    public final void run() {
        final CustomToastService service = this.stub.service;
        CustomToastService.initStores(service);
        try {
            ToastWindow view = CustomToastService.pageViews.get(this.key);
            if (view == null) {
                view = new ToastWindow(service, service.windowManager, true);
                final LayoutInflater inflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view.view = inflater.inflate(R.layout.customtoastlayout, null);
                // Decided only when the window for a key is first made, so a later call with
                // another isClosing keeps the first button state.
                if (!this.isClosing) {
                    view.view.findViewById(R.id.closebutton).setVisibility(View.GONE);
                }
                CustomToastService.pageViews.put(this.key, view);
                CustomToastService.pageKeys.add(this.key);
            }
            ((TextView) view.view.findViewById(R.id.message)).setText(this.message);
            view.show(Toast.LENGTH_LONG);
            // Each key is recorded once, however often it is shown.
            if (!CustomToastService.shownKeys.contains(this.key)) {
                CustomToastService.shownKeys.add(this.key);
            }
            CustomToastService.updateVisibility(service);
        } catch (final Exception ex) {
            // Any failure clears every stored window and key, not just this one.
            CustomToastService.clearStores();
        }
    }
}
