/*
 * Reacts to a copy event from WebIfHandler by showing a toast, built from one of the activity's
 * string resources, for 4000 ms through the shared ToastManager.
 */
package app.webpage;

import toast.ui.ToastManager;

import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * クリップボードコピー時のリスナ。
 */
public final class CopyListener implements WebIfHandler.OnCopyListener {

    public final WebPageBaseActivity activity;

    public CopyListener(final WebPageBaseActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void OnCopyListener() {
        WebPageBaseActivity owner = this.activity;
        ToastManager.getInstance().showDuration(owner.getString(2131821063), false, 4000);
    }
}
