/*
 * Dialog click handler that reopens the activity's download dialog with an Intent and Bundle
 * captured at construction.
 */
package app.webpage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * ダウンロードダイアログを表示するクリックリスナー。
 */
public final class IntentRetryClickListener implements DialogInterface.OnClickListener {

    public final WebPageBaseActivity activity;
    public final Intent intent;
    public final Bundle bundle;
    // 呼び出し元の種別
    public final int index;

    /**
     * Arguments are stored as given, nulls included; none is checked here.
     */
    public IntentRetryClickListener(final WebPageBaseActivity owner, final Intent intentData,
            final Bundle bundleData, final int type) {
        this.index = type;
        this.activity = owner;
        this.intent = intentData;
        this.bundle = bundleData;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent localIntent = this.intent;
        Bundle localBundle = this.bundle;
        // Case 0 and the default branch make the same call, so every index value, including an
        // unexpected one, ends in showDownloadDialog with the stored intent and bundle.
        switch (this.index) {
            case 0:
            {
                this.activity.showDownloadDialog(localIntent, localBundle);
                return;
            }
            default:
            {
                this.activity.showDownloadDialog(localIntent, localBundle);
                return;
            }
        }
    }

}
