package android.support.v4.media.session;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The web screens' BASIC authentication prompt (the code reaches it under this holder's name):
 * the user name and password fields with OK and cancel.
 */
public final class a_2 {
    private a_2() {
    }

    public static AlertDialog A(Context context, EditText user, EditText password,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        user.setSingleLine(true);
        password.setSingleLine(true);
        password.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(user);
        layout.addView(password);
        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, ok)
                .setNegativeButton(android.R.string.cancel, cancel)
                .setCancelable(false)
                .create();
    }
}
