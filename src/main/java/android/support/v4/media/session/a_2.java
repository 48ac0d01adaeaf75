/*
 * Static dialog helpers. A builds the BASIC authentication prompt around two caller-supplied
 * fields and returns it without showing it. x either builds a CommonDialog or sends the same
 * title, message and button ids as a broadcast. M builds the extra bundle that switches x to its
 * broadcast path. Callers pass M's result as x's last argument, so M returning null keeps x local.
 * The click listeners are never put into the broadcast, so in that path the answer reaches the
 * shelf by some other route.
 */
package android.support.v4.media.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.dialog.CommonDialog;
import jp.telbevo.reader.model.BookTitleModel;

/**
 * The web screens' BASIC authentication prompt (the code reaches it under this holder's name):
 * the user name and password fields with OK and cancel.
 */
public final class a_2 {
    /**
     * Only static methods are used, so the constructor is private.
     */
    private a_2() {
    }

    public static AlertDialog A(Context context, EditText user, EditText password,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Single-line fields keep Enter from inserting a newline into the user name or password.
        user.setSingleLine(true);
        password.setSingleLine(true);
        // The variation alone carries no input class, so TYPE_CLASS_TEXT is combined with it to
        // get a masked text field.
        password.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // addView throws IllegalStateException if either field already has a parent, so each call
        // needs fresh EditTexts.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(user);
        layout.addView(password);
        // Because the dialog is not cancelable, back and outside taps are ignored, and only OK or
        // cancel closes it.
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .setCancelable(false)
                .create();
    }

    /**
     * The shelf's three-button confirmation (positive, neutral, negative). With a broadcast bundle
     * (from M) the dialog is not shown here: the screen in front is asked to show it (action
     * "ActionShowDialog", type 2) and its click comes back to the shelf with the bundle; null is
     * returned then.
     */
    public static CommonDialog x(Context context, int titleId, String message, int positiveId, int neutralId,
            int negativeId, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener neutral,
            DialogInterface.OnClickListener negative, boolean cancelable, Bundle broadcast) {
        // A null bundle, which is what M returns for send == false, gives a locally built dialog.
        if (broadcast == null) {
            return new CommonDialog(context, titleId, message, positiveId, neutralId, negativeId, positive,
                    neutral, negative, cancelable);
        }
        // The action is the package name with "ActionShowDialog" appended directly, with no
        // separator, and a receiver must register that exact string.
        Intent intent = new Intent(context.getPackageName() + "ActionShowDialog");
        // The bundle's keys go in first, so the dialog fields put below overwrite any entry with
        // the same name.
        intent.putExtras(broadcast);
        intent.putExtra("dialog_type", 2);
        intent.putExtra("alert_title_id", titleId);
        intent.putExtra("alert_message", message);
        intent.putExtra("alert_positive_id", positiveId);
        intent.putExtra("alert_neutral_id", neutralId);
        intent.putExtra("alert_negative_id", negativeId);
        context.sendBroadcast(intent);
        // On the broadcast path, callers get null and must check for it before using the dialog.
        return null;
    }

    /**
     * The bundle that sends a shelf confirmation to the screen in front (null when send is false):
     * the message id and the book, which the shelf reads back when the answer returns.
     */
    public static Bundle M(boolean send, int messageId, BookTitleModel book) {
        // The book is not read on this path, so it may be null when send is false.
        if (!send) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("alert_message_id", messageId);
        // With send true, book must be non-null; its title id and volume number let the shelf find
        // the book again when the answer returns.
        bundle.putString("contents_title_id", book.getTitleID());
        bundle.putString("contents_vol_no", book.getVolNo());
        return bundle;
    }
}
