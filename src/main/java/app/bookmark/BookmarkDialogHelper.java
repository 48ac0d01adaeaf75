/*
 * Builds the bookmark dialogs for a viewer and reports the user's choices back through a Handler.
 * showDialog chooses a layout by dialog type: type 2 is a two-button confirmation, type 3 a
 * one-button notice, and types 11, 21 and 22 a three-item list. Any other type shows nothing.
 * formatBookmarkDate shortens the date before it goes into message text. sendResult packs data,
 * pageModel and a return code into a Bundle for the handler, so those fields and the handler must
 * be set before it is called.
 */
package app.bookmark;

import app.alert.AlertDialogFactory;
import app.dialog.DialogActionListener;
import app.dialog.ListDialog;
import app.startup.RestartClickListener;
import viewer.guidance.GuidanceDismissListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import jp.telbevo.reader.commonmenu.viewer.ViewerDialogClickListener;
import jp.telbevo.reader.model.ReadingBookModel;

public final class BookmarkDialogHelper {
    public AlertDialog dialog = null;
    public String data = null;
    public boolean dialogShowing = false;
    public Handler handler = null;
    public ReadingBookModel pageModel = null;
    public int returnCode = -1;

    public final void showDialog(int dialogType, Activity activity, ReadingBookModel readingBookModel, String bookmarkData) {
        AlertDialog.Builder builder;
        if (dialogType == 2) {
            String formatedBookmarkData = formatBookmarkDate(bookmarkData);
            // formatBookmarkDate returns null only for null input, so this check skips a missing
            // date. Keeping the dialog in a field and testing isShowing stops a second call from
            // stacking another confirmation on top of a visible one.
            if (formatedBookmarkData != null && (this.dialog == null || (!this.dialog.isShowing()))) {
                builder = AlertDialogFactory.createBuilder(activity);
                builder.setPositiveButton(2131820625, new BookmarkDialogClickListener(this, readingBookModel, activity));
                builder.setNegativeButton(2131820626, new DialogActionListener(3, this, activity));
                this.dialog = builder.create();
                this.dialog.setTitle(2131820594);
                this.dialog.setMessage(activity.getString(2131820608, formatedBookmarkData));
                this.dialog.setOnDismissListener(new GuidanceDismissListener(this, 1));
                this.dialog.show();
                return;
            }
            return;
        } else if (dialogType != 11 && dialogType != 21 && dialogType != 22) {
            if (dialogType == 3) {
                builder = AlertDialogFactory.createBuilder(activity);
                builder.setPositiveButton(2131820625, new RestartClickListener(3));
                // This notice is held in a local variable, not in the dialog field, so it never
                // blocks the type 2 guard above.
                AlertDialog dialog2 = builder.create();
                dialog2.setTitle(2131820776);
                dialog2.setMessage(activity.getString(2131820711));
                dialog2.setOnDismissListener(new DialogDismissListener());
                dialog2.show();
                return;
            }
            return;
        }
        String formatedBookmarkData2 = formatBookmarkDate(bookmarkData);
        // In this class dialogShowing is only ever set to true, here. While it stays true, later
        // calls for types 11, 21 and 22 show nothing.
        if (formatedBookmarkData2 != null && !this.dialogShowing) {
            this.dialogShowing = true;
            int titleId = 2131820653;
            if (dialogType == 21) {
                titleId = 2131820798;
            } else if (dialogType == 22) {
                titleId = 2131820799;
            }
            CharSequence[] buttonArray = {activity.getString(2131820650, formatedBookmarkData2), activity.getResources().getString(2131820651), activity.getResources().getString(2131820652)};
            new ListDialog(activity, titleId, 2131820764, buttonArray, 0, new ViewerDialogClickListener(dialogType, 1, this));
        }
    }

    public static String formatBookmarkDate(String bookmarkData) {
        if (bookmarkData == null) {
            return bookmarkData;
        }
        // Splits on each single non-digit, so the input must be exactly six digit groups. For
        // example "1111-22-33 44:55:66" gives "22/33 44:55". Doubled separators, a leading
        // non-digit or only five groups change the count, and the string is returned unchanged.
        // Trailing separators are dropped by split and do not count.
        String[] work = bookmarkData.split("[^0-9]");
        if (work.length != 6) {
            return bookmarkData;
        }
        return work[1] + "/" + work[2] + " " + work[3] + ":" + work[4];
    }

    public static void sendResult(BookmarkDialogHelper owner, int dialogId) {
        Message msg = owner.handler.obtainMessage();
        Bundle data2 = new Bundle();
        data2.putInt("ret", dialogId);
        data2.putString("data", owner.data);
        data2.putParcelable("page", owner.pageModel);
        msg.setData(data2);
        owner.handler.sendMessage(msg);
    }
}
