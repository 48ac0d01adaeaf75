/*
 * Translates a viewer-settings spinner selection into a setting change: the mode picks which
 * setting, the selected position is mapped to a constant of the matching enum, and that constant
 * goes to the target controller's setting helper. Nothing happens when the helper is null, and
 * modes outside 0 to 5 are ignored.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.model.ColorTone;
import app.model.FontFamily;
import app.model.Orientation;
import app.model.PageEdgeState;
import app.model.PageTurnEffect;
import app.model.TouchOperation;

/** Spinner selection listener for viewer settings. */
public final class SettingSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * Selects which setting the spinner drives; 0 to 5 expect target to be a ViewerController.
     */
    public final int mode;
    /**
     * Cast to ViewerController on each selection in modes 0 to 5, so a target of another type
     * fails with ClassCastException.
     */
    public final Object target;

    public SettingSpinnerListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (mode) {
            case 0 -> {
                ViewerController ctrl = (ViewerController) target;
                // A null helper turns the selection into a no-op instead of a
                // NullPointerException.
                if (ctrl.settingHelper != null) {
                    PageEdgeState[] values = PageEdgeState.values();
                    // The position is shifted by one so the enum's first constant is never
                    // offered: position 0 selects values[1] and position 2 selects values[3]; a
                    // position at or past the last index throws ArrayIndexOutOfBoundsException.
                    ctrl.settingHelper.changeAutoBookmark(values[position + 1]);
                }
                return;
            }
            case 1 -> {
                ViewerController ctrl = (ViewerController) target;
                if (ctrl.settingHelper != null) {
                    PageTurnEffect[] values = PageTurnEffect.values();
                    // Spinner positions run in reverse enum order.
                    int index;
                    // For example position 0 picks values[2], and every other position, such as 2,
                    // falls to values[0].
                    switch (position) {
                        case 0:
                            index = 2;
                            break;
                        case 1:
                            index = 1;
                            break;
                        default:
                            index = 0;
                            break;
                    }
                    ctrl.settingHelper.changePageEffect(values[index]);
                }
                return;
            }
            case 2 -> {
                ViewerController ctrl = (ViewerController) target;
                if (ctrl.settingHelper != null) {
                    TouchOperation[] values = TouchOperation.values();
                    ctrl.settingHelper.changeTap(values[position + 1]);
                }
                return;
            }
            case 3 -> {
                ViewerController ctrl = (ViewerController) target;
                if (ctrl.settingHelper != null) {
                    Orientation[] values = Orientation.values();
                    ctrl.settingHelper.changeDirectionChangeSize(values[position + 1]);
                }
                return;
            }
            case 4 -> {
                ViewerController ctrl = (ViewerController) target;
                if (ctrl.settingHelper != null) {
                    FontFamily[] values = FontFamily.values();
                    ctrl.settingHelper.changeFontKindChangeSize(values[position + 1]);
                }
                return;
            }
            case 5 -> {
                ViewerController ctrl = (ViewerController) target;
                if (ctrl.settingHelper != null) {
                    ColorTone[] values = ColorTone.values();
                    // Unlike the other modes there is no offset here: position 0 maps straight to
                    // the first ColorTone constant.
                    ctrl.settingHelper.changeColorTheme(values[position]);
                }
                return;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Clearing the selection changes no setting in any mode.
        switch (mode) {
        }
    }
}
