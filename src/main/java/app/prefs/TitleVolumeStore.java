/*
 * Deletes the entry under the caller's key from the title-volume preference store and commits that
 * store right away, so the removal persists.
 */
package app.prefs;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

import java.text.SimpleDateFormat;

public final class TitleVolumeStore {
    public static final TitleVolumeStore INSTANCE = new TitleVolumeStore();
    public static final SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH:00:00");

    public static void saveTitleVolume(String key) {
        PreferenceManager2.getInstance().removePreference(key, PreferenceKey.TITLE_VOLUME_PREFERENCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.TITLE_VOLUME_PREFERENCE);
    }
}
