/*
 * Checks ShelfUtil.checkLastMember against a last-online time written through OfflineLimit, with
 * the preference service bound under Robolectric so the limit reads and writes real preferences.
 * setUp binds the service, restarts PreferenceManager2 and builds a bare Activity to host the
 * refusal dialog. Each test then sets the signed-in account and the last-online time before
 * calling the check, the first walking 29, 31 and then 0 days, the second showing that an empty
 * user id skips the limit.
 */
package jp.telbevo.reader.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.prefs.AccountInfo;
import app.prefs.OfflineLimit;
import app.storage.PreferenceManager2;
import jp.telbevo.reader.R;
import jp.telbevo.reader.service.common.BLPreferenceService;

/** A member offline for longer than maxOfflineDays (30) may open no book until online again. */
@RunWith(RobolectricTestRunner.class)
public class ShelfUtilLastMemberTest {
    private Activity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no service: the preference service is bound as StartApp binds it.
        IBinder binder = Robolectric.setupService(BLPreferenceService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLPreferenceService.class), binder);
        // Clearing the singleton makes getInstance build a fresh manager, so start binds to the
        // service just registered rather than to one kept from an earlier test.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().start(app);
        // Runs the queued bind callback so the preference service is connected before any test
        // reads or writes a preference.
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void lastOnlineDaysAgo(int days) {
        // Whole days are taken from the current time, so 29 days lands inside the limit and 31
        // days lands outside it.
        Calendar last = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        last.add(Calendar.DATE, -days);
        new OfflineLimit().setLastOnlineTime(last);
    }

    private static void signedIn(String userId) {
        // AccountInfo.INSTANCE is static and stays set after the test, so each test sets both
        // fields itself.
        AccountInfo.INSTANCE.userId = userId;
        AccountInfo.INSTANCE.loaded = true;
    }

    @Test
    public void memberOfflineTooLongIsStoppedUntilOnlineAgain() {
        signedIn("reader-1");
        lastOnlineDaysAgo(29);
        assertTrue(ShelfUtil.checkLastMember(activity));

        lastOnlineDaysAgo(31);
        assertFalse(ShelfUtil.checkLastMember(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_oct_confirm_message), shadowOf(dialog).getMessage().toString());
        // the expiry is stored: a new reading of the limit still refuses
        assertTrue(new OfflineLimit().isOfflineExpired());

        // Coming back online, 0 days ago, clears the stored expiry, so the check passes again.
        lastOnlineDaysAgo(0);
        assertTrue(ShelfUtil.checkLastMember(activity));
    }

    @Test
    public void withoutAnAccountTheLimitDoesNotApply() {
        // An empty user id counts as no account, so even 31 days offline is allowed.
        signedIn("");
        lastOnlineDaysAgo(31);
        assertTrue(ShelfUtil.checkLastMember(activity));
    }
}
