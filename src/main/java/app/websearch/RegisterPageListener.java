/*
 * Registers the current page once, when the web page reports a registration page and a
 * registration is pending.
 */
package app.websearch;

import jp.telbevo.reader.util.web.WebIfHandler;

public final class RegisterPageListener implements WebIfHandler.OnNotifyRegisterPageListener {
    public final WebViewActivity activity;

    public RegisterPageListener(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void OnNotifyRegisterPage() {

        if (this.activity.registerPending) {
        	
            this.activity.registerCurrentPage();
            // Clearing the flag makes this one-shot; UserIdListener clears it the same way.
            this.activity.registerPending = false;
        }
    }
}
