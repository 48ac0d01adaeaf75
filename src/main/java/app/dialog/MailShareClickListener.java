/*
 * Shares by mail when its button is tapped: shareVia receives the "mail" target, the owner's
 * subject, and the text with newlines removed and the hashtag appended, for example "A\nB" becomes
 * "AB#readerapp".
 */
package app.dialog;

import android.view.View;

public final class MailShareClickListener implements View.OnClickListener {
    public final ShareDialogFragment owner;

    public MailShareClickListener(ShareDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        String str = ShareDialogFragment.shareTargets[ShareDialogFragment.ShareTarget.MAIL.ordinal()];
        ShareDialogFragment owner = this.owner;
        owner.shareVia(str, owner.subject, owner.text.replace("\n", "") + ShareDialogFragment.hashtag);
    }
}
