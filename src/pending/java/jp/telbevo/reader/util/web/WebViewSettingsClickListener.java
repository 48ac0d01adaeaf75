package jp.telbevo.reader.util.web;

import android.content.DialogInterface;

/**
 * Routes a dialog button press to WebViewSettings$2. Mode 0 means confirm; every other mode,
 * including negative values, means cancel.
 */
public final class WebViewSettingsClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WebViewSettings$2 owner;
    
    public WebViewSettingsClickListener(WebViewSettings$2 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0:
            WebViewSettings$2.confirmDialogOnClick(owner, dialog, which);
            break;
        default:
            WebViewSettings$2.cancelDialogOnClick(owner, dialog, which);
            break;
        }

    }
}
