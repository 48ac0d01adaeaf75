/*
 * Handles clicks in the viewer's controls; the id fixed at construction picks the action. Id 0
 * empties the top bar's search text and resets its search icons. Ids 1 and 2 refresh the font-size
 * buttons of the read-mode settings view. Any other id makes the clicked button the selected
 * margin button and applies the matching margin size. All branches read the controller's top bar,
 * settings view and setting helper at click time.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.display.Logger2;

import app.model.MarginSize;

import app.feature.FontSizeChanger;

import jp.telbevo.reader.commonmenu.viewer.ViewerSettingsView;

public final class FontSettingListener implements View.OnClickListener {
    public final ViewerController owner;
    /**
     * Chooses the click branch; it cannot change after construction.
     */
    public final int id;

    public FontSettingListener(ViewerController owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    public final void onClick(View v) {
        switch (this.id) {
            case 0: {
                // The search field is blanked only when it holds text. The search icons are reset
                // on every path.
                String editText = owner.topBar.getEditText();
                if (editText != null) {
                    if (editText.length() > 0) {
                        TextView tv = owner.topBar.mEditText;
                        if (tv != null) {
                            tv.setText("");
                        }
                    }
                }
                owner.topBar.resetSearchIcons();
                return;
            }
            case 1: {
                ViewerSettingsView readModeView = owner.readModeView;
                // Without a settings view the click is only logged and no button changes.
                if (readModeView == null) {
                    Logger2.log();
                } else {
                    readModeView.updateFontSizeButtons(v, owner.settingHelper);
                }
                return;
            }
            case 2: {
                ViewerSettingsView readModeView = owner.readModeView;
                if (readModeView == null) {
                    Logger2.log();
                } else {
                    readModeView.updateFontSizeButtons(v, owner.settingHelper);
                }
                return;
            }
            default: {
                ViewerSettingsView readModeView = owner.readModeView;
                if (readModeView != null) {
                    FontSizeChanger settingHelper = owner.settingHelper;
                    // Deselecting the previous button before selecting the clicked view leaves one
                    // margin button marked selected.
                    readModeView.selectedMarginButton.setSelected(false);
                    v.setSelected(true);
                    // Each view wired to this default case must be an ImageButton; any other view
                    // throws ClassCastException here.
                    readModeView.selectedMarginButton = (ImageButton) v;
                    int clickedId = v.getId();
                    int index = 0;
                    // position of the clicked button among the layout buttons
                    for (int[] idArray = readModeView.marginButtonId; index < idArray.length && idArray[index] != clickedId; idArray = idArray) {
                        index++;
                    }
                    // The +1 skips the first MarginSize constant, so button 0 maps to values()[1].
                    // MarginSize therefore needs one more constant than marginButtonId has
                    // entries.
                    settingHelper.changeMarginChangeSize(MarginSize.values()[index + 1]);
                }
                return;
            }
        }
    }
}
