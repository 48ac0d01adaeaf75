/*
 * Moves a shared font size preference one step per click: mode 0 asks its indicator for the next
 * position, and any other mode asks for the previous one. The returned position is written to
 * fontSizeIndex and then passed to updateButtons, so listeners built on the same preference all
 * work on one stored index.
 */
package app.model;

import android.view.View;

import jp.telbevo.reader.viewer.config.ViewerFontSizeSettingPreference;

/**
 * フォントサイズ変更ボタン _クリックリスナ
 */
public final class FontSizeClickListener implements View.OnClickListener {
    public final int mode;
    public final ViewerFontSizeSettingPreference fontSizePreference;

    public FontSizeClickListener(ViewerFontSizeSettingPreference preference, int mode) {
        this.mode = mode;
        this.fontSizePreference = preference;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                ViewerFontSizeSettingPreference preference = this.fontSizePreference;
                // The chosen position is stored in the preference before updateButtons, so both
                // hold the same value.
                preference.fontSizeIndex = preference.indicator.selectNext();
                preference.updateButtons(preference.fontSizeIndex);
                break;
            // Every mode except 0 lands here, so only 0 means next.
            default:
                ViewerFontSizeSettingPreference otherPreference = this.fontSizePreference;
                otherPreference.fontSizeIndex = otherPreference.indicator.selectPrevious();
                otherPreference.updateButtons(otherPreference.fontSizeIndex);
                break;
        }
    }
}
