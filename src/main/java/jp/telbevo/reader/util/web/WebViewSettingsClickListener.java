/*
 * Answers a dialog button click by calling confirm or cancel on the result object that
 * WebViewSettings.getJsDialogResult returns for owner, chosen by the fixed mode.
 */
package jp.telbevo.reader.util.web;

import android.content.DialogInterface;

public final class WebViewSettingsClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final WebViewSettings owner;
    
    public WebViewSettingsClickListener(WebViewSettings owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Mode 0 calls confirm; any other value calls cancel. The clicked button index, which, is
        // not consulted.
        switch (mode) {
        case 0:
            WebViewSettings.getJsDialogResult(owner).confirm();
            break;
        default:
            WebViewSettings.getJsDialogResult(owner).cancel();
            break;
        }

    }
}
