/*
 * Follows a tap on the download-complete notification through the app's launch chain. MainActivity
 * forwards its intent to the splash, and the splash's intent is handed to
 * MainProcessComposeActivity. Once the bootstrap's two startup messages arrive, it starts the
 * shelf for result. The test checks that the shelf intent carries the tapped book's title, volume
 * and shelf, plus a push-start flag. The preference service has to be bound and PreferenceManager2
 * started first, because the bootstrap reads its state through them.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.display.PermissionChecker;
import app.storage.PreferenceManager2;
import jp.telbevo.reader.main.MainActivity;
import jp.telbevo.reader.service.common.BLPreferenceService;
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity;
import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity;

/** Tapping the download-complete notification starts the app with its book to open on the shelf. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushStartTest {

    @Test
    public void notificationTapOpensItsBookFromTheDownloadShelf() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric starts no real service, so the service's binder is built directly and
        // registered so that bindService on its component returns it.
        IBinder binder = Robolectric.setupService(BLPreferenceService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLPreferenceService.class), binder);
        // Clearing the singleton makes getInstance build a new manager that binds to the
        // registered binder; idling the main looper delivers that connection before anything reads
        // preferences.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().start(app);
        shadowOf(Looper.getMainLooper()).idle();
        // Every permission PermissionChecker lists as required is granted before the launch chain
        // runs.
        shadowOf(app).grantPermissions(PermissionChecker.requiredPermissions());
        // the notification's content intent, as BSFragmentActivity.notificationDownloadComplete builds it
        Intent tap = new Intent(app, MainActivity.class).setAction("jp.telbevo.reader2.ACTION_LOCAL_PUSH")
                .putExtra("extra_Title_Id", "1000").putExtra("extra_vol_no", "1").putExtra("extra_shelf_Id", 5);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity does not open the shelf itself; the first thing it starts is the splash,
        // carrying the tap's intent.
        Intent toSplash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashComposeActivity.class.getName(), toSplash.getComponent().getClassName());
        // the splash hands its intent on to the bootstrap (LaunchTask)
        MainProcessComposeActivity boot = Robolectric.buildActivity(MainProcessComposeActivity.class,
                new Intent(toSplash).setClass(app, MainProcessComposeActivity.class)).get();
        // The static launchflag is set to true before the focus change, the same order
        // StartupActivityTest's upgrade test uses.
        StartupActivity.launchflag = true;
        boot.onWindowFocusChanged(true);
        // Messages 1 and 2 are the two startup steps' reports; StartupActivityTest shows the shelf
        // is started only after both, so both are sent and then the looper is idled.
        boot.mainHandler.sendEmptyMessage(1);
        boot.mainHandler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();

        Intent shelf = null;
        // The bootstrap may start several activities for result, so the loop drains the whole
        // queue and keeps the last intent aimed at BSFragmentComposeActivity; if none is found,
        // shelf stays null and the next line fails.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(boot).getNextStartedActivityForResult()) != null; ) {
            if (BSFragmentComposeActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                shelf = next.intent;
            }
        }
        // The tap's title and volume come back under the shelf's primary_ keys, while the shelf id
        // keeps its own key; the -1 and 0 defaults show whether a value was written at all.
        assertEquals("1000", shelf.getStringExtra("primary_title_id"));
        assertEquals("1", shelf.getStringExtra("primary_vol_no"));
        assertEquals(ShelfOrigin.DOWNLOAD_SHELF, shelf.getSerializableExtra("primary_page"));
        assertEquals(1, shelf.getIntExtra("extra_start_push_app", 0));
        assertEquals(5, shelf.getIntExtra("extra_shelf_Id", -1));
    }
}
