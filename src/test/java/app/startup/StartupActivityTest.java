/*
 * Robolectric tests for the startup activity MainProcessComposeActivity. They check which screen
 * it starts next, which dialogs it shows and which preferences it writes. bootstrap() prepares
 * preferences and an uncreated activity before each test. Each test then writes preferences, calls
 * an entry point or posts handler messages, runs the main looper, and asserts on the next started
 * intent, the latest dialog or stored values. The tests share static state:
 * PreferenceManager2.instance, CommonEnvironment.environmentModel, StartupActivity.launchflag,
 * MainApplication.activityNames, GuidanceManager's guidanceState, and the JVM's https proxy
 * properties.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import app.display.PermissionChecker;
import app.guidance.GuidanceManager;
import app.prefs.AccountInfo;
import app.storage.CommonEnvironment;
import app.storage.PreferenceKey;
import app.storage.PreferenceManager2;
import app.storage.ReaderModel;
import jp.telbevo.reader.R;
import jp.telbevo.reader.model.NotificationModel;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.service.common.BLPreferenceService;
import jp.telbevo.reader.shelf.ShelfStartKt;
import jp.telbevo.reader.ui.features.onboarding.FirstGuidanceComposeActivity;
import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity;
import jp.telbevo.reader.ui.features.shelf.BSFragmentComposeActivity;
import jp.telbevo.reader.ui.features.store.login.LoginWebComposeActivity;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** The bootstrap's hand-over: the welcome guidance first, the shelf once both startup steps report. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    /**
     * Built with get() only, so onCreate and the other lifecycle callbacks never run; the tests
     * call its methods and handler directly.
     */
    private MainProcessComposeActivity activity;

    /**
     * Runs before every test, in this order: register the service binder, reset the preference
     * singleton, start it, then drain the main looper.
     */
    @Before
    public void bootstrap() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric runs no service: the preference service is bound as StartApp binds it.
        IBinder binder = Robolectric.setupService(BLPreferenceService.class).onBind(new Intent());
        // A bindService for this component name now receives the binder obtained just above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLPreferenceService.class), binder);
        // Nulling the static instance makes getInstance build a new manager, so the values one
        // test stores do not carry into the next.
        PreferenceManager2.instance = null;
        PreferenceManager2.getInstance().start(app);
        // Runs the work start() left queued on the main looper before any test reads or writes
        // preferences.
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(MainProcessComposeActivity.class).get();
    }

    @Test
    public void guidanceNotYetRunStartsTheWelcome() {
        // A fresh install stores guidance state 0.
        PreferenceManager2.getInstance().putInt("first_guidance_state", 0, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        // Each put in this class is followed by a commit of the same key group before the activity
        // is driven.
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);

        activity.launch();

        // getNextStartedActivity takes the intent off the shadow's queue, so each started intent
        // can be read only once.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstGuidanceComposeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("dialog_welcome", next.getAction());
    }

    @Test
    public void shelfOpensOnlyAfterBothStartupStepsReport() {
        // sendEmptyMessage only queues the message; the idle call that follows delivers it. After
        // message 1 alone nothing starts, as the assertNull checks.
        activity.mainHandler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.mainHandler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();

        // After both messages, the shelf is started for result with request code 1, not with a
        // plain startActivity.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BSFragmentComposeActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1, next.requestCode);
    }

    /**
     * Stored version 4 against installed version 5, with launchflag set, leads the focus change to
     * store boot 2, set first_Install_State to false and move guidance from 1003 to 9999.
     */
    @Test
    public void upgradeFromAnOlderVersionFinishesTheLeftGuidance() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission PermissionChecker.requiredPermissions() lists, so the focus
        // handling runs with all of them held.
        shadowOf(app).grantPermissions(PermissionChecker.requiredPermissions());
        // The installed build is code 5; the store still records code 4 and guidance left at 1003.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
        // Reset to null, like the preference singleton in bootstrap, so a model left by an earlier
        // test is not reused.
        CommonEnvironment.environmentModel = null;
        PreferenceManager2 prefs = PreferenceManager2.getInstance();
        prefs.putInt("version_code_id", 4, PreferenceKey.SHELF_PREFERNCE);
        prefs.commitPreferences(PreferenceKey.SHELF_PREFERNCE);
        prefs.putInt("first_guidance_state", 1003, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        prefs.commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        // A static flag, so it stays true for later tests in the same JVM.
        StartupActivity.launchflag = true;

        // The activity was never created, so this call is the only entry into the upgrade
        // handling.
        activity.onWindowFocusChanged(true);

        assertEquals(2, prefs.getInt2("boot", 1, PreferenceKey.SHELF_PREFERNCE));
        assertFalse(prefs.getBoolean2("first_Install_State", true, PreferenceKey.SHELF_PREFERNCE));
        assertEquals(9999, prefs.getInt2("first_guidance_state", 0, PreferenceKey.FIRST_GUIDANCE_PREFERNCE));
    }

    /** The welcome over the running bootstrap, which waits for its choice as launch() leaves it. */
    private ActivityController<FirstGuidanceComposeActivity> welcome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionChecker.requiredPermissions());
        MainApplication.activityNames.add(MainProcessComposeActivity.class.getName());
        // a fresh install records the guidance as not complete
        PreferenceManager2.getInstance().putBoolean("first_guidance_complete", false, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        // An ActivationCallback around the bootstrap activity is installed as the guidance state,
        // which links the welcome's choices to that activity.
        GuidanceManager.getInstance().guidanceState = new ActivationCallback(activity);
        return Robolectric.buildActivity(FirstGuidanceComposeActivity.class,
                new Intent(app, FirstGuidanceComposeActivity.class).setAction("dialog_welcome")).setup();
    }

    @Test
    public void trialOnTheWelcomeGoesOnToTheShelf() {
        ActivityController<FirstGuidanceComposeActivity> welcome = welcome();
        welcome.get().getViewModel().onTrialClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.pause().stop().destroy();
        // Message 1 is never sent here; the test expects the trial choice and the welcome's
        // teardown to take its place before message 2 opens the shelf.
        activity.mainHandler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BSFragmentComposeActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void nextOnTheWelcomeOpensTheLogin() {
        ActivityController<FirstGuidanceComposeActivity> welcome = welcome();
        welcome.get().getViewModel().onNextClick();
        shadowOf(Looper.getMainLooper()).idle();
        welcome.pause().stop().destroy();
        // Moves the paused looper's clock forward 500 ms and runs the delayed posts due in that
        // window; the login start must come within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginWebComposeActivity.class.getName(), next.getComponent().getClassName());
    }
    @Test
    public void laterOnAnOptionalUpdateGoesOnToTheWelcome() {
        // State 0 is stored so that, once the update dialog closes, the welcome is the screen
        // chosen next.
        PreferenceManager2.getInstance().putInt("first_guidance_state", 0, PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        PreferenceManager2.getInstance().commitPreferences(PreferenceKey.FIRST_GUIDANCE_PREFERNCE);
        NotificationModel notice = new NotificationModel();
        notice.setLatestcVersion("2.0.0");
        notice.setUpdateLevel("1");
        notice.setReleaseNotes("新しい版です");
        // Called directly with an empty ReaderModel and an update notice with level "1", so only
        // the notice decides the dialog.
        new ActivationCallback(activity).onResult(new ReaderModel(), notice);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FirstGuidanceComposeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionShowsItsReleaseNotesAndTheUpdateButtonOpensItsPage() {
        NotificationModel notice = new NotificationModel();
        notice.setLatestcVersion("2.0.0");
        notice.setUpdateLevel("1");
        notice.setReleaseNotes("新しい版です");
        notice.setDownloadUrl("https://store.example/app");

        new ActivationCallback(activity).onResult(new ReaderModel(), notice);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新しい版です", shadowOf(dialog).getMessage().toString());
        // The positive button starts an ACTION_VIEW intent on the notice's download URL, checked
        // below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://store.example/app", next.getDataString());
    }

    /** The bootstrap of a first start, as the splash starts it. */
    private ActivityController<MainProcessComposeActivity> startedBootstrap() {
        // Performs the install step the splash runs before the bootstrap is set up.
        ShelfStartKt.installApp();
        // an unbind calls no onServiceDisconnected, as on a device
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        return Robolectric.buildActivity(MainProcessComposeActivity.class).setup();
    }

    /**
     * Counts receivers whose filter holds the package name with "endapp" appended and no separator
     * between them.
     */
    private int endAppReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(app.getPackageName() + "endapp")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aRotationIsNoExitAndKeepsTheFirstRunState() {
        ActivityController<MainProcessComposeActivity> boot = startedBootstrap();

        // recreate destroys the instance without finishing it and builds a new one. The rotation
        // test expects first_user_extension to stay 0 and exactly one endapp receiver to remain,
        // the old one released and the new one registered.
        boot.recreate();

        assertEquals(0, PreferenceManager2.getInstance().getInt2("first_user_extension", 0, PreferenceKey.SHELF_PREFERNCE));
        assertEquals(1, endAppReceivers());
    }

    @Test
    public void closingTheRotatedBootstrapEndsTheFirstRunAndReleasesItsReceiver() {
        ActivityController<MainProcessComposeActivity> boot = startedBootstrap().recreate();

        // finish before destroy is what turns the teardown into an exit. In the rotation test, a
        // destroy without finish leaves first_user_extension at 0, while here it becomes 1 and no
        // receiver is left.
        boot.get().finish();
        boot.pause().stop().destroy();

        assertEquals(1, PreferenceManager2.getInstance().getInt2("first_user_extension", 0, PreferenceKey.SHELF_PREFERNCE));
        assertEquals(0, endAppReceivers());
    }

    /** The password prompt of an account whose key is gone, the password typed; the requests go to the proxy at proxyPort. */
    private AlertDialog typedPasswordPrompt(int proxyPort) {
        // These JVM-wide properties send HTTPS requests from URL connections through the local
        // socket. Callers must clear them, as the test does in its finally block.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        activity.account = AccountInfo.INSTANCE;
        activity.showPasswordPrompt(true);
        activity.pwdEdit.setText("secret");
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The first dialog shown after shown, the main looper run until it comes (20 s at most). */
    private AlertDialog dialogAfter(AlertDialog shown) throws InterruptedException {
        // Up to 200 rounds of a 100 ms sleep and an idle. The sleep lets the other thread's
        // network result get posted before the idle runs it. If no new dialog comes, the prompt
        // passed in is returned.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == shown; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmingThePasswordLeavesTheScreenFreeWhileTheServerHasNotAnswered() throws Exception {
        CountDownLatch letGo = new CountDownLatch(1);
        AtomicBoolean gaveUp = new AtomicBoolean();
        // Port 0 picks a free port. Closing the socket at the end of the try makes a pending
        // accept throw, and the empty catch takes that.
        try (ServerSocket silent = new ServerSocket(0)) {
            // takes the sign-in and answers nothing until the test lets it go (5 s at most), then hangs up
            Thread server = new Thread(() -> {
                try (Socket held = silent.accept()) {
                    // gaveUp becomes true only if the 5 s wait ran out before letGo was counted
                    // down.
                    gaveUp.set(!letGo.await(5, TimeUnit.SECONDS));
                } catch (Exception ignored) {
                }
            });
            // A daemon thread, so one still blocked in accept or await cannot keep the JVM alive.
            server.setDaemon(true);
            server.start();
            AlertDialog prompt = typedPasswordPrompt(silent.getLocalPort());
            try {
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // Read before countDown: if the click had blocked the main thread waiting for the
                // server, the 5 s wait would already have run out and gaveUp would be true.
                boolean clickEndedBeforeTheAnswer = !gaveUp.get();
                // Releases the server thread, which then closes the connection unanswered; the
                // test expects that failed sign-in to bring the retry dialog with
                // password_retry_message.
                letGo.countDown();

                AlertDialog again = dialogAfter(prompt);
                assertTrue(clickEndedBeforeTheAnswer);
                assertEquals(activity.getString(R.string.password_retry_message), shadowOf(again).getMessage().toString());
            } finally {
                // Cleared even when an assertion fails, so later tests do not send their requests
                // to the closed port.
                System.clearProperty("https.proxyHost");
                System.clearProperty("https.proxyPort");
            }
        }
    }
}
