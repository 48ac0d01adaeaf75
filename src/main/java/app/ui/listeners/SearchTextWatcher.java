/*
 * One TextWatcher shared by several screens. The id fixed at construction decides which type the
 * owner is cast to and what each callback does. After each change, id 1 sets the button state of a
 * guidance pager's dialog. Any id other than 0, 1 and 2 enables or disables a startup activity's
 * password OK button. During a change, id 0 updates the viewer top bar's search icons and
 * layoutPending flag, and id 2 enables or disables a search dialog's list. beforeTextChanged does
 * no work for any id.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.startup.StartupActivity;

import app.websearch.SearchDialog;

import viewer.guidance.GuidancePagerAdapter;

public final class SearchTextWatcher implements TextWatcher {
    /**
     * Cast in each callback to the type its id expects; an owner of another type throws
     * ClassCastException when that id's branch runs.
     */
    public final Object owner;
    /**
     * Selects the branch in every callback; it is fixed for the watcher's life.
     */
    public final int id;

    public SearchTextWatcher(Object owner, int id) {
        this.id = id;
        this.owner = owner;
    }


    /**
     * Only ids 1 and the default branch act here; ids 0 and 2 return at once.
     */
    public final void afterTextChanged(Editable s) {
        switch (this.id) {
            case 0:
                return;
            case 1: {
                GuidancePagerAdapter guidancePager = (GuidancePagerAdapter) this.owner;
                // With no owning dialog nothing changes. Otherwise its button state is 2 while text
                // is present and 1 once it is empty.
                if (guidancePager.owner != null) {
                    // For example, typing one character makes the length 1 and sets state 2;
                    // deleting it back to zero length sets state 1.
                    if (s.length() > 0) {
                        guidancePager.owner.setButtonState(2);
                        return;
                    }
                    guidancePager.owner.setButtonState(1);
                }
                return;
            }
            case 2: {
                return;
            }
            default: {
                // Every id other than 0, 1 and 2 lands here, so such watchers must be given a
                // StartupActivity.
                StartupActivity activity = (StartupActivity) this.owner;
                // This reads the password field, not s. The dialog's OK button is enabled only
                // while that field is non-empty.
                if (activity.pwdEdit.getText().toString().length() > 0) {
                    activity.pwdDialog.setPositiveEnabled(true);
                    return;
                } else {
                    activity.pwdDialog.setPositiveEnabled(false);
                    return;
                }
            }
        }
    }


    private final void onTextStarted(Editable s) {
    }

    private final void onTextFinished(Editable s) {
    }

    private final void beforeSearchTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void beforeGuidanceTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void beforeListTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void beforePasscodeTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onGuidanceTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onPasscodeTextChanged(int i, int i2, int i3, CharSequence charSequence) {
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (this.id) {
            case 0: {
            }
            return;
            case 1: {
                }
            return;
            case 2: {
                }
            return;
            default: {
                break;
            }
        }
    }

    /**
     * Only ids 0 and 2 act here; id 1 and every other id return with no change.
     */
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (this.id) {
            case 0: {
                ViewerController controller = (ViewerController) this.owner;
                // This reads the top bar's text rather than s. Non-empty text sets layoutPending
                // and shows search icons 2 and 3 in their normal state. Empty text clears the flag
                // and resets both search icons.
                String editText = controller.topBar.getEditText();
                // A null edit text takes the empty-text branch, the same as an empty string.
                if (editText != null && editText.length() > 0) {
                    controller.layoutPending = true;
                    controller.topBar.setIconState(2, false);
                    controller.topBar.setIconState(3, false);
                } else {
                    controller.layoutPending = false;
                    controller.topBar.resetSearchIcons();
                }
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                SearchDialog dialog = (SearchDialog) this.owner;
                // The new text from s decides the list state.
                String str = s.toString();
                // For example, typing "a" gives a non-empty string and enables the list; deleting
                // it back to an empty string disables it again.
                if (str.isEmpty()) {
                    SearchDialog.setListEnabled(dialog, Boolean.FALSE);
                    return;
                } else {
                    SearchDialog.setListEnabled(dialog, Boolean.TRUE);
                    return;
                }
            }
            default: {

            }
            return;
        }
    }
}
