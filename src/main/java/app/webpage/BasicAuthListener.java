/*
 * Handles a WebView basic-auth request from WebIfHandler by building a credentials dialog on the
 * owning activity and showing it. The dialog, its two text fields, and ok/cancel listeners that
 * carry the host, realm and HttpAuthHandler are all kept on activity fields.
 */
package app.webpage;

import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import app.websearch.BasicAuthOkListener;
import app.websearch.BasicAuthCancelListener;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * ベーシック認証のリスナ。
 */
public final class BasicAuthListener implements WebIfHandler.OnBasicAuthenticationListener {
    public final WebPageBaseActivity activity;

    public BasicAuthListener(final WebPageBaseActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void OnBasicAuthEntry(final HttpAuthHandler handler, final String host, final String realm) {
        // ダイアログの重複表示を回避
        if (this.activity.alertDialog != null ) {
            return;
        }

        //ダイアログの設定
        WebPageBaseActivity owner = this.activity;
        owner.editTextFirst = new EditText(owner.getApplicationContext());
        owner.editTextSecond = new EditText(owner.getApplicationContext());
        owner.alertDialog = android.support.v4.media.session.a_2.A(owner,
                owner.editTextFirst, owner.editTextSecond,
                new BasicAuthOkListener(owner, host, realm, handler, 1),
                new BasicAuthCancelListener(owner, handler, 1));
        owner.alertDialog.show();
    }

}
