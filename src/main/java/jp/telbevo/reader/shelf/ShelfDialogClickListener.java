/*
 * Dispatches dialog clicks from several screens through one listener class. An integer type set at
 * construction picks a static handler on AfterReadingActivity, BSFragmentActivity or
 * BSShelfDetailConfigActivity, and the dialog and button index are passed through unchanged.
 */
package jp.telbevo.reader.shelf;

import android.content.DialogInterface;

/**
 * 各画面のダイアログクリック処理を種別で振り分けるリスナー.
 */
public final class ShelfDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public ShelfDialogClickListener(final int type) {
        this.type = type;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Types 0 to 6 each map to one handler. Any value outside that range, such as 7 or -1,
        // falls to the default and reaches BSShelfDetailConfigActivity's fifth handler, so an
        // unexpected type number calls that handler rather than throwing.
        switch (type) {
            case 0: {
                AfterReadingActivity.closeFinishReadingDialog(dialog, which);

                break;
            }
            case 1: {
                BSFragmentActivity.onFirstDialogClick(dialog, which);

                break;
            }
            case 2: {
                BSFragmentActivity.onSecondDialogClick(dialog, which);

                break;
            }
            case 3: {
                BSShelfDetailConfigActivity.onFirstDialogClick(dialog, which);

                break;
            }
            case 4: {
                BSShelfDetailConfigActivity.onSecondDialogClick(dialog, which);

                break;
            }
            case 5: {
                BSShelfDetailConfigActivity.onThirdDialogClick(dialog, which);

                break;
            }
            case 6: {
                BSShelfDetailConfigActivity.onFourthDialogClick(dialog, which);

                break;
            }
            default: {
                BSShelfDetailConfigActivity.onFifthDialogClick(dialog, which);

            }
        }
    }
}
