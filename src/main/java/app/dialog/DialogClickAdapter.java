/*
 * Routes a dialog button tap to one of two owners, chosen by the action number: 0 treats the owner
 * as a dialog queue and advances it, and any other value treats it as a preference manager and
 * forwards the click.
 */
package app.dialog;

import android.content.DialogInterface;

import app.storage.PreferenceManager2;

public final class DialogClickAdapter implements DialogInterface.OnClickListener {
    public final Object owner;
    public final int action;

    public DialogClickAdapter(Object owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                // The cast throws if the owner passed with action 0 is not a DialogQueue. Removing
                // the head and then calling showHead chains the queue, so each OK tap reveals the
                // next dialog, and a tap on an empty list does nothing.
                DialogQueue dialogQueue = (DialogQueue) this.owner;
                if (dialogQueue.dialogs.size() > 0) {
                    dialogQueue.dialogs.remove(0);
                    dialogQueue.showHead();
                }
                return;
            default:
                PreferenceManager2 preferenceManager = (PreferenceManager2) this.owner;
                if (preferenceManager.listener != null) {
                    // Forwards the manager's stored which value, not the button index received
                    // here, and does nothing when no listener is set.
                    preferenceManager.listener.onClick(dialog, preferenceManager.which);
                }
                return;
        }
    }
}
