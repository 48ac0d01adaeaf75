/*
 * Chains dialogs when the font selection dialog closes: it starts a download progress dialog for
 * any selected fonts, or opens the viewer directly when nothing was picked.
 */
package app.afterreading;

import android.content.DialogInterface;

import java.util.ArrayList;

import app.fontdownload.FontDialogListener;
import app.fontdownload.FontProgressDialog;

import app.download.FontDownloadController;

public final class ShowNextDialogListener implements DialogInterface.OnDismissListener {
  public final ViewerHandler owner;
  public final FontDialogListener dialogQueue;

  public ShowNextDialogListener(ViewerHandler owner, FontDialogListener dialogQueue) {
    this.owner = owner;
    this.dialogQueue = dialogQueue;
  }

  @Override
  public final void onDismiss(DialogInterface unused) {
    ViewerHandler handler = this.owner;

    DelegateViewer delegate = handler.delegateViewer;

    ArrayList fontList = this.dialogQueue.selectedFonts;
    // With fonts selected the viewer is not opened here; the progress dialog's
    // OwnerDismissListener opens it once that dialog closes.
    if (fontList.size() > 0) {
      FontDownloadController fontDialog = new FontDownloadController(delegate.activity, fontList);
      delegate.dialog = (FontProgressDialog) fontDialog.dialog;
      delegate.dialog.show();
      delegate.dialog.setOnDismissListener(new OwnerDismissListener(handler));
    } else if (delegate.viewer != null) {
      handler.openViewer();
    }
  }
}
