/*
 * Keeps the download-font skip flag in one shared instance, which loadFontSkip() reads from the
 * font-skip store, and saves the chosen font name to that same store with a put-and-commit.
 */
package app.prefs;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;

public final class FontSkipPreferences {
    public static final FontSkipPreferences instance = new FontSkipPreferences();
    public boolean fontSkip;

    public static void loadFontSkip() {
        instance.fontSkip = PreferenceManager2.getInstance().getBoolean2("DL_FONT_SKIP", false, PreferenceKey.DL_FONT_SKIP_PREFERENCE);
        PreferenceEditor.loadBoolean("DL_FONT_FROMVIEWER", false, PreferenceKey.DL_FONT_SKIP_PREFERENCE).getString2("SETTING_FONTNAME", "", PreferenceKey.DL_FONT_SKIP_PREFERENCE);
    }

    /**
     * The name is stored as given, with no check for null or empty.
     */
    public static void saveFontName(String fontName) {
        PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "SETTING_FONTNAME", fontName, PreferenceKey.DL_FONT_SKIP_PREFERENCE,PreferenceKey.DL_FONT_SKIP_PREFERENCE);
    }
}
