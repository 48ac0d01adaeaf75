/*
 * Supplies the summary line of a list preference in the viewer detail settings by showing the
 * entry that matches the current ViewerSettings value. Each key the class recognises is resolved
 * once from string resources in the constructor. getSummary compares the preference's own key
 * against them to pick how the current setting maps to an entry index.
 */
package jp.telbevo.reader.viewer.config;

import androidx.preference.ListPreference;

import app.model.PageEdgeState;
import app.model.Orientation;
import app.model.PageTurnEffect;
import app.model.FontFamily;
import app.model.TouchOperation;

import app.prefs.ViewerSettings;

import jp.telbevo.reader.R;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;

public class ViewerDetailListPreference extends ListPreference {

    public final String pageStartKey;
    public final String fontFamilyKey;
    public final String colorThemeKey;
    public final String lineSpacingKey;
    public final String pageTurnKey;
    public final String scrollModeKey;
    public final String displayModeKey;
    public final String themeKey;

    /**
     * No attribute set is passed, so the key must be assigned on the instance before getSummary is
     * called; a null key would fail at the first equals.
     */
    public ViewerDetailListPreference(ViewerDetailConfigComposeActivity activity) {
        super(activity, null);
        pageStartKey = getContext().getString(R.string.SETTING_PAGESTART);
        fontFamilyKey = getContext().getString(R.string.SETTING_FONT_TYPE);
        colorThemeKey = getContext().getString(R.string.SETTING_COLOR_TYPE);
        lineSpacingKey = getContext().getString(R.string.SETTING_DISPLAYLINE);
        pageTurnKey = getContext().getString(R.string.SETTING_PAGE_TURN);
        scrollModeKey = getContext().getString(R.string.SETTING_SCROLL_PAGE_TURN);
        displayModeKey = getContext().getString(R.string.SETTING_DISPLAY_MODE);
        themeKey = getContext().getString(R.string.SETTING_THEME);
    }

    @Override
    public final CharSequence getSummary() {
        // 現在の設定値に対応する項目をサマリーに表示する.
        String key = getKey();
        int res = -1;
        if (key.equals(pageStartKey)) {
            // valueOf on the setting's name converts between enum types by constant name and
            // throws IllegalArgumentException if PageEdgeState has no constant of that name.
            res = switch (PageEdgeState.valueOf(ViewerSettings.INSTANCE.startPosition.name())) {
                case FIRST_PAGE -> 0;
                case LAST_PAGE -> 1;
                default -> -1;
            };
        } else if (key.equals(fontFamilyKey)) {
            FontFamily fontType = ViewerSettings.INSTANCE.fontType;
            if (fontType == FontFamily.TUKUSHI_MINCHO) {
                res = 0;
            } else if (fontType == FontFamily.TUKUSHI_GOTHIC) {
                res = 1;
            } else {
                res = -1;
            }
        } else if (key.equals(colorThemeKey)) {
            // Color mode and column count are used directly as entry indexes, so their entries
            // must be listed in the same order as the enum and counted from zero.
            res = ViewerSettings.INSTANCE.colorMode.ordinal();
        } else if (key.equals(lineSpacingKey)) {
            res = ViewerSettings.INSTANCE.columnCount;
        } else if (key.equals(pageTurnKey)) {
            // Here CURL shows entry 0, SLIDE entry 1 and NONE entry 2; any other effect leaves the
            // summary as it is.
            res = switch (PageTurnEffect.valueOf(ViewerSettings.INSTANCE.pageTurnEffect.name())) {
                case NONE -> 2;

                case SLIDE -> 1;

                case CURL -> 0;

                default -> -1;
            };
        } else if (key.equals(scrollModeKey)) {
            res = switch (PageTurnEffect.valueOf(ViewerSettings.INSTANCE.pageTurnEffectAlt.name())) {
                case NONE -> 1;
                case SLIDE -> 0;
                default -> -1;
            };
        } else if (key.equals(displayModeKey)) {
            // Subtracting one skips the first TouchOperation constant: it yields -1 and leaves the
            // summary alone, while the second constant shows entry 0. The theme key below maps
            // Orientation the same way.
            res = TouchOperation.valueOf(ViewerSettings.INSTANCE.scrollMode.name()).ordinal() - 1;
        } else if (key.equals(themeKey)) {
            res = Orientation.valueOf(ViewerSettings.INSTANCE.writingDirection.name()).ordinal() - 1;
        }
        // An index of -1 leaves the summary unchanged. Any other index must lie inside the entries,
        // or this throws.
        if (res != -1 && getEntries() != null) {
            setSummary(getEntries()[res].toString());
        }
        return super.getSummary();
    }
}
