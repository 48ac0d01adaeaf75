/*
 * Saves a font type through ViewerSettings, clears the in-memory field and loads the settings
 * again, expecting the saved value back.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.FontFamily;
import app.storage.PreferenceManager2;
import jp.telbevo.reader.main.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class ViewerSettingsTest {
    @Test
    public void fontTypeSavedBySetFontTypeIsLoadedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        // Static application references point at this test's application before the settings touch
        // preferences.
        MainApplication.appContext = app;
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().context = app;
        ViewerSettings settings = ViewerSettings.INSTANCE;
        // A value other than the current one, so a load that changed nothing could not pass.
        FontFamily other = settings.fontType == FontFamily.values()[0] ? FontFamily.values()[1] : FontFamily.values()[0];

        settings.setFontType(app, other);
        // Cleared so that only loadSettings can put the value back.
        settings.fontType = null;
        settings.loadSettings(app);

        assertEquals(other, settings.fontType);
    }
}
