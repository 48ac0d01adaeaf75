package app.model;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.ui.features.viewer.ViewerDetailConfigComposeActivity;
import jp.telbevo.reader.viewer.config.ViewerFontSizeSettingPreference;
import jp.telbevo.reader.viewer.config.ViewerMarginSettingPreference;

/**
 * The viewer's detail settings fragment (ViewerDetailConfigComposeActivity hosts it). It edits the
 * config the viewer passed in the intent extra "config" and records what changed, so the activity
 * can report it back: a layout change (font size, margin) needs the viewer reloaded (shiftViewer).
 */
public class AppContext extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static AppContext instance;

    public ViewerSettings config;
    public boolean shiftViewer = false;
    public boolean hasChanges = false;
    public boolean pageEffectChanged = false;

    /** The fragment of the open settings screen, made on first use. */
    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // read first: super.onCreate builds the preferences, which take the font size from it
        config = (ViewerSettings) requireActivity().getIntent().getSerializableExtra("config");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        setPreferencesFromResource(R.xml.viewer_detail_preferences, rootKey);
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            final Preference preference = getPreferenceScreen().getPreference(i);
            if (preference instanceof ViewerFontSizeSettingPreference) {
                ((ViewerFontSizeSettingPreference) preference).appContext = this;
                ((ViewerFontSizeSettingPreference) preference).preferenceKey = preference.getKey();
                ((ViewerFontSizeSettingPreference) preference).activity = (ViewerDetailConfigComposeActivity) requireActivity();
                ((ViewerFontSizeSettingPreference) preference).fontSize = config.fontSize;
            } else if (preference instanceof ViewerMarginSettingPreference) {
                ((ViewerMarginSettingPreference) preference).appContext = this;
                ((ViewerMarginSettingPreference) preference).activity = (ViewerDetailConfigComposeActivity) requireActivity();
                // the margin buttons of both dialog layouts, in the order of the margin sizes
                ((ViewerMarginSettingPreference) preference).marginButtons = new ArrayList();
                ((ViewerMarginSettingPreference) preference).buttonIds = new int[]{R.id.width_0_button,
                        R.id.width_1_button, R.id.width_mid_button, R.id.width_2_button, R.id.width_3_button};
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        if (key == null) {
            return;
        }
        hasChanges = true;
        if (key.equals(getString(R.string.key_list_animation_type))) {
            pageEffectChanged = true;
        } else if (key.equals(getString(R.string.TAG_FONT_SIZE))
                || key.equals(getString(R.string.VIEWER_MARGIN_KEY))) {
            shiftViewer = true;
            // the config handed back to the viewer takes the size or margin just saved
            if (key.equals(getString(R.string.TAG_FONT_SIZE))) {
                config.fontSize = app.prefs.ViewerSettings.INSTANCE.fontSize;
            } else {
                config.marginSize = app.prefs.ViewerSettings.INSTANCE.margin;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
