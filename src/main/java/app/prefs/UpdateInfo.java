/*
 * Holds update-check details in one shared instance and moves them to and from the shelf
 * preference store. save writes all six fields, then commits the store once. load reads them back,
 * falling back to the same defaults the field initializers use, so a never-saved install reads as
 * no update, level 2 and empty strings.
 */
package app.prefs;

import app.display.Logger2;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

public final class UpdateInfo {
    public static final UpdateInfo INSTANCE = new UpdateInfo();
    public boolean updateExists = false;
    public String updateVersion = "";
    /**
     * Level 2 is also load's fallback, so an absent stored level and a fresh instance agree.
     */
    public int updateLevel = 2;
    public String updateNote = "";
    public String updateUrl = "";
    public String versionCheckDate = "";

    public void save() {
        PreferenceManager2.getInstance().putBoolean("update_info_exist", updateExists, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putString("update_info_version", updateVersion, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putInt("update_info_level", updateLevel, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putString("update_info_note", updateNote, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putString("update_info_url", updateUrl, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().putString("version_check_date", versionCheckDate, PreferenceKey.SHELF_PREFERNCE);
        // One commit after the six puts above persists them together.
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
    }

    /**
     * Each read overwrites the in-memory field, so unsaved changes to this instance are lost when
     * load runs.
     */
    public void load() {
        updateExists = PreferenceManager2.getInstance().getBoolean("update_info_exist", false, PreferenceKey.SHELF_PREFERNCE);
        updateVersion = PreferenceManager2.getInstance().getString("update_info_version", "", PreferenceKey.SHELF_PREFERNCE);
        updateLevel = PreferenceManager2.getInstance().getInt("update_info_level", 2, PreferenceKey.SHELF_PREFERNCE);
        updateNote = PreferenceManager2.getInstance().getString("update_info_note", "", PreferenceKey.SHELF_PREFERNCE);
        updateUrl = PreferenceManager2.getInstance().getString("update_info_url", "", PreferenceKey.SHELF_PREFERNCE);
        versionCheckDate = PreferenceManager2.getInstance().getString("version_check_date", "", PreferenceKey.SHELF_PREFERNCE);
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
        Logger2.debug();
    }
}
