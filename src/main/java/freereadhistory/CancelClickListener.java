/*
 * One dialog-button listener class whose mode, fixed at construction, picks the action. Any mode
 * other than 3 only dismisses the dialog.
 */
package freereadhistory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * The button of a dialog; the mode given with its owner selects what a click does.
 * 3: the splash screen's "permission required" dialog opens the app's settings and closes the splash.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    public final Object owner;
    public final int mode;

    public CancelClickListener(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 3: {
                // In mode 3 the owner must be an Activity, or this cast throws ClassCastException.
                Activity activity = (Activity) owner;
                // A package: URI built from this activity's package name makes the settings action
                // open this app's own details page.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
                dialog.dismiss();
                // Finishing runs after the dismiss, so the dialog is closed before its activity
                // goes away.
                activity.finish();
                break;
            }
            default:
                dialog.dismiss();
                break;
        }
    }
}
