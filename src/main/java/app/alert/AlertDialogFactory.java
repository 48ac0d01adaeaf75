/*
 * Static entry points for AlertDialog.Builder; newBuilder only delegates to createBuilder, so both
 * return a fresh builder for the given context.
 */
package app.alert;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The builder of the app's alert dialogs.
 */
public final class AlertDialogFactory {

    /**
     * Only static methods are used, so the constructor is private.
     */
    private AlertDialogFactory() {
    }

    public static AlertDialog.Builder createBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    public static AlertDialog.Builder newBuilder(Context context) {
        return createBuilder(context);
    }
}
