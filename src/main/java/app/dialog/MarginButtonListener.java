/*
 * Keeps one width button selected in the margin preference: a tap clears the selected state of the
 * previous button and marks the tapped one.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageButton;

import jp.telbevo.reader.viewer.config.ViewerMarginSettingPreference;

/**
 * 余白設定ボタン _クリックリスナ. The tapped width button becomes the selected one; the preference
 * saves it when its dialog is closed with OK.
 */
public final class MarginButtonListener implements View.OnClickListener {
    public final int mode;
    public final ViewerMarginSettingPreference marginPreference;

    public MarginButtonListener(ViewerMarginSettingPreference preference, int mode) {
        this.mode = mode;
        this.marginPreference = preference;
    }

    @Override
    public final void onClick(View v) {
        if (marginPreference.selectedButton != null) {
            marginPreference.selectedButton.setSelected(false);
        }
        // v must be an ImageButton. Tapping the button that is already selected clears it and sets
        // it again, so it stays selected.
        marginPreference.selectedButton = (ImageButton) v;
        marginPreference.selectedButton.setSelected(true);
    }
}
