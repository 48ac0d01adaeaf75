/*
 * Builds and updates the fixed-layout viewers' error dialog, whose message is one string resource
 * formatted with the error code. The dialog cannot be cancelled, so its OK button, which finishes
 * the activity, is the only way to leave it.
 */
package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import jp.telbevo.reader.R;

/**
 * The fixed-layout viewers' error dialog. The dialog id is the negative error code the viewer
 * hit (-1 bad argument, -2 file not found, -3 settings, -20 DRM, -21 zip, -22 parse, -29 not an
 * EPUB, -512 unexpected); OK closes the viewer.
 */
public final class ViewerDialog {
    private ViewerDialog() {
    }

    /**
     * Only the message depends on id; the title and the button are the same for every code.
     */
    public static AlertDialog createAlertDialog(final Activity activity, int id) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.message_error_dialog_title)
                .setMessage(activity.getString(R.string.epub_viewer_error, id))
                .setCancelable(false)
                .setPositiveButton(R.string.IDS_DIALOG_OK, (dialog, which) -> activity.finish())
                .create();
    }

    /** A dialog kept by the activity is shown again with the code of this error. */
    public static void prepareAlertDialog(Activity activity, int id, Dialog dialog) {
        // Any other Dialog type is left as it is and keeps its old message.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(activity.getString(R.string.epub_viewer_error, id));
        }
    }
}
