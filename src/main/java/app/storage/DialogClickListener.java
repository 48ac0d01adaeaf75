/*
 * Maps its fixed kind to a ReviewConfig.select code, whichever button was pressed: kind 0 selects
 * 1, kind 1 logs a relogin tap event and then selects 3, and any other kind selects 2.
 */
package app.storage;

import android.content.DialogInterface;

import app.analytics.AnalyticsTracker;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ReviewConfig owner;

    public DialogClickListener(ReviewConfig reviewConfig, int i) {
        this.kind = i;
        this.owner = reviewConfig;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                this.owner.select(1);
                return;
            case 1:
                AnalyticsTracker.getInstance().logEvent("tap_relogin_button");
                this.owner.select(3);
                return;
            default:
                this.owner.select(2);
                return;
        }
    }
}
