/*
 * Shares to LINE when its button is tapped: shareVia receives the "line" target, an empty subject,
 * and the owner's text with newlines removed and the hashtag appended, for example "A\nB" becomes
 * "AB#readerapp".
 */
package app.dialog;

import android.view.View;

public final class LineShareClickListener implements View.OnClickListener {
    public final ShareDialogFragment owner;

    public LineShareClickListener(ShareDialogFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        String str = ShareDialogFragment.shareTargets[ShareDialogFragment.ShareTarget.LINE.ordinal()];
        ShareDialogFragment owner = this.owner;
        owner.shareVia(str, "", owner.text.replace("\n", "") + ShareDialogFragment.hashtag);
    }
}
