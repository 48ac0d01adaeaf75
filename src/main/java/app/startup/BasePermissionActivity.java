/*
 * Runs the startup permission check each time the activity resumes and again whenever a permission
 * request returns, using one three-way decision in both places. If every required permission is
 * held, it queues StartupTask 1 once, guarded by runNextFlag, which survives recreation through
 * the saved instance state. If permissions can still be requested, it hands the pending names to
 * the subclass's onPermissionsGranted; otherwise it shows the permission dialog.
 * permissionDialogShown is set when that dialog is built and cleared when a result arrives, and
 * while it is set onResume skips the check. Gaining window focus posts StartupTask 0.
 */
package app.startup;

import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;

import app.helper.PreferenceEditor;

import app.dialog.MessageDialog;
import app.dialog.MultiActionReceiver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import app.display.AppLogger;
import app.display.DeviceType;
import app.display.DeviceUtil;
import app.display.PermissionChecker;
import app.display.PermissionResult;

import app.push.DisablePushCoroutineKt;
import app.push.EnablePushCoroutineKt;
import app.push.PushDependencies;

import app.analytics.AnalyticsTracker;

import freereadhistory.CancelClickListener;

import java.util.Arrays;

import androidx.core.app.ActivityCompat;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import org.koin.java.KoinJavaComponent;

import jp.telbevo.reader.R;

public abstract class BasePermissionActivity extends app.base.ActivityContext {
    /**
     * 次の処理の実行フラグ
     */
    public boolean runNextFlag = false;
    /**
     * 権限確認ダイアログ表示フラグ
     */
    public boolean permissionDialogShown = false;
    /**
     * 権限確認ダイアログ
     */
    public MessageDialog permissionDialog = null;
    /**
     * Splash終了受信
     */
    public MultiActionReceiver permissionReceiver = null;

    /**
     * 権限確認ダイアログを表示する
     */
    public final void showPermissionDialog() {
        // 既に権限確認ダイアログが表示されている場合は処理を抜ける
        MessageDialog md = permissionDialog;
        // md.dialog is read only when a dialog exists, so the first call, with permissionDialog
        // still null, goes on to build one.
        if (null != md && md.dialog.isShowing()) {
            return;
        }

        // A dialog that exists but is no longer showing is replaced by a new one rather than
        // reused.
        permissionDialog = new MessageDialog(this,
                R.string.permission_needed_dialog_title,
                R.string.permission_required_dialog_message,
                new CancelClickListener(this, 3), true);
        // Set after building so that onResume skips its check until onRequestPermissionsResult
        // clears the flag.
        permissionDialogShown = true;
    }

    /**
     * 取得が必要な権限の要求処理(継承先で実装)
     *
     * @param permissions 取得が必要な権限名
     */
    public abstract void onPermissionsGranted(String[] permissions);

