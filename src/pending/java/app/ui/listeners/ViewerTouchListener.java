package app.ui.listeners;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import app.callback.DismissListener;
import app.callback.DismissType;
import app.display.Logger2;

import java.io.File;

import helper.ActivityHelper;

import dialog.DialogController;
import dialog.ShowRequest;

import popup.DelayedHideTask;
import popup.PopupHost;

import handler.DismissHandler;

/** Touch listener for viewer surface interactions and popup dismissal. */
public final class ViewerTouchListener implements View.OnTouchListener {

    /**
     * 0 handles the viewer surface with target a ViewerController, 1 a dialog's outside touch with
     * target a ShowRequest, and any other value a popup with target a PopupHost.
     */
    public final int mode;
    public final Object target;

    public ViewerTouchListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int eventY;
        switch (mode) {
            case 0:
                ViewerController owner = (ViewerController) target;
                event.getAction();
                Logger2.trace();
                // Once the viewer has reached its end, every touch is consumed so nothing beneath
                // reacts.
                if (owner.activity.getViewerEnd()) {
                    return true;
                }
                owner.activity.updateReadProgressMax();
                // Only ACTION_DOWN (0) is handled further; other actions pass through unconsumed.
                if (event.getAction() != 0) {
                    return false;
                }
                if (owner.menuShown) {
                    eventY = (int) event.getY();
                    Logger2.trace();
                    File reviewThumb = ViewerController.reviewThumbFile;
                    Logger2.trace();
                    Logger2.trace();
                    int headerLimit = ViewerController.headerHeight;
                    // A tap strictly between the header height and footerOffset hides the menu,
                    // unless search mode is active; in search mode any tap below the header clears
                    // the search instead.
                    if (eventY > headerLimit
                            && eventY < owner.footerOffset
                            && !owner.searchMode) {
                        Logger2.trace();
                        owner.disableViewer();
                        owner.updateMenuVisibility();
                    } else if (eventY > headerLimit && owner.searchMode) {
                        owner.resetSearchState();
                    }
                } else if (owner.readModeView != null && owner.readModeView.getDrawSetView()) {
                    owner.endReadMode();
                } else {
                    // With no menu shown and no read-mode drawing, the touch goes to the view
                    // below.
                    return false;
                }
                return true;

            case 1:
                ShowRequest req = (ShowRequest) target;
                DialogController ctrl = req.controller;
                // Action 4 is ACTION_OUTSIDE, a touch outside the dialog window.
                if (event.getAction() == 4) {
                    DismissListener listener = ctrl.dismissListener;
                    if (listener != null) {
                        ((DismissHandler) listener)
                                .onDismiss(DismissType.UNKNOWN_DISMISS_TYPE);
                    }
                    Activity act = req.activity;
                    ActivityHelper.trace();
                    ctrl.dismiss(act);
                    // The request and listener are cleared after dismiss so a later outside touch
                    // cannot notify the same listener twice.
                    ctrl.currentRequest = null;
                    ctrl.dismissListener = null;
                    return true;
                }
                return false;

            default:
                PopupHost host = (PopupHost) target;
                DelayedHideTask hide = host.hideTask;
                Handler handler = host.handler;
                int action = event.getAction();
                int eventX = (int) event.getX();
                eventY = (int) event.getY();
                if (action == 0) {
                    PopupWindow win = host.popupWindow;
                    // A press inside the popup's bounds schedules the hide task 250 ms later; a
                    // release (action 1) cancels it, so only a press held for 250 ms or longer
                    // hides the popup.
                    if (win != null
                            && win.isShowing()
                            && eventX >= 0
                            && eventX < host.popupWindow.getWidth()
                            && eventY >= 0
                            && eventY < host.popupWindow.getHeight()) {
                        handler.postDelayed(hide, 250L);
                        return false;
                    }
                }
                if (action == 1) {
                    handler.removeCallbacks(hide);
                    return false;
                }
                return false;
        }
    }
}
