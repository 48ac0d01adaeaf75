/*
 * When a dialog owned by a ViewerHandler closes, reapplies the delegate viewer's font and, if a
 * viewer exists and the shared format state is still INITIAL_VALUE, opens the viewer through the
 * handler.
 */
package app.afterreading;

import android.content.DialogInterface;

import app.display.Logger2;
import app.storage.AccessErrorHandler;
import app.storage.FormatState;

public final class OwnerDismissListener implements DialogInterface.OnDismissListener {
  public final ViewerHandler owner;

  public OwnerDismissListener(ViewerHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void onDismiss(DialogInterface unused) {
    Logger2.logDebug();
    ViewerHandler handler = this.owner;
    DelegateViewer delegate = handler.delegateViewer;
    DelegateViewer.applyFont(delegate);
    if (delegate.viewer != null) {
      FormatState state = AccessErrorHandler.formatState;
      if (state == FormatState.INITIAL_VALUE) {
        handler.openViewer();
      }
    }
  }
}
