/*
 * Runnable that carries out one deferred viewer action chosen by mode. Mode 0 re-lays out a
 * thumbnail strip, mode 1 detaches the read-mode menu and then asks the viewer to show its start
 * dialogs, and any other value refreshes a book list adapter. The target must have the type its
 * mode expects, or the cast fails.
 */
package jp.telbevo.reader.commonmenu.viewer;

import app.ui.listeners.ViewerController;
import app.display.Logger2;
import jp.telbevo.reader.R;

public final class ViewerDeferredTask implements Runnable {
    public final Object target;
    public final int mode;

    public ViewerDeferredTask(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Logger2.log();
                ((HorizontalThumbnailView) target).requestLayout();
                break;
            case 1:
                // Any exception in these steps is caught and dropped, so a failure part-way
                // through skips the remaining steps.
                try {
                    ReadModeMenuView view = (ReadModeMenuView) target;
                    ViewerController controller = view.activity.mController;
                    if (controller.rootLayout.findViewById(R.id.title_bar) != null) {
                        controller.rootLayout.removeView(view);
                    }
                    view.removeView(view.containerView);
                    ViewerMarker controler = view.listener;
                    if (controler != null) {
                        ((ViewerBaseActivity) ((ThumbnailLayoutUpdater) controler).target).showViewerStartDialogs();
                    }
                } catch (Exception e) {
                }
                break;
            default:
                ((BaseBookListAdapter) target).refreshList();
                break;
        }
    }
}
