/*
 * A spinner listener that turns a fullscreen on/off choice into a saved viewer preference. The
 * first selection event after construction is only swallowed. Each later event maps the position
 * to a SwitchState and compares it with the stored setting. Only when they differ does it write
 * the boolean, notify the detail config screen and ask the activity to refresh its configuration.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import app.model.SwitchState;

import app.helper.PreferenceEditor;

import app.prefs.ViewerSettings;

import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;

import jp.telbevo.reader.R;
import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;

public final class FullScreenListener implements AdapterView.OnItemSelectedListener {
    public final ViewerController owner;
    /**
     * Starts true; the first onItemSelected call only clears it.
     */
    public boolean skipNext;

    public FullScreenListener(ViewerController owner) {
        this.owner = owner;
        this.skipNext = true;
    }

    public final void onItemSelected(AdapterView<?> adapterView, View view, int positionIntent, long changeTimestamp) {
        if (this.skipNext) {
            this.skipNext = false;
            return;
        }
        SwitchState[] values = SwitchState.values();
        ViewerBaseActivity activity = owner.activity;
        ViewerSettings.INSTANCE.getClass();
        // The stored boolean maps true to ON and false to OFF, so it can be compared with the
        // spinner choice.
        SwitchState savedState = ViewerSettings.readBooleanSetting(activity) ? SwitchState.ON : SwitchState.OFF;
        // The position indexes SwitchState.values() directly, so the spinner items must follow the
        // enum's declaration order.
        SwitchState selectedState = values[positionIntent];
        // Choosing the state already stored does nothing: no write, no notification, no refresh.
        if (savedState != selectedState) {
            Context currentContext = owner.activity;
            PreferenceManager2 store = PreferenceManager2.getInstance();
            String fullScreenMode = currentContext.getString(R.string.key_fullscreen_setting);
            PreferenceEditor.putBoolean(store, fullScreenMode,
                    selectedState == SwitchState.ON, PreferenceKey.VIEWER_PREFERENCE,
                    PreferenceKey.VIEWER_PREFERENCE);
            ViewerDetailConfigComposeActivity.sendFullscreen(values[positionIntent]);

            owner.activity.refreshWhenChangingConfig();
        }
    }

    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
