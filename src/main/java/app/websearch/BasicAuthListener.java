/*
 * Shows a credential prompt when the web view asks for HTTP basic auth, and wires kind-0 OK and
 * cancel listeners to it.
 */
package app.websearch;

import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import jp.telbevo.reader.util.web.WebIfHandler;

public final class BasicAuthListener implements WebIfHandler.OnBasicAuthenticationListener {
    public final WebViewActivity activity;

    public BasicAuthListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void OnBasicAuthEntry(HttpAuthHandler handler, String password, String user) {
    	
        // Only one prompt is open at a time: while a dialog exists, a further request is ignored
        // and its handler is neither proceeded nor cancelled here.
        if (this.activity.alertDialog != null) {
            return;
        }
        
        activity.userIdInput = new EditText(activity.getApplicationContext());
        activity.passwordInput = new EditText(activity.getApplicationContext());
        activity.alertDialog = android.support.v4.media.session.a_2.A(activity, activity.userIdInput, activity.passwordInput, new BasicAuthOkListener(this.activity, password, user, handler, 0), new BasicAuthCancelListener(this.activity, handler, 0));
        activity.alertDialog.show();
    }
}
