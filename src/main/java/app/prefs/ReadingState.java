/*
 * Writes reading progress to the shelf preference store: the last opened URL through the
 * put-and-commit helper, and a sample-finished value through a put followed by an explicit commit.
 */
package app.prefs;

import app.helper.PreferenceEditor;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

public final class ReadingState {
    public static final ReadingState INSTANCE = new ReadingState();
    public String lastUrl = "";

    public void saveLastUrl() {
        PreferenceEditor.putStringAndCommit(PreferenceManager2.getInstance(), "store_last_url", lastUrl, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
    }

    public static void saveFinishedSample(int i) {
        PreferenceManager2.getInstance().putInt("finish_reading_sample", i, PreferenceKey.SHELF_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.SHELF_PREFERNCE);
    }
}
