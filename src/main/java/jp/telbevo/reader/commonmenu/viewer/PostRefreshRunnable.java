/*
 * Runs one of three deferred viewer updates chosen by mode. Mode 0 gives the bottom bar's viewer
 * shelf priority and opens the options menu. Mode 1 redraws the book and updates the viewer when
 * the bars' width no longer matches the available width. Any other mode refreshes the bottom bar's
 * thumbnails. Steps that need the controller are skipped when it is null.
 */
package jp.telbevo.reader.commonmenu.viewer;

import app.ui.listeners.ViewerController;
import app.prefs.ViewerSettings;
import app.display.DeviceUtil;

public final class PostRefreshRunnable implements Runnable {
    public final int mode;

    public final ViewerBaseActivity activity;

    public PostRefreshRunnable(ViewerBaseActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                ViewerBaseActivity activity = this.activity;
                ViewerController controller = activity.mController;
                if (controller != null) {
                    controller.bottomBar.setViewerShelfPriority(true);
                    activity.openOptionsMenu();
                }

                break;
            }
            case 1: {
                ViewerBaseActivity activity = this.activity;
                try {
                    activity.redrawBook();
                    ViewerController controller = activity.mController;

                    if (controller != null) {
                        ViewerBaseActivity viewer = controller.activity;

                        // The available width is derived from the screen size, which depends on
                        // the ViewerSettings boolean.
                        int w = controller.getAvailableWidth(
                                DeviceUtil.getScreenSize(ViewerSettings.readBooleanSetting(viewer), viewer)
                        );

                        // Updates only when both bars exist, the width is positive and either
                        // bar's width differs from it; exceptions from redrawing or resizing are
                        // swallowed.
                        if (controller.topBar != null && controller.bottomBar != null && w > 0) {
                            if (controller.topBar.getViewWidth() != w || controller.bottomBar.getViewWidth() != w) {
                                controller.updateViewer(false);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                break;
            }
            default: {
                ViewerController controller = activity.mController;
                if (controller != null && controller.bottomBar != null) {
                    controller.bottomBar.refreshThumbnails(null);
                }
                break;
            }
        }
    }
}
