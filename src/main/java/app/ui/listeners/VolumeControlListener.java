/*
 * A spinner listener that stores the chosen position as the column count in ViewerSettings. When a
 * size key is set, it also saves the count as a preference string. It notifies the detail config
 * screen only when the position differs from the previous count.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.helper.PreferenceEditor;

import app.prefs.ViewerSettings;

import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;

public final class VolumeControlListener implements AdapterView.OnItemSelectedListener {
    public final void onItemSelected(AdapterView<?> adapterView, View view, int selectedPos, long index) {
        ViewerSettings settings = ViewerSettings.INSTANCE;
        // Kept before the overwrite so that the change test below compares with the old count.
        int oldColumnCount = settings.columnCount;
        settings.columnCount = selectedPos;
        // With no key the new count lives only in memory. The save also runs when the count is
        // unchanged.
        if (settings.sizeKey != null) {
            PreferenceManager2 savedState = PreferenceManager2.getInstance();
            String savedState2 = settings.sizeKey;
            // Stored as text, so position 3 is saved as "3".
            String valueOf = String.valueOf(settings.columnCount);
            PreferenceKey preferenceKey = PreferenceKey.VIEWER_PREFERENCE;
            PreferenceEditor.putString(savedState, savedState2, valueOf, preferenceKey, preferenceKey);
        }
        // For example, an old count of 2 and a selection of 2 sends nothing, while a selection of
        // 4 sends 4.
        if (oldColumnCount != selectedPos) {
            ViewerDetailConfigComposeActivity.sendVolumeButton(selectedPos);
        }
    }

    public final void onNothingSelected(AdapterView<?> arg0) {
    }
}
