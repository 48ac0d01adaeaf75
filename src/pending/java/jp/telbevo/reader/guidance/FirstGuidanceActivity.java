/*
 * Shows a welcome dialog over a blank white screen and reports which choice the user made.
 * onCreate finishes at once unless every required permission is granted and the launch action is
 * "dialog_welcome". The trial and login buttons each set a result code, update session, account or
 * settings flags, log analytics events and dismiss the dialog. The code sits in resultCode and is
 * handed to the listener read from SettingsStore when the activity is destroyed. Back presses use
 * a two-step exit: the first shows a toast and arms a two-second timer, and a second press inside
 * that window broadcasts an end-of-app intent and finishes.
 */
package jp.telbevo.reader.guidance;

import Y3.ResultListener;
import Y3.SettingsStore;

import Z3.WelcomeDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import V3.AnalyticsTracker;

import d4.AccountManager;
import d4.SessionReset;

import java.util.Timer;
import java.util.TimerTask;

import jp.telbevo.reader.R;
import jp.telbevo.reader.main.MainProcessActivity;
import jp.telbevo.reader.shelf.ShelfNavigator;

import k4.NotificationHelper;

import l4.AppLog;
import l4.DeviceType;
import l4.PermissionChecker;

public class FirstGuidanceActivity extends Activity {
    private final String logTag = "FirstGuidanceActivity";
    private WelcomeDialog dialog = null;
    /**
     * Non-null only during the two seconds after a first back press; handleBack uses it to tell a
     * first press from a confirming second one.
     */
    private Timer exitTimer = null;
    /**
     * Value passed to resultListener in onDestroy: 0 when nothing was chosen, 1 after the trial
     * button, 2 after the login button, 999 after the confirmed back-key exit.
     */
    private int resultCode = 0;

    private ResultListener resultListener = null;
    /**
     * True when onCreate received state written by onSaveInstanceState; onResume then opens the
     * shelf even if the main activity is running.
     */
    private boolean restoredFromSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (savedInstanceState != null) {
                restoredFromSave = savedInstanceState.getBoolean("isSaveInstance", false);
            }

            String[] requiredPermissions = PermissionChecker.getRequiredPermissions();
            // Any level short of every permission granted ends the activity before window setup,
            // so no dialog is built and resultListener stays null, which means onDestroy reports
            // nothing.
            if (PermissionChecker.PermissionLevel.ALL_WITH_PERMISSION != PermissionChecker.checkPermissions(this, requiredPermissions)) {
                finish();
                return;
            }
            AppLog.debug(logTag, "onCreate enter.");
            // The window feature has to be requested before setContentView below.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            LinearLayout tmp = new LinearLayout(this);
            tmp.setBackgroundColor(Color.argb(255, 255, 255, 255));
            setContentView(tmp);
            // On phones the screen is locked to portrait and a global layout listener is installed
            // so the dialog relayouts after each layout pass.
            if (DeviceType.DeviceKind.DEVICE_SMART_PHONE == DeviceType
                    .getDeviceType(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                scheduleDialogShow();
            }
            Intent launchIntent = this.getIntent();
            // Only the "dialog_welcome" action shows the dialog; any other action, including none,
            // finishes immediately.
            if ("dialog_welcome".equals(launchIntent.getAction())) {
                showWelcomeDialog();
            } else {
                this.finish();
            }
            resultListener = SettingsStore.getInstance().getResultListener();
        } catch (java.lang.SecurityException e) {
        }
    }
