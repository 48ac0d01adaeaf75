/*
 * Dialog click listener that dismisses the dialog on any button press; both switch branches call
 * dismiss, whatever mode or which button.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
  public final int mode;

  public DismissClickListener(int mode) {
    this.mode = mode;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (mode) {
      case 0 -> dialog.dismiss();
      default -> dialog.dismiss();
    }
  }
}
