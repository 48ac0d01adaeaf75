/*
 * Holds shelf-wide stored values: the home-shelf badge and store answer, a reset of the DRM
 * registration, and the ordered list of downloaded contents ids. The ids live in their own store
 * as dl_contents_id_0, dl_contents_id_1 and so on. getDlContentsIds() reads them in index order
 * and closes any gaps, and removeDlContentsId() relies on that dense numbering to shift later ids
 * down after a removal.
 */
package app.prefs;

import java.util.ArrayList;
import java.util.Map;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.helper.PreferenceEditor;
import app.display.Logger2;

public final class ShelfStorage {
    public static ShelfStorage cachedInstance;
    public static ShelfStorage homeInstance;
    public static ShelfStorage INSTANCE = new ShelfStorage();

    public static ShelfStorage getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ShelfStorage();
        }
        return INSTANCE;
    }

    /**
     * Creates the home instance on the first call and returns the same object after that.
     */
    public static ShelfStorage getHomeInstance() {
        if (homeInstance == null) {
            ShelfStorage storage = new ShelfStorage();
            PreferenceManager2.getInstance().getBoolean2("home_first_sync_complete", false, PreferenceKey.SHELF_PREFERNCE);
            homeInstance = storage;
        }
        return homeInstance;
    }

    /** Keeps the free-reading ("prime free") answer of the store for the home shelf, which reads it back. */
    public void saveComicsHeader(String json) {
        PreferenceManager2.getInstance().putString("home_prime_free", json, PreferenceKey.HOME_SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.HOME_SHELF_PREFERNCE);
    }

    public boolean isHomeSubmenuBadge() {
        return PreferenceManager2.getInstance().getBoolean2("home_submenu_badge", false, PreferenceKey.HOME_SHELF_PREFERNCE);
    }

    public void setHomeSubmenuBadge(boolean homeSubmenuBadge) {
        PreferenceEditor.putBooleanAndCommit(PreferenceManager2.getInstance(), "home_submenu_badge", homeSubmenuBadge, PreferenceKey.HOME_SHELF_PREFERNCE, PreferenceKey.HOME_SHELF_PREFERNCE);
    }

    /**
     * Clears the registration flag, service id and user id in the DRM license store, committing
     * after each write.
     */
    public static void resetMarlinRegistration() {
        PreferenceManager2.getInstance().putBoolean("marlin_bb_registed", false, PreferenceKey.DRM_LICENSE_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.DRM_LICENSE_PREFERNCE);
        PreferenceManager2.getInstance().putString("marlin_bb_service_id", "", PreferenceKey.DRM_LICENSE_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.DRM_LICENSE_PREFERNCE);
        PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "marlin_bb_user_id", "", PreferenceKey.DRM_LICENSE_PREFERNCE, PreferenceKey.DRM_LICENSE_PREFERNCE);
    }

    /**
     * Acts only on the first matching id; when nothing matches, nothing is written.
     */
    public static void removeDlContentsId(String contentsId) {
        ArrayList<String> ids = getDlContentsIds();
        int leng = ids.size();
        // Calling getDlContentsIds() first compacts any gaps, so list position i matches key
        // dl_contents_id_i here.
        for (int i = 0; i < leng; i++) {
            if (ids.get(i).equals(contentsId)) {
                PreferenceManager2.getInstance().removePreference("dl_contents_id_" + i, PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
                // shift the following ids down by one slot
                int j = i;
                // Example: with ids a, b, c and b removed, key 1 is deleted, c moves from key 2 to
                // key 1, and key 3 is empty so nothing changes there; the list ends as a, c.
                while (j < leng) {
                    int j2 = j + 1;
                    String id = PreferenceManager2.getInstance().getString2("dl_contents_id_" + j2, "", PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
                    if (id != null && !id.equals("")) {
                        PreferenceManager2.getInstance().putString("dl_contents_id_" + j, id, PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
                        PreferenceManager2.getInstance().removePreference("dl_contents_id_" + j2, PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
                    }
                    j = j2;
                }
                PreferenceManager2.getInstance().commitPreferences(PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
                return;
            }
        }
    }

    public static ArrayList<String> getDlContentsIds() {
        ArrayList<String> retIds = new ArrayList<>();
        Map<String, ?> data = PreferenceManager2.getInstance().getAll2(PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
        boolean edit = false;
        int cnt = 0;
        // Stops once it has collected as many ids as the map holds. Removing an entry with an
        // empty value lowers that size, while a missing key only sets edit. The loop relies on
        // every entry being a dl_contents_id_N string. Example: with keys 0 and 2, index 1 is
        // missing, the ids from 0 and 2 are collected, and the loop ends at two.
        while (retIds.size() < data.size()) {
            String id = (String) data.get("dl_contents_id_" + cnt);
            if (id == null || id.equals("")) {
                Logger2.error();
                data.toString();
                Logger2.warn();
                data.remove("dl_contents_id_" + cnt);
                edit = true;
            } else {
                retIds.add(id);
            }
            cnt++;
        }
        if (edit) {
            // rewrite the ids without gaps
            PreferenceManager2.getInstance().clearPreferences(PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
            for (int i = 0; i < retIds.size(); i++) {
                PreferenceManager2.getInstance().putString("dl_contents_id_" + i, retIds.get(i), PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
            }
            PreferenceManager2.getInstance().commitPreferences(PreferenceKey.DL_CONTENTS_ID_PREFERENCE);
        }
        return retIds;
    }
}
