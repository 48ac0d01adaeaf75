/*
 * Shows a confirm dialog when the web interface reports an authentication-error delete. The
 * positive button gets a kind-0 AuthErrorDialogListener and the negative button a kind-1 listener.
 * Both listeners write into one Bundle, which becomes the analytics payload.
 */
package app.websearch;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import app.alert.AlertDialogFactory;

import app.dialog.SearchKeyListener;
import app.display.Logger2;

import jp.telbevo.reader.R;
import jp.telbevo.reader.util.web.WebIfHandler;

public final class AuthenticationErrorListener implements WebIfHandler.OnAuthenticationErrDelListener {
    public final WebViewActivity activity;

    public AuthenticationErrorListener(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void OnAuthenticationErrDel() {

        Bundle bundle = new Bundle();

        AuthErrorDialogListener authErrorDialogListener = new AuthErrorDialogListener(this, bundle, 0);
        AuthErrorDialogListener authErrorDialogListener2 = new AuthErrorDialogListener(this, bundle, 1);

        Context context = activity;
        String authenticationErrorMessage = context.getString(R.string.dialog_authentication_error_delete_message);

        Logger2.log();

        AlertDialog.Builder dialogManager = AlertDialogFactory.newBuilder(context);

        dialogManager.setTitle(R.string.dialog_authentication_error_title);
        dialogManager.setMessage(authenticationErrorMessage);
        dialogManager.setPositiveButton(R.string.alert_ok, authErrorDialogListener);
        dialogManager.setNegativeButton(2131820626, authErrorDialogListener2);
        dialogManager.setOnKeyListener(new SearchKeyListener(0));
        // Back presses and outside touches cannot cancel the dialog, so the user has to choose
        // through a button.
        dialogManager.setCancelable(false);
        
        dialogManager.create().show();
    }
}
