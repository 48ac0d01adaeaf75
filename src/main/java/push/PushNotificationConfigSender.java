/*
 * Coroutine body that, when the device is online and the account passes its checks, aligns push
 * with the system notification settings. If app notifications and the push channel are both
 * enabled it associates the device and enables push, otherwise it disassociates and disables, and
 * it records is_push as "1" or "0" for analytics. create builds a fresh instance around the same
 * holder for each run and invoke runs invokeSuspend on it directly; the body has no suspension
 * point, so it always returns Unit.
 */
package push;

import kotlinx.coroutines.CoroutineScope;

import app.display.DeviceUtil;
import app.error.DataException;
import app.prefs.AccountInfo;
import app.storage.PreferenceManager2;
import app.storage.PreferenceKey;
import app.storage.ReaderModel;
import app.storage.BookApi;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.analytics.AnalyticsTracker;

import jp.telbevo.reader.control.helper.ApiHttpClient;
import jp.telbevo.reader.shelf.BSShelfDetailConfigNotifications;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

public final class PushNotificationConfigSender extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Supplies the Context read at the start of each run.
     */
    public final ContextHolder holder;

    public PushNotificationConfigSender(ContextHolder holder, Continuation completion) {
        super(2, completion);
        this.holder = holder;
    }

    @Override
    public Continuation create(Object obj, Continuation completion) {
        return new PushNotificationConfigSender(this.holder, completion);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        // Each invocation runs on a new instance from create, so nothing carries over from an
        // earlier run.
        return ((PushNotificationConfigSender) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        boolean shouldNext;
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows when the resume value carries a failure, before any work is done.
        kotlin.ResultKt.throwOnFailure(obj);
        Context context = this.holder.context;
        // Offline ends the run quietly, with no error recorded.
        if (!DeviceUtil.isOnline(context)) {
            return Unit.INSTANCE;
        }
        // An account that fails isCorrectAccount goes straight on; a correct one goes on only if
        // no login is pending and checkMembership returns true, with any exception counted as
        // false.
        if (!AccountInfo.INSTANCE.isCorrectAccount()) {
            shouldNext = true;
        } else {
            boolean needLogin = PreferenceManager2.getInstance().getBoolean2("error_need_login", false, PreferenceKey.SHELF_PREFERNCE);
            if (needLogin) {
                shouldNext = false;
            } else {
                ReaderModel readerModel = new ReaderModel();
                readerModel.pageIndex = ApiHttpClient.READ_TIMEOUT_MS;
                try {
                    BookApi.getInstance();
                    shouldNext = BookApi.checkMembership(readerModel);
                } catch (Exception e) {
                    shouldNext = false;
                }
            }
        }
        if (!shouldNext) {
            // A failed check is recorded as a DataException with code 2, and push is left
            // untouched.
            FirebaseCrashlytics.getInstance().recordException(new DataException("PushNotificationConfigSender AuthenticationError", 2));
            return Unit.INSTANCE;
        }
        boolean isPush = true;
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        BSShelfDetailConfigNotifications bSShelfDetailConfigNotifications = new BSShelfDetailConfigNotifications(context);
        // Push counts as on only when both app notifications and the NOTIFICATION_PUSH channel are
        // enabled.
        if (!bSShelfDetailConfigNotifications.isNotificationsEnabled() || !bSShelfDetailConfigNotifications.isNotificationChannelEnabled(BSShelfDetailConfigNotifications.CHANNEL.NOTIFICATION_PUSH)) {
            isPush = false;
        }
        if (isPush) {
            // Association runs before setPushEnabled; both return at once while PushControl is
            // idle, yet the analytics property is still set.
            PushControl.associatePushDevice();
            PushControl.setPushEnabled(true);
            tracker.setUserProperty("is_push", "1");
        } else {
            PushControl.disassociatePushDevice();
            PushControl.setPushEnabled(false);
            tracker.setUserProperty("is_push", "0");
        }
        return Unit.INSTANCE;
    }
}
