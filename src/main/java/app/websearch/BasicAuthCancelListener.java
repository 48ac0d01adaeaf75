/*
 * Cancel button of an HTTP basic-auth dialog: it cancels the pending auth request and clears the
 * owner's alertDialog. Kind 0 treats the owner as a WebViewActivity, and any other kind as a
 * WebPageBaseActivity.
 */
package app.websearch;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

import app.webpage.WebPageBaseActivity;

import app.base.ActivityContext;

public final class BasicAuthCancelListener implements DialogInterface.OnClickListener {
    /**
     * Must match the owner's real type, because each branch casts owner and a mismatch throws
     * ClassCastException.
     */
    public final int kind;
    public final ActivityContext owner;
    public final HttpAuthHandler handler;

	public BasicAuthCancelListener(ActivityContext activity,  HttpAuthHandler handler, int kind) {
        this.kind = kind;
        this.owner = activity;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	
        switch (this.kind) {
        
	        case 0:
	        
	                WebViewActivity activity = (WebViewActivity)this.owner;
	        
	                this.handler.cancel();
	                // Clearing it lets the next basic-auth request show a new dialog.
	                activity.alertDialog = null;
	
	                break;
                
            default:
            	WebPageBaseActivity webPageBaseActivity = (WebPageBaseActivity)this.owner;
            	
            	this.handler.cancel();
                webPageBaseActivity.alertDialog = null;
                break;
        }
    }
}
