/*
 * Button listener for the external-link confirm dialog on WebViewActivity; both branches clear the
 * activity's message and dialog fields before returning.
 */
package app.websearch;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * Handles the external-link confirmation: kind 0 opens the link held in message in an outside app, and any other
 * kind discards it.
 */
public final class ExternalLinkDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WebViewActivity owner;

    public ExternalLinkDialogListener(WebViewActivity activity, int kind) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	
        switch (this.kind) {

        case 0:
            WebViewActivity activity = this.owner;
                
            // A ticked box stores the confirm flag, after which OpenBrowserListener opens links
            // directly instead of asking.
            if (activity.checkBox.isChecked())
            	WebViewUtil.setConfirmDialog(true);
            
            // message must hold the URL at this point; Uri.parse does not validate it.
            Uri uri = Uri.parse(activity.message);
            WebViewUtil.startActivityIgnoreException(activity, new Intent("android.intent.action.VIEW", uri));
            activity.message = null;
            activity.dialog = null;

            break;

        default:
                this.owner.message = null;
                this.owner.dialog = null;
                
                break;
        }
    }
}
