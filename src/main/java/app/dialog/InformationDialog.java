/*
 * Builds an AlertDialog with a title, a message and one or two buttons. Every public constructor
 * funnels into the private one, which sets the buttons and whether back cancels, and shows the
 * dialog unless told not to. The constructors that take a key or cancel listener build the dialog
 * unshown, attach the listener and then show it, so the listener is in place before the dialog
 * appears. The constructors that take ids resolve the strings through the context and record the
 * message id.
 */
package app.dialog;

import app.alert.AlertDialogFactory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.telbevo.reader.R;

/**
 * お知らせダイアログ: a title, a message and one button (two in the confirm form). Written from
 * its callers (shelf screens, sync, notices, settings), in the form of MessageDialog. isCloseable
 * false blocks back; isShow false builds the dialog for the caller to show later.
 */
public final class InformationDialog {

    /**
     * The private constructor assigns this on every path, so it is non-null once construction
     * returns.
     */
    public AlertDialog dialog = null;

    /** The message the dialog was built with; callers rebuild it when the message changes. */
    public int messageResId;

    /**
     * Defaults: the alert_ok button, no listener, cancelable and shown at once.
     */
    public InformationDialog(final Context context, final int titleId, final int messageId) {
        this(context, titleId, messageId, R.string.alert_ok, null, true, true);
    }

    public InformationDialog(final Context context, final int titleId, final int messageId,
            final DialogInterface.OnClickListener listener, final DialogInterface.OnKeyListener keyListener) {
        this(context, titleId, messageId, R.string.alert_ok, listener, true, false);
        dialog.setOnKeyListener(keyListener);
        dialog.show();
    }

    public InformationDialog(final Context context, final int titleId, final int messageId,
            final DialogInterface.OnClickListener listener, final boolean isCloseable) {
        this(context, titleId, messageId, R.string.alert_ok, listener, isCloseable, true);
    }

    public InformationDialog(final Context context, final int titleId, final int messageId, final int button,
            final DialogInterface.OnClickListener listener, final boolean isCloseable, final boolean isShow) {
        this(context, context.getString(titleId), context.getString(messageId), button, 0, listener, null, isCloseable, isShow);
        // This is set after the delegated call; the CharSequence constructors leave it at 0.
        messageResId = messageId;
    }

    public InformationDialog(final Context context, final int titleId, final int messageId, final int button1,
            final int button2, final DialogInterface.OnClickListener listener1,
            final DialogInterface.OnClickListener listener2, final boolean isCloseable) {
        this(context, context.getString(titleId), context.getString(messageId), button1, button2, listener1, listener2, isCloseable, true);
        messageResId = messageId;
    }

    public InformationDialog(final Context context, final CharSequence title, final CharSequence message,
            final int button, final DialogInterface.OnClickListener listener, final Boolean isCloseable) {
        // A second button is never added here, because button2 is passed as 0.
        this(context, title, message, button, 0, listener, null, isCloseable, true);
    }

    public InformationDialog(final Context context, final CharSequence title, final CharSequence message,
            final int button, final DialogInterface.OnClickListener listener,
            final DialogInterface.OnCancelListener cancelListener) {
        // Back cancels this form, and cancelListener receives that cancel.
        this(context, title, message, button, 0, listener, null, true, false);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
    }

    private InformationDialog(final Context context, final CharSequence title, final CharSequence message,
            final int button1, final int button2, final DialogInterface.OnClickListener listener1,
            final DialogInterface.OnClickListener listener2, final boolean isCloseable, final boolean isShow) {
        final AlertDialog.Builder builder = AlertDialogFactory.createBuilder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(button1, listener1);
        // 0 means no second button. Any other id adds a negative button with listener2; when
        // listener2 is null, that button only closes the dialog.
        if (button2 != 0) {
            builder.setNegativeButton(button2, listener2);
        }
        // false makes back do nothing, so only a button closes the dialog.
        builder.setCancelable(isCloseable);
        dialog = builder.create();
        if (isShow) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        // False before the dialog exists and after it is dismissed or hidden.
        return dialog != null && dialog.isShowing();
    }

    public boolean isDialogShowing() {
        // Gives the same answer as isShowing.
        return isShowing();
    }
}
