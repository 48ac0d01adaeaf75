/*
 * Sends the dialog's text to the FACEBOOK share target when the view is clicked.
 */
package app.dialog;

import android.view.View;

/**
 * Shares through Facebook-matching activities, the same one-line text with the hashtag as LINE.
 */
public final class FacebookShareClickListener implements View.OnClickListener {
    public final ShareDialogFragment owner;

    public FacebookShareClickListener(ShareDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        String str = ShareDialogFragment.shareTargets[ShareDialogFragment.ShareTarget.FACEBOOK.ordinal()];
        ShareDialogFragment owner = this.owner;
        // Line breaks are removed so the text becomes one line (two lines A and B become AB), then
        // the hashtag is appended; the second argument is empty.
        owner.shareVia(str, "", owner.text.replace("\n", "") + ShareDialogFragment.hashtag);
    }
}
