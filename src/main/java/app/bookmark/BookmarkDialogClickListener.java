/*
 * Handles the positive button of the bookmark confirmation dialog that BookmarkDialogHelper
 * builds. It posts a message to the helper's handler with ret 13 and the page model under
 * "message", may restore full screen on viewer activities, and then dismisses the dialog.
 */
package app.bookmark;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import app.model.ViewerSettings;

import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.model.ReadingBookModel;

public final class BookmarkDialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final BookmarkDialogHelper owner;
    public final ReadingBookModel pageModel;

    public BookmarkDialogClickListener(BookmarkDialogHelper owner, ReadingBookModel pageModel, Activity activity) {
        this.owner = owner;
        this.pageModel = pageModel;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The helper's handler must already be set, because the message is taken from it before
        // anything else runs.
        Message msg = this.owner.handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("ret", 13);
        data.putParcelable("message", this.pageModel);
        msg.setData(data);
        this.owner.handler.sendMessage(msg);
        // Full screen is restored only for viewer activities, and only when the boolean setting
        // read from the activity is true. The message has already been sent in either case.
        if (this.activity instanceof ViewerBaseActivity) {
            if (app.prefs.ViewerSettings.readBooleanSetting(this.activity)) {
                ((ViewerBaseActivity) this.activity).setFullScreen(true);
            }
        }
        dialog.dismiss();
    }
}
