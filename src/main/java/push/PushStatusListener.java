/*
 * Receives the result of a receive-status change started by PushControl.setPushEnabled and returns
 * PushControl.status to STAT_STARTED on either outcome.
 */
package push;

import app.display.LoginSource;

import biz.quataren.push.android.sdk.QuataRenPush;
import biz.quataren.push.android.sdk.ChangePushStatusListener;

public final class PushStatusListener implements ChangePushStatusListener {

	@Override
	public final void changeStatusFailed(final boolean isShowDialog) {
		PushControl.status = PushStatus.STAT_STARTED;
	}

	@Override
	public final void changeStatusSucceeded(final boolean isShowDialog) {
		// On success while not idle, the SDK's current receive flag decides whether the device is
		// associated or disassociated; the status reset below runs in every case.
		if (!PushControl.isIdle()) {
			try {
				final boolean isReceiveFlg = QuataRenPush.sharedInstance().getPushReceiveStatus();
				PushControl.syncPushDevice(isReceiveFlg);
			} catch (final Exception e) {
				PushControl.reportException(LoginSource.PushControl_sendDeviceToken, e);
			}
		}
		PushControl.status = PushStatus.STAT_STARTED;
	}
}
