/*
 * Handles focus changes for one of two delegates. Kind 0 re-animates a ClearTextDelegate icon as
 * shouldShowIcon decides, and any other kind records the focus on a DropdownMenuDelegate and
 * refreshes its icon.
 */
package app.ui.events;

import android.view.View;

public final class FocusDispatcher implements View.OnFocusChangeListener {

    public final int kind;
    public final AnimatedViewHolder target;

    public FocusDispatcher(AnimatedViewHolder animatedViewHolder, int kind) {
        this.kind = kind;
        this.target = animatedViewHolder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.kind) {
            case 0:
                ClearTextDelegate clearTextDelegate = (ClearTextDelegate) this.target;
                // hasFocus is not passed on here; shouldShowIcon alone decides whether the icon is
                // animated in or out.
                clearTextDelegate.animateIcon(clearTextDelegate.shouldShowIcon());
                break;
            default:
                DropdownMenuDelegate dropdownDelegate = (DropdownMenuDelegate) this.target;
                // The focus is stored before refreshIconState so that the refresh sees the new
                // value.
                dropdownDelegate.editTextHasFocus = hasFocus;
                dropdownDelegate.refreshIconState();
                // Losing focus unchecks the icon and marks the dropdown as not showing; gaining
                // focus leaves both unchanged.
                if (!hasFocus) {
                    dropdownDelegate.setIconChecked(false);
                    dropdownDelegate.dropdownShowing = false;
                    break;
                }
                break;
        }
    }
}
