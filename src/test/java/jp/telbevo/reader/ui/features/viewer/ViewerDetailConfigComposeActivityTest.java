/*
 * Runs the viewer's detail settings screen on a ViewerSettings whose font size is FONT_SIZE_5,
 * raises it one step through the font size preference's dialog and checks two results: the new
 * size stored as a string in the viewer preferences, and result code 10 on back. The settings
 * fragment is found in its container and the preference by its key string. The dialog's positive
 * button commits the change, and idling the looper runs the work it posted before the stored value
 * is read.
 */
package jp.telbevo.reader.ui.features.viewer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.display.PermissionChecker;
import app.model.AppContext;
import app.model.FontSize;
import app.model.ViewerSettings;
import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;
import jp.telbevo.reader.R;
import jp.telbevo.reader.viewer.config.ViewerFontSizeSettingPreference;

/** The viewer's detail settings: a larger font size is saved and the viewer is told to reload. */
@RunWith(RobolectricTestRunner.class)
public class ViewerDetailConfigComposeActivityTest {
    @Test
    public void aLargerFontSizeIsSavedAndAsksTheViewerToReload() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionChecker.getRequiredPermissions());
        ViewerSettings config = new ViewerSettings();
        // One step below the size expected in storage, so a single increase must give FONT_SIZE_6.
        config.fontSize = FontSize.FONT_SIZE_5;
        ActivityController<ViewerDetailConfigComposeActivity> screen = Robolectric.buildActivity(ViewerDetailConfigComposeActivity.class,
                new Intent(app, ViewerDetailConfigComposeActivity.class).putExtra("config", config)).setup();
        ViewerDetailConfigComposeActivity activity = screen.get();
        // Robolectric binds BLPreferenceService to no binder: the preferences are read and written in place
        PreferenceManager2.getInstance().localMode = true;
        AppContext settings = (AppContext) activity.getSupportFragmentManager().findFragmentById(R.id.detail_config_fragment_container);
        ViewerFontSizeSettingPreference fontSize = settings.findPreference(activity.getString(R.string.TAG_FONT_SIZE));

        // onClick opens the preference's dialog; its increase button and then its positive button
        // are pressed, in that order.
        fontSize.onClick();
        fontSize.increaseButton.performClick();
        fontSize.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Compared with FONT_SIZE_6's toString, the form in which the size is stored.
        assertEquals(FontSize.FONT_SIZE_6.toString(), PreferenceManager2.getInstance()
                .getString2(activity.getString(R.string.TAG_FONT_SIZE), "", PreferenceKey.VIEWER_PREFERENCE));
        activity.getOnBackPressedDispatcher().onBackPressed();
        // Result code 10 is what the back press leaves for the viewer that started the screen.
        assertEquals(10, shadowOf(activity).getResultCode());
        // the finished screen ends, and its settings fragment with it
        screen.pause().stop().destroy();
    }
}
