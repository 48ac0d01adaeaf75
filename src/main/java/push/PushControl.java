/*
 * Static controller that drives the QuataRen push SDK and keeps the server-side device association
 * in step with it. startPush must run first: it moves status from STAT_NONE to STAT_STARTED, and
 * until then, or while stop() holds it at STAT_STOP, the association and enable calls return
 * without acting. setPushEnabled asks the SDK to change receive status and leaves the outcome to
 * PushStatusListener, which then calls syncPushDevice. Association failures with the general error
 * code are saved under "error_code_push_device", so a later setPushEnabled with an unchanged
 * receive status retries the sync. All state lives in static fields shared by every caller.
 */
package push;

import app.display.DeviceUtil;
import app.display.Logger2;
import app.display.LoginSource;
import app.prefs.AccountInfo;
import app.prefs.AccountStatus;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.storage.ReaderModel;
import app.storage.BookApi;

import android.content.Context;

import biz.quataren.push.android.sdk.QuataRenPush;

import app.error.ApiException;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.error.ErrorReporter;

import app.helper.PreferenceEditor;

import java.io.IOException;
import java.util.ArrayList;

import jp.telbevo.reader.R;
import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.main.RestartMainActivity;
import jp.telbevo.reader.model.GeneralResponseModel;

public abstract class PushControl {
	/**
	 * プッシュ状態
	 */
	public static PushStatus status = PushStatus.STAT_NONE;

	/**
	 * Pushコード文字列配列
	 */
	public static final String[] channelCodes = new String[] {"w", "x", "y", "z"};

	/**
	 * 報告リスト
	 */
	public static final ArrayList reportedErrors = new ArrayList();

	/**
	 * 保留フラグ
	 */
	public static boolean pending = false;

	/**
	 * アプリ名
	 */
	public static String appName;

	/**
	 * Records e in Crashlytics with the message and a five-frame stack trace as custom keys, but
	 * only the first time a given source reports.
	 */
	public static void reportException(final LoginSource source, final Exception e) {
		if ((reportedErrors != null) && reportedErrors.contains(source)) {
			return;
		}
		reportedErrors.add(source);
		try {
			Context context = MainApplication.appContext;
			// Without an application context the online and network-type keys are skipped, but the
			// exception is still recorded.
			if (context != null) {
				FirebaseCrashlytics.getInstance().setCustomKey("online", DeviceUtil.isOnline(context));
				FirebaseCrashlytics.getInstance().setCustomKey("net", DeviceUtil.getNetworkType(context));
			}
			FirebaseCrashlytics.getInstance().setCustomKey("exception", e.getMessage());
			FirebaseCrashlytics.getInstance().setCustomKey("stacktrace", Logger2.stackTraceString(e, 5));
		} catch (final Exception e2) {
			// キー設定の失敗は無視して例外を記録する
		}

		FirebaseCrashlytics.getInstance().recordException(e);
	}

	/**
	 * PushControlモジュールが非活性状態かを返します。
	 *
	 * @return PushControlモジュールが非活性状態の場合、trueを返します。
	 */
	public static final boolean isIdle() {
		return (status == PushStatus.STAT_NONE) || (status == PushStatus.STAT_STOP);
	}

	/**
	 * Registers the SDK's device ID with the server for the current session; nothing happens when
	 * idle, when reading the ID throws (that is reported), or when the ID is null or empty.
	 */
	public static void associatePushDevice() {
		if (!isIdle()) {
			String devId = null;
			try {
				devId = QuataRenPush.sharedInstance().getDeviceID();
			} catch (final Exception e) {
				reportException(LoginSource.PushControl_setAssocPushDevice, e);
			}

			if ((devId != null) && !devId.equals("")) {
				BookApi.getInstance();
				ReaderModel readerModel = BookApi.getSession();
				boolean res = false;
				{
					BookApi.getInstance();
					{
						res = BookApi.associatePushDevice(readerModel, devId);
					}
				}
				// A failed call, or one where the session's ready flag is set, reports the
				// response's error code.
				if (!res || readerModel.ready) {
					GeneralResponseModel response = readerModel.response;
					if (response != null) {
						ErrorReporter.reportError(response.getErrorCode());
						// Only GENERAL_ERROR is persisted, and that stored value is what
						// setPushEnabled checks before retrying the sync.
						if (GeneralResponseModel.GENERAL_ERROR.equals(readerModel.response.getErrorCode())) {
							PreferenceEditor.putString(PreferenceManager2.getInstance(), "error_code_push_device", readerModel.response.getErrorCode(), PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
						}
					}
				}
			}
		}
	}

	public static void savePushInit(final boolean enabled) {
		PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), "init_push", enabled, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
	}

