/*
 * Shows a splash screen, settles runtime permissions, may wait for install-attribution data, then
 * starts the main activity after a short delay. Each onResume without a pending permission prompt
 * rechecks permissions. If all are granted, a ConversionWaitThread starts; otherwise the user sees
 * a push-guide dialog that requests the denied permissions, or a dialog that sends them to app
 * settings. The permission-result callback clears the pending flag and rechecks. The worker polls
 * for conversion data for up to five seconds, stores the outcome in SessionReset and calls
 * proceedIfPending, which uses pendingNext to schedule LaunchMainTask once.
 */
package jp.telbevo.reader.main;

import R3.InstallReferrer;
import R3.PermissionRequest;

import T3.ConfirmDialog;
import T3.PushGuideDialog;

import L3.ThemeHelper;

import V3.AnalyticsTracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import d4.VersionManager;
import d4.SampleUserHelper;
import d4.SessionReset;

import java.util.List;
import java.util.Timer;

import jp.telbevo.reader.R;

import l4.AppInfo;
import l4.AppLog;
import l4.ConversionException;
import l4.DeviceType;
import l4.NetworkChecker;
import l4.PermissionChecker;
import l4.TextUtil;

import M3.ConversionTracker;

import static M3.ConversionTracker.Status.STATUS_FAILED;
import static M3.ConversionTracker.Status.STATUS_RECEIVED_NOT_SHOW_STORE;
import static M3.ConversionTracker.Status.STATUS_RECEIVED_SHOW_STORE_CONTENT;
import static M3.ConversionTracker.Status.STATUS_TIME_OUT;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds between the worker finishing and the main activity launching.
     */
    private final int splashDelayMs = 300;
    /**
     * Set in onCreate and cleared by the first proceedIfPending, so one launch is scheduled per
     * instance; it is saved and restored across recreation under "RunNextFlg".
     */
    private boolean pendingNext = false;
    /**
     * True while the settings dialog or push guide is up and until a permission result arrives; it
     * stops onResume from reopening dialogs or starting the worker again.
     */
    private boolean permissionPending = false;
    private ConfirmDialog permissionDialog = null;
    private BroadcastReceiver finishReceiver = null;
    private ConversionWaitThread conversionThread;
    private PushGuideDialog pushGuideDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window is created.
        setTheme(new ThemeHelper().getThemeResId());
        requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_splash);
        
        pendingNext = true;

        // 終了用ブロードキャストレシーバの登録
        finishReceiver = new BroadcastReceiver() {
            // Ends the splash when the package name plus "FinishSplash" is broadcast; other
            // actions are ignored.
            public void onReceive(Context receiveContext, Intent receiveIntent) {
                String action = receiveIntent.getAction();
                if (action.equals(getPackageName() + "FinishSplash")) {
                    SplashActivity.this.finish();
                    return;
                }
            }
        };

        if (DeviceType.DeviceKind.DEVICE_SMART_PHONE == DeviceType.getDeviceType(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The receiver and its action are handed to PermissionRequest; onDestroy unregisters the
        // same receiver object.
        new PermissionRequest(this, finishReceiver).request(new String[] {getPackageName() + "FinishSplash"}, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!permissionPending) {
            checkPermissionsAndStart();
        }
    }

    private void checkPermissionsAndStart() {
        String[] requiredPermission = PermissionChecker.getRequiredPermissions();
        PermissionChecker.PermissionLevel status = PermissionChecker.checkPermissions(this, requiredPermission);
        if (PermissionChecker.PermissionLevel.ALL_WITH_PERMISSION == status) {
            conversionThread = new ConversionWaitThread();
            conversionThread.start();
            return;
        }
        // When the platform would show a rationale, the denied permissions go to the push guide,
        // which requests them; otherwise the settings dialog is shown.
        if (PermissionChecker.shouldShowRationale(this, requiredPermission)) {
            List<String> list = PermissionChecker.getDeniedPermissions();
            String[] requestPermissions = list.toArray(new String[0]);
            showPushGuide(requestPermissions);
        } else {
            showPermissionDialog();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Version bookkeeping is posted so it runs after the focus callback returns; it
            // repeats on every focus gain, and failures are ignored.
            new Handler().post(() -> reportInstallInfo());
        }
    }

    private void reportInstallInfo() {
        try {
            int currentVer = AppInfo.getVersionCode(this);
            VersionManager verManager = VersionManager.getInstance();
            verManager.updateVersion(getApplicationContext(), currentVer);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        if(conversionThread != null){
            // Interrupting wakes the worker from its 100 ms sleep. The InterruptedException is
            // caught inside waitForConversion, so nothing is stored, but proceedIfPending still
            // runs.
            conversionThread.interrupt();
            conversionThread = null;
        }
    }

    //Ref. onNewIntentではonCreateは呼ばれず、このonNewIntentが実行される。
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
    }

    private void showPermissionDialog() {
        if (null == permissionDialog || !permissionDialog.isShowing()) {
            permissionDialog = new ConfirmDialog(this, R.string.title_alert_permission, R.string.text_alert_permission_granted, R.string.alert_ok, (d, w) -> onPermissionDialogOk(d, w), false, true);
            // ダイアログ表示中は onResume での再チェックを行わない
            permissionPending = true;
        }
    }

    /**
     * Opens the app's system settings, drops the dialog and finishes the splash; permissionPending
     * stays set, but the activity is ending.
     */
    private void onPermissionDialogOk(DialogInterface dialog, int whichButton) {
        PermissionChecker.openAppSettings(this);
        permissionDialog.dismiss();
        permissionDialog = null;
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("RunNextFlg", pendingNext);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to false, so restored state without the key does not schedule a launch.
        pendingNext = savedInstanceState.getBoolean("RunNextFlg", false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionPending = false;
        PermissionChecker.onPermissionResult(permissions);
        // Only POST_NOTIFICATIONS is tracked, and its grant check reads grantResults[0], the first
        // entry of the request. A denial is logged as NG only when the platform would still show a
        // rationale.
        for (String permission : permissions) {
            if ("android.permission.POST_NOTIFICATIONS".equals(permission)) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                tracker.attach(this);
                if (PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                    tracker.logEvent("tap_notification_permission_OK");
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                    tracker.logEvent("tap_notification_permission_NG");
                }
            }
        }
        // Rechecks at once: with everything now granted this starts the worker; otherwise the
        // guide or settings dialog appears again.
        checkPermissionsAndStart();
    }

    private void requestPermissions(String[] requestPermissions) {
        PermissionChecker.requestPermissions(this, requestPermissions);
    }

    private void showPushGuide(String[] requestPermission) {
        // The push guide never opens over the settings dialog.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionPending = true;

        // Each denied permission gets a one-element request array. A dialog is created only when
        // no guide is showing, so each guide's OK requests just the permission it was built for.
        for (String permission : requestPermission) {
            getString(PermissionChecker.getPermissionLabelRes(permission));

            String[] requestPermissions = new String[1];
            requestPermissions[0] = permission;
            // The current orientation is captured so onPushGuideOk can restore it if the request
            // flow changes it.
            int rotation = getRequestedOrientation();
            if(pushGuideDialog == null || !pushGuideDialog.isShowing()) {
                pushGuideDialog = new PushGuideDialog(this);
                pushGuideDialog.create();
                pushGuideDialog.initViews();
                pushGuideDialog.bindEvents();
                pushGuideDialog.setOkListener((view) -> onPushGuideOk(requestPermissions, rotation, view));
                pushGuideDialog.setKeyListener((dialog, keyCode, keyEvent) -> onPushGuideKey(dialog, keyCode, keyEvent));
                pushGuideDialog.show();
            }
        }
    }

    /**
     * The result of this request arrives in onRequestPermissionsResult, which clears
     * permissionPending.
     */
    private void onPushGuideOk(String[] requestPermissions, int rotation, View view) {
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.setScreen(this, "splash", "SplashActivity");
        tracker.logEvent("splash_push_guide");
        requestPermissions(requestPermissions);
        if (getRequestedOrientation() != rotation) {	// 画面の向きが依存する処理で変化しないようにする
            setRequestedOrientation(rotation);
        }
        pushGuideDialog.dismiss();
    }

    /**
     * Returning false leaves every key, including back, to the dialog's default handling.
     */
    private static boolean onPushGuideKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return false;
    }
    
    private void proceedIfPending(int delayMs) {
        // The check and the clear run on the worker thread, and the timer is created later on the
        // UI thread; clearing right after posting keeps a second call from scheduling another
        // launch.
        if (pendingNext) {
            runOnUiThread(() -> scheduleMainLaunch(delayMs));
            pendingNext = false;
        }
    }

    private void scheduleMainLaunch(int delayMs) {
        // Each call creates a new Timer, and LaunchMainTask fires on that timer's thread after
        // delayMs, which is 300 ms from the worker.
        Timer mainTransitionTimer = new Timer();
        LaunchMainTask task = new LaunchMainTask(this);
        mainTransitionTimer.schedule(task, delayMs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pushGuideDialog != null && pushGuideDialog.isShowing()) {
            pushGuideDialog.updateLayout();
        }
    }

    class ConversionWaitThread extends Thread {
        @Override
        public void run() {
            SampleUserHelper sampleUserHelper = new SampleUserHelper(SplashActivity.this);
            // The worker waits only when no referrer is stored yet, the device is online and the
            // sample-user helper reports it is available; otherwise it goes straight to scheduling
            // the launch.
            if(TextUtil.isEmpty(SessionReset.getInstance().getReferrer())
                    && NetworkChecker.isConnected(SplashActivity.this)
                    && sampleUserHelper.isAvailable()) {
                waitForConversion();
            }
            proceedIfPending(splashDelayMs);
        }

        private void waitForConversion() {
            // The deadline is five seconds from now; with 100 ms sleeps the loop polls about fifty
            // times before timing out.
            long conversionWaitTimeout = System.currentTimeMillis() + 5000;
            ConversionTracker conversionTracker = ConversionTracker.getInstance();
            InstallReferrer installReferrer = InstallReferrer.getInstance();
            SessionReset sessionReset = SessionReset.getInstance();
            // If first-guidance state is already set, nothing is waited for or stored.
            if (sessionReset.isFirstGuidanceSet()) {
                AppLog.info("SplashActivity", "Not overwrite firstGuidancePreference.status");
                return;
            }
            try {
                String status;
                while (true) {
                    // Each pass checks in a fixed order. An install referrer already present
                    // stores an empty status. Any of the received or failed statuses stores the
                    // tracker's conversion data as text. Only when none match is the deadline
                    // checked; a timeout stores the timeout status and records a non-fatal
                    // Crashlytics report with the conversion TID.
                    if (!TextUtil.isEmpty(installReferrer.getReferrer())) {
                        AppLog.info("SplashActivity", "already set install referrer");
                        status = "";
                        break;
                    }
                    if (conversionTracker.hasStatus(STATUS_RECEIVED_SHOW_STORE_CONTENT)) {
                        AppLog.info("SplashActivity", "received conversionTID : " + sessionReset.getConversionTid());
                        status = conversionTracker.getConversionData().toString();
                        break;
                    }
                    if (conversionTracker.hasStatus(STATUS_RECEIVED_NOT_SHOW_STORE)) {
                        AppLog.info("SplashActivity", "received no conversionTID");
                        status = conversionTracker.getConversionData().toString();
                        break;
                    }
                    if (conversionTracker.hasStatus(STATUS_FAILED)) {
                        AppLog.info("SplashActivity", "receive failed");
                        status = conversionTracker.getConversionData().toString();
                        break;
                    }
                    if (conversionWaitTimeout < System.currentTimeMillis()) {
                        AppLog.info("SplashActivity", "timeout");
                        status = STATUS_TIME_OUT.toString();
                        FirebaseCrashlytics.getInstance().recordException(new ConversionException("AppsFlyer waitAppsFlyerConversion is timeout"));
                        FirebaseCrashlytics.getInstance().setCustomKey("conversionTID", sessionReset.getConversionTid());
                        break;
                    }
                    AppLog.info("SplashActivity", "unreceived conversionTID");
                    Thread.sleep(100);
                }

                // This line is reached only through a break, so status is always assigned; an
                // interrupt skips it and nothing is stored.
                SessionReset.getInstance().setConversionResult(status);
            } catch (Exception e) {
            }
        }
    }
}
