/*
 * A single View.OnClickListener that switches on the kind fixed at construction and casts the
 * stored target to the class that kind needs. Kind 3 toggles a viewer's option menu, kind 4 shares
 * the dialog text through one share target, and kind 5 cancels a running download. Any other kind
 * falls through the switch and does nothing.
 */
package app.ui.events;

import android.view.View;
import android.widget.FrameLayout;

import app.dialog.DownloadDialogFragment;
import app.dialog.ShareDialogFragment;
import app.ui.listeners.ViewerController;

import java.util.ResourceBundle;

/**
 * Routes a click to one of several handlers chosen by kind; target must be an instance of the type
 * that kind casts to, or onClick throws ClassCastException. (The library click listeners R8 had
 * merged into this class stay in their libraries.)
 */
public final class ClickDispatcher implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 3:
                ViewerController viewerController = (ViewerController) target;
                viewerController.getClass();
                // -1 is MATCH_PARENT for width and height; the params are rebuilt on every click
                // so the top margin follows the current static headerHeight, and gravity 5
                // (Gravity.RIGHT) pins the menu to the right edge.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                layoutParams.setMargins(0, ViewerController.headerHeight, 0, 0);
                layoutParams.gravity = 5;
                viewerController.optionMenu.setLayoutParams(layoutParams);
                // 0 is View.VISIBLE and 8 is View.GONE, so a GONE or INVISIBLE menu is shown and a
                // visible one removed, with the top bar's option button state kept in step.
                if (viewerController.optionMenu.getVisibility() != 0) {
                    viewerController.optionMenu.setVisibility(0);
                    viewerController.topBar.setOptionButtonState(true);
                    return;
                }
                viewerController.optionMenu.setVisibility(8);
                viewerController.topBar.setOptionButtonState(false);
                return;
            case 4:
                ShareDialogFragment shareDialog = (ShareDialogFragment) target;
                ResourceBundle resourceBundle = ShareDialogFragment.resources;
                shareDialog.getClass();
                // Uses the TWITTER entry of shareTargets and an empty second argument; the text
                // loses its line breaks before the hashtag is appended, e.g. "a\nb" becomes "ab"
                // plus the hashtag.
                shareDialog.shareVia(ShareDialogFragment.shareTargets[ShareDialogFragment.ShareTarget.TWITTER.ordinal()], "", shareDialog.text.replace("\n", "") + ShareDialogFragment.hashtag);
                return;
            case 5:
                DownloadDialogFragment dialogFragment = (DownloadDialogFragment) target;
                // progressDialog is static, so this checks the shared dialog rather than this
                // fragment; with no dialog the click is ignored.
                if (DownloadDialogFragment.progressDialog != null) {
                    dialogFragment.getActivity().sendBroadcast(dialogFragment.cancelIntent);
                    // -1 is DialogInterface.BUTTON_POSITIVE; it is disabled right after the cancel
                    // broadcast and before the fragment is dismissed.
                    DownloadDialogFragment.progressDialog.getButton(-1).setEnabled(false);
                    dialogFragment.dismissAndNotify(false);
                    return;
                }
                return;
        }
    }
}
