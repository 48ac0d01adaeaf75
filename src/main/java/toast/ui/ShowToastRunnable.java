/*
 * Runs on the service handler to build and show one toast window for a page key, record it in the
 * service's shared stores and schedule its dismissal. A key already present in pageViews is
 * ignored, so each key shows at most one toast; any exception while building clears every store.
 */
package toast.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.provider.ToastDismissRunnable;

import jp.telbevo.reader.R;
import jp.telbevo.reader.toast.CustomToastService;

/**
 * トーストを表示する.
 */
public final class ShowToastRunnable implements Runnable {

    public final ToastServiceStub stub;

    public final String tag;

    public final boolean closable;

    public final String text;

    public final int duration;

    public ShowToastRunnable(final ToastServiceStub stub, final String pageKey, final String message, final boolean closable, final int duration) {
        this.stub = stub;
        this.tag = pageKey;
        this.text = message;
        this.closable = closable;
        this.duration = duration;
    }

    @Override
    public final void run() {
        final int showingTime = this.duration;
        final String tag = this.tag;
        final CustomToastService service = this.stub.service;
        CustomToastService.initStores(service);
        try {
            if (!CustomToastService.pageViews.containsKey(tag)) {
                final String message = this.text;
                final WindowManager wm = service.windowManager;
                final boolean isClosing = this.closable;
                // The window is created as a system window, which ToastWindow.cancel removes
                // rather than only hiding.
                final ToastWindow view = new ToastWindow(service, wm, true);
                final LayoutInflater inflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View toastview = inflater.inflate(R.layout.customtoastlayout, null);
                final TextView toastmessage = (TextView) toastview.findViewById(R.id.message);
                toastmessage.setText(message);
                if (!isClosing) {
                    // 閉じるボタンを隠す
                    final View closebutton = toastview.findViewById(R.id.closebutton);
                    closebutton.setVisibility(View.GONE);
                }
                view.view = toastview;
                // The window manager is a static field shared by all ToastWindow instances, so
                // this overwrites the value for every window.
                ToastWindow.windowManager = wm;
                // The same duration serves as a Toast length and as milliseconds: 3000 does not
                // equal Toast.LENGTH_LONG, so a short toast is shown, and the dismiss task below
                // fires 3000 ms later.
                view.show(showingTime);
                CustomToastService.pageViews.put(tag, view);
                CustomToastService.shownKeys.add(tag);
                CustomToastService.pageKeys.add(tag);
                CustomToastService.updateVisibility(service);
                service.handler.postDelayed(new ToastDismissRunnable(this, 4), showingTime);
            }
        } catch (final Exception ex) {
            CustomToastService.clearStores();
        }
    }
}