	/**
	 * The saved device error is cleared first, so only a new failure sets it again; for an
	 * unregistered account the clear is all that happens.
	 */
	public static void syncPushDevice(final boolean enabled) {
		//init preference
		PreferenceEditor.putString(PreferenceManager2.getInstance(), "error_code_push_device", null, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
		if (AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED) {
			if (enabled) {
				associatePushDevice();
			} else {
				disassociatePushDevice();
			}
		}
	}

	/**
	 * Same as syncPushDevice, but the on/off choice is read from the shelf preferences under the
	 * appName key, defaulting to off, so startPush must have set appName.
	 */
	public static void syncPushDeviceFromPref() {
		//init preference
		PreferenceEditor.putString(PreferenceManager2.getInstance(), "error_code_push_device", null, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
		if (AccountInfo.INSTANCE.getAccountStatus() != AccountStatus.NOT_REGISTERED) {
			final boolean pushEnable = PreferenceManager2.getInstance().getBoolean2(appName, false, PreferenceKey.SHELF_PREFERNCE);
			if (pushEnable) {
				associatePushDevice();
			} else {
				disassociatePushDevice();
			}
		}
	}

	/**
	 * Mirror of associatePushDevice that removes the device ID from the server, with the same
	 * reporting and GENERAL_ERROR persistence.
	 */
	public static void disassociatePushDevice() {
		if (!isIdle()) {
			String devId = null;
			try {
				devId = QuataRenPush.sharedInstance().getDeviceID();
			} catch (final Exception e) {
				reportException(LoginSource.PushControl_setDisAssocPushDevice, e);
			}

			if ((devId != null) && !devId.equals("")) {
				BookApi.getInstance();
				ReaderModel readerModel = BookApi.getSession();
				boolean res = false;
				{
					BookApi.getInstance();
					{
						res = BookApi.disassociatePushDevice(readerModel, devId);
					}
				}
				if (!res || readerModel.ready) {
					if (readerModel.response != null) {
						ErrorReporter.reportError(readerModel.response.getErrorCode());
						if (GeneralResponseModel.GENERAL_ERROR.equals(readerModel.response.getErrorCode())) {
							PreferenceEditor.putString(PreferenceManager2.getInstance(), "error_code_push_device", readerModel.response.getErrorCode(), PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
						}
					}
				}
			}
		}
	}

	/**
	 * プッシュ変更要求を実装します。
	 *
	 * @param enabled プッシュ有効の場合、trueを設定します。
	 */
	public static void setPushEnabled(final boolean enabled) {
		if (isIdle()) {
			// PushControlモジュールが活性化されていないので、何もしません
			return;
		}

		try {
			QuataRenPush quataRenPush = QuataRenPush.sharedInstance();
			// Only a change in SDK receive status starts a request; status stays STAT_ENABLING
			// until PushStatusListener resets it, and a throw here restores STAT_STARTED at once.
			if (quataRenPush.getPushReceiveStatus() != enabled) {
				status = PushStatus.STAT_ENABLING;
				try {
					quataRenPush.addChangePushStatusListener(new PushStatusListener());
					quataRenPush.changePushReceiveStatus(enabled);
				} catch (final Exception e) {
					reportException(LoginSource.PushControl_setEnablePush, e);
					status = PushStatus.STAT_STARTED;
				}
			} else {
				//pushRegister 済みなのに失敗だった場合にdeviceId の登録をリトライする。
				final PreferenceManager2 blPreferenceManager = PreferenceManager2.getInstance();
				String error = blPreferenceManager.getString2("error_code_push_device", null, PreferenceKey.SHELF_PREFERNCE);
				// Example: receive status already true and a stored GENERAL_ERROR code leads to
				// syncPushDevice(true), which clears the code and associates again.
				if (GeneralResponseModel.GENERAL_ERROR.equals(error)) {
					syncPushDevice(enabled);
				}
			}
		} catch (final Exception e) {
			reportException(LoginSource.PushControl_setEnablePush, e);
		}
	}

	public static void savePushPreference(final boolean enable) {
		PreferenceEditor.putBoolean(PreferenceManager2.getInstance(), appName, enable, PreferenceKey.SHELF_PREFERNCE, PreferenceKey.SHELF_PREFERNCE);
	}

	/**
	 * プッシュを開始させます。
	 *
	 * @param context コンテキスト。
	 */
	public static void startPush(final Context context) {
		// アプリ名の取得
		appName = context.getResources().getString(R.string.app_name);

		// appName is refreshed even when push is already running, so a repeat call changes nothing
		// else.
		if (!isIdle()) {
			return;
		}

		try {
			QuataRenPush quataRenPush = QuataRenPush.sharedInstance();
			quataRenPush.setAppInfor(context.getApplicationContext(), "YOUR_QUATAREN_APP_ID");
			int smallIcon = R.drawable.statusbar_image;
			int largeIcon = R.drawable.app_icon;
			String channelName = context.getString(R.string.push_notification_channel_default);
			String channelDescription = context.getString(R.string.push_notification_channel_default_description);
			quataRenPush.setNotificationChannel(channelName, channelDescription);
			String projectNumber = "YOUR_FCM_SENDER_ID";
			quataRenPush.startPush(projectNumber, smallIcon, largeIcon, RestartMainActivity.class, context.getString(R.string.site_code));
			// Reached only if every SDK call returns; a throw is reported and leaves status idle,
			// so a later startPush tries again.
			status = PushStatus.STAT_STARTED;
		} catch (final Exception e) {
			reportException(LoginSource.PushControl_startPush, e);
		}
	}

	/**
	 * Holds a started push module while the account changes: calls made meanwhile do nothing
	 * (isIdle), until start() lets it run again.
	 */
	public static void stop() {
		if (status == PushStatus.STAT_STARTED) {
			status = PushStatus.STAT_STOP;
		}
	}

	/** Lets push run again after stop(); a module that never started stays as it is. */
	public static void start() {
		if (status == PushStatus.STAT_STOP) {
			status = PushStatus.STAT_STARTED;
		}
	}
}
