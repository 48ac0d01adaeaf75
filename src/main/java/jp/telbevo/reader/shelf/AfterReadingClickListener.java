/*
 * Routes a dialog button click to one of two AfterReadingActivity handlers, chosen by the type
 * fixed at construction, so this one class serves two different dialogs.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

/**
 * AfterReadingActivityのダイアログクリック処理を種別で振り分けるリスナー.
 */
public final class AfterReadingClickListener implements DialogInterface.OnClickListener  {
    public final int type;
    public final AfterReadingActivity activity;

    public AfterReadingClickListener(final AfterReadingActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Type 0 goes to the share handler, and any other value falls to the title-copy handler;
        // the clicked button index is passed on unchanged.
        switch (type) {
            case 0: {
                activity.shareFinishReadingDialog(dialog, which);

                break;
            }
            default: {
                activity.copyTitleFinishReadingDialog(dialog, which);

                break;
            }
        }

    }
}
