/*
 * Static-only helper: the dialog is decided on the calling thread and built on the UI thread.
 */
package ui;

import android.app.Activity;

import java.util.HashMap;

import app.dialog.MessageDialog;
import app.storage.AccessErrorHandler;
import app.storage.CommonEnvironment;
import app.storage.DialogType;
import jp.telbevo.reader.R;

/**
 * Shows an error code's message dialog on the current screen (the access-error result outside the
 * viewer): title and text come from the error table, AccessErrorHandler.buildDialogContent, the
 * given message filling in where the table takes the server's text. Codes the table shows no
 * dialog for show nothing.
 */
public final class UIHelper {
    private UIHelper() {
    }

    public static void displayMsgLongDialog(int errCode, String message) {
        final Activity activity = CommonEnvironment.activity;
        final HashMap<String, Object> content = new HashMap<>();
        // buildDialogContent fills content and says whether to show it; any other result leaves
        // the screen as it is.
        if (AccessErrorHandler.buildDialogContent(activity, errCode, message, content) != DialogType.DIALOG_SHOW) {
            return;
        }
        // content must hold an Integer under titleId and the text under message. runOnUiThread
        // lets callers report errors from background threads.
        activity.runOnUiThread(() -> new MessageDialog(activity, (Integer) content.get("titleId"),
                (String) content.get("message"), R.string.ok, null));
    }
}
