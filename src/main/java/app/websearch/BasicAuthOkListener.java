/*
 * OK button of the basic-auth prompt. It reads what the user typed and saves it through
 * webViewSettings.setBasicAuth together with the two strings the listener was built with. It then
 * answers the HttpAuthHandler with the typed credentials. Kind 0 uses WebViewActivity's fields,
 * and any other kind uses WebPageBaseActivity's.
 */
package app.websearch;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import app.webpage.WebPageBaseActivity;

import app.base.ActivityContext;

public final class BasicAuthOkListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ActivityContext owner;
    public final String user;
    public final String password;
    public final HttpAuthHandler handler;

	public BasicAuthOkListener(ActivityContext activity, String user, String password, HttpAuthHandler handler, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.user = user;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        switch (this.kind) {

            case 0:

                WebViewActivity activity = (WebViewActivity)this.owner;
                // userIdInput and passwordInput must already be set; BasicAuthListener creates
                // them before it shows the prompt.
                String userEditText = activity.userIdInput.getText().toString();
                String passwordEditText = activity.passwordInput.getText().toString();

                activity.webViewSettings.setBasicAuth(this.user, this.password, userEditText, passwordEditText);

                // Proceeds with the typed text, not with the constructor's user and password,
                // which only go to setBasicAuth.
                this.handler.proceed(userEditText, passwordEditText);

                // Cleared after answering so that a later request can open a new prompt.
                activity.alertDialog = null;

                break;
                
            default:
            	WebPageBaseActivity webPageBaseActivity = (WebPageBaseActivity)this.owner;
            	String editTextFirst = webPageBaseActivity.editTextFirst.getText().toString();
                String editTextSecond = webPageBaseActivity.editTextSecond.getText().toString();

                webPageBaseActivity.webViewSettings.setBasicAuth(this.user, this.password, editTextFirst, editTextSecond);
                
                this.handler.proceed(editTextFirst, editTextSecond);

                webPageBaseActivity.alertDialog = null;

                break;
        }
    }
}
