package app.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

import app.display.Logger2;

import java.io.File;

/**
 * Touch listener for viewer surface interactions. Kind 0 is the viewer surface (target a
 * ViewerController); the merged library kinds (1, a dialog's outside touch on a ShowRequest, and
 * others, a popup's hide on a PopupHost) were removed: nothing constructs them, and their classes
 * stand nowhere in the tree.
 */
public final class ViewerTouchListener implements View.OnTouchListener {

    /** 0 handles the viewer surface with target a ViewerController. */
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

            default:
                return false;
        }
    }
}