    /**
     * オーバーライドメソッド
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // タイトルを表示しない
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, which Android accepts only before content is added to
        // the window.
        super.onCreate(savedInstanceState);

        // A fresh activity starts with the flag set; after recreation onRestoreInstanceState,
        // which runs after onCreate, overwrites it with the saved value.
        runNextFlag = true;

        // Splash終了受信
        permissionReceiver = new MultiActionReceiver(this, 4);
        // 画面の向きの設定(スマートフォンの場合のみPortraitに固定)
        if (DeviceType.DEVICE_SMART_PHONE == DeviceUtil.getDeviceType()) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // BroadcastReceiver登録
        new app.broadcast.LocalBroadcastRegistrar(this, permissionReceiver).register(true, new String[]{getPackageName() + "FinishSplash"});
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // BroadcastReceiver解除
        if (null != permissionReceiver) {
            unregisterReceiver(permissionReceiver);
        }
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes getIntent return the newest one, which LaunchTask type
        // 0 forwards to the next activity.
        setIntent(intent);
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result, granted or denied, clears the flag so the next onResume runs its check
        // again.
        permissionDialogShown = false;
        PermissionChecker permissionHelper = PermissionChecker.permissionHelper;
        // 通知権限を要求済みとして記録
        for (String permission : permissions) {
            if ("android.permission.POST_NOTIFICATIONS".equals(permission)) {
                PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
                PreferenceKey preferenceKey = PreferenceKey.SHELF_PREFERNCE;
                // Recorded for every POST_NOTIFICATIONS entry before its result is looked at, so a
                // denial also counts as requested.
                PreferenceEditor.putBooleanAndCommit(preferenceManager, "notification_permission_requested", true, preferenceKey, preferenceKey);
            }
        }
        // An index loop, because permissions[i] and grantResults[i] describe the same request.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if ("android.permission.POST_NOTIFICATIONS".equals(permission)) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                tracker.attach(this);
                PushDependencies pushDependencies = KoinJavaComponent.get(PushDependencies.class);
                // The result at the same index as POST_NOTIFICATIONS decides.
                if (grantResults[i] == 0) {
                    // 0 is PackageManager.PERMISSION_GRANTED; enabling push is launched on the
                    // scope from PushDependencies and is not awaited here.
                    tracker.logEvent("tap_notification_permission_OK");
                    BuildersKt.launch(pushDependencies.getApplicationScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> EnablePushCoroutineKt.enablePush(pushDependencies, continuation));
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // Denied but still askable: push is disabled. A denial with no rationale to
                    // show logs nothing and changes nothing.
                    tracker.logEvent("tap_notification_permission_NG");
                    BuildersKt.launch(pushDependencies.getApplicationScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> DisablePushCoroutineKt.disablePush(pushDependencies, continuation));
                }
            }
        }
        AppLogger.debug("invoked");
        // The full required set is checked again rather than only the arrays received, so
        // permissions granted earlier also count.
        String[] requiredPermissions = PermissionChecker.getRequiredPermissions();
        PermissionResult result = PermissionChecker.checkPermissions(this, requiredPermissions);
        AppLogger.debug("権限状態: " + result.name());
        if (PermissionResult.ALL_WITH_PERMISSION == result) {
            AppLogger.debug("必要な権限取得済み");
            if (runNextFlag) {
                runOnUiThread(new StartupTask(this, 1));
                // Clearing the flag right after queuing keeps StartupTask 1 from being queued
                // again when onResume makes the same check.
                runNextFlag = false;
            }
            return;
        }
        if (PermissionChecker.shouldRequestPermissions(this, requiredPermissions)) {
            // Reads the static pendingPermissions as it stands after shouldRequestPermissions has
            // returned.
            String[] needPermissions = (String[]) PermissionChecker.pendingPermissions.toArray(new String[0]);
            AppLogger.debug("要権限取得: permissions=" + Arrays.toString(needPermissions));
            onPermissionsGranted(needPermissions);
            return;
        }
        AppLogger.debug("今後表示しない");
        // Reached when required permissions are missing and shouldRequestPermissions returns
        // false.
        showPermissionDialog();
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Defaults to false when the key is absent, so a restored activity without a saved flag
        // does not queue StartupTask 1 from this flag.
        runNextFlag = savedInstanceState.getBoolean("RunNextFlg", false);
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public final void onResume() {
        super.onResume();
        AppLogger.debug("invoked");

        // 権限確認ダイアログ表示中でない場合のみ権限をチェックする
        if (!permissionDialogShown) {
            // チェックする権限の取得
            String[] permissions = PermissionChecker.getRequiredPermissions();
            // 権限チェック
            PermissionResult result = PermissionChecker.checkPermissions(this, permissions);
            AppLogger.debug("権限状態: " + result.name());
            // Same decision as in onRequestPermissionsResult, so both paths share runNextFlag and
            // the one permission dialog.
            if (PermissionResult.ALL_WITH_PERMISSION == result) {
                AppLogger.debug("必要な権限取得済み");
                if (runNextFlag) {
                    runOnUiThread(new StartupTask(this, 1));
                    runNextFlag = false;
                }
            } else if (PermissionChecker.shouldRequestPermissions(this, permissions)) {
                String[] needPermissions = (String[]) PermissionChecker.pendingPermissions.toArray(new String[0]);
                AppLogger.debug("要権限取得: permissions=" + java.util.Arrays.toString(needPermissions));
                onPermissionsGranted(needPermissions);
            } else {
                AppLogger.debug("強制権限拒否");
                //権限取得拒否時の処理を入れる
                showPermissionDialog();
            }
        }
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under RunNextFlg, the key onRestoreInstanceState reads back.
        outState.putBoolean("RunNextFlg", runNextFlag);
    }

    /**
     * オーバーライドメソッド
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Posted to a Handler so it runs after this focus callback returns; each time focus is
            // regained, another StartupTask 0 is posted.
            new Handler().post(new StartupTask(this, 0));
        }
    }
}
