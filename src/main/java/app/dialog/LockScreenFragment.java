/*
 * A DialogFragment that builds its own dialog: a centred vertical column holding a spinner and,
 * when there is text, a white caption. The message and its fallback string id travel in the
 * arguments bundle, so they survive the fragment being recreated.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Screen lock shown as a fragment: a spinner over the whole window, with the message (or the
 * string messageId when the message is empty) under it. Back does not close it; the owner
 * dismisses it.
 */
public class LockScreenFragment extends DialogFragment {
    private static final String ARG_MESSAGE_ID = "messageId";
    private static final String ARG_MESSAGE = "message";

    public static LockScreenFragment newInstance(int messageId, String message) {
        LockScreenFragment fragment = new LockScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_ID, messageId);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // The fragment copies this setting onto its dialog, so back does not cancel the lock.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(requireContext()));
        Bundle args = getArguments();
        String message = args != null ? args.getString(ARG_MESSAGE) : null;
        // With no arguments there is no message and the id is 0.
        int messageId = args != null ? args.getInt(ARG_MESSAGE_ID) : 0;
        // The text wins; the id is read only when the text is null or empty. With both empty, as
        // in newInstance(0, null), only the spinner shows.
        if (TextUtils.isEmpty(message) && messageId != 0) {
            message = getString(messageId);
        }
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(requireContext());
            text.setTextColor(Color.WHITE);
            text.setText(message);
            root.addView(text);
        }
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /** True while the lock's dialog is on screen. */
    public boolean isShowing() {
        // False before the dialog is created and after it closes.
        return getDialog() != null && getDialog().isShowing();
    }

    /** True from the commit that adds the lock until it is dismissed. */
    public boolean isActive() {
        // Unlike isShowing, this is already true once the add is committed, before the dialog
        // appears, and turns false as soon as removal starts.
        return isAdded() && !isRemoving();
    }
}