//Ref. onNewIntentではonCreateは呼ばれず、このonNewIntentが実行される。
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Later getIntent calls see the newest launch, but the "dialog_welcome" action check in
        // onCreate is not repeated for it.
        setIntent(newIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug(logTag, "onResume enter.");
        // The shelf opens when the activity was recreated from saved state or the main process
        // activity is not running; posting defers the call until after onResume returns.
        if (restoredFromSave || !ShelfNavigator.isActivityRunning(this, MainProcessActivity.class.getName())) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    ShelfNavigator.openShelf(FirstGuidanceActivity.this);
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug(logTag, "onPause enter.");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSaveInstance", true);
    }

    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            AppLog.debug(logTag, "onDestroy enter.");
            // The dialog is dismissed first, then the listener gets whatever code a button or the
            // back key last set.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if(resultListener != null){
                resultListener.onResult(resultCode);
            }
        } catch (java.lang.SecurityException e) {
        }
    }

    private void scheduleDialogShow() {
        ViewTreeObserver vto = getWindow().getDecorView().getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Posting runs updateLayout after the current layout pass rather than inside it;
                // any exception, such as from a dialog not yet created, is dropped.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getDialog(FirstGuidanceActivity.this).updateLayout();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    //タイミングによりonCreate時にreturnされるdialogがnull
    private WelcomeDialog getDialog(FirstGuidanceActivity activity) {
        return activity.dialog;
    }

    /**
     * Records the trial choice: result 1, session origin GUIDANCE with 1001, an "end_welcome"
     * event tagged "free", and the trial-started flag persisted by AccountManager.save. If any
     * step throws, the rest, including the dismiss, is skipped and the error is logged.
     */
    private void onTrialButtonClick(View view) {
        try {
            resultCode = 1;
            SessionReset.getInstance().setOrigin(SessionReset.Origin.GUIDANCE, 1001);
            Bundle bundle;
            bundle = new Bundle();
            bundle.putString("select", "free");
            AnalyticsTracker.getInstance().logEventWithParams("end_welcome", bundle);
            AnalyticsTracker.getInstance().logEvent("welcome_trial_begin");
            AccountManager.getInstance().setTrialStarted(true);
            AccountManager.getInstance().save();
            dialog.dismiss();
        } catch (Exception e) {
            AppLog.error("startWelcomeScreen() catched exception:" + e);
        }
    }

    /**
     * Same sequence as the trial button, but with result 2, the "login" tag, and the login-flow
     * flag in SettingsStore instead of the account flag.
     */
    private void onLoginButtonClick(View view) {
        try {
            resultCode = 2;
            SessionReset.getInstance().setOrigin(SessionReset.Origin.GUIDANCE, 1001);
            Bundle bundle;
            bundle = new Bundle();
            bundle.putString("select", "login");
            AnalyticsTracker.getInstance().logEventWithParams("end_welcome", bundle);
            AnalyticsTracker.getInstance().logEvent("welcome_login_sign_up_begin");
            SettingsStore.getInstance().setLoginFlow(true);
            dialog.dismiss();
        } catch (Exception e) {
            AppLog.error("startWelcomeScreen() catched exception:" + e);
        }
    }

    private void onDialogCancel(DialogInterface dialogInterface) {
        this.finish();
    }

    /**
     * Only the back key's ACTION_DOWN is handled and consumed; its ACTION_UP and all other keys
     * return false and reach the dialog's own handling.
     */
    private boolean onBackKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            handleBack();
            return true;
        }
        return false;
    }

    /**
     * A press while the timer is set is the second, confirming press. It broadcasts the package
     * name plus "endapp" with "endapptrue", sets result 999, clears messages and finishes.
     * Example: presses 1.5 s apart exit; presses 2.5 s apart each only show the toast.
     */
    public void handleBack() {
        if (exitTimer == null) {
            if (!this.isFinishing()) {
                showExitToast();
            }
        } else {
            Intent endIntent = new Intent(getPackageName() + "endapp");
            endIntent.putExtra("endapptrue", true);
            this.sendBroadcast(endIntent);

            resultCode = 999;
            exitTimer = null;
            NotificationHelper.getInstance().clearMessages();
            this.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        return super.dispatchKeyEvent(e);
    }

    private void showExitToast() {
        // The message is shown for 2000 ms and the timer below uses the same 2000 ms, so the
        // second-press window closes as the message is withdrawn.
        String message = String.format(getString(R.string.message_end_guide_app), getString(R.string.app_name));
        final String toastId = NotificationHelper.getInstance().showMessage(message, false, 2000);
        if (exitTimer == null) {
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the UI thread; clearing the field sends
                    // the next back press down the first-press path again.
                    exitTimer = null;
                    NotificationHelper.getInstance().cancelMessage(toastId);
                }
            }, 2000);
        }
    }

    private void showWelcomeDialog() {
        // A new dialog is built only when none exists or the current one is hidden, so repeated
        // calls do not stack dialogs.
        if (null == dialog || !dialog.isShowing()) {
            dialog = new WelcomeDialog(this);
            dialog.create();
            dialog.initViews();
            dialog.bindEvents();

            dialog.setTrialListener((view) -> onTrialButtonClick(view));
            dialog.setLoginListener((view) -> onLoginButtonClick(view));
            dialog.setCancelListener((dialogInterface) -> onDialogCancel(dialogInterface));
            dialog.setKeyListener((dialogInterface, keyCode, keyEvent) -> onBackKey(dialogInterface, keyCode, keyEvent));
            dialog.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A missing or hidden dialog needs no relayout.
        if (dialog != null && dialog.isShowing()) {
            dialog.updateLayout();
        }
    }
}
