/*
 * Runs each time a LaunchedEffect launches it while the splash permission screen is shown. It logs
 * the display, increments the diagnostics observer's retryCount, and from the second display
 * onward records REPEATED_DISPLAY.
 */
package app.onboarding;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import app.display.AppLogger;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;

public final class PermissionShownCounter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SplashComposeActivity activity;

    public PermissionShownCounter(SplashComposeActivity splashComposeActivity, Continuation continuation2) {
        super(2, continuation2);
        this.activity = splashComposeActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation2) {
        // Each launch gets a fresh instance bound to the same activity, holding only the
        // continuation it was created with.
        return new PermissionShownCounter(this.activity, continuation2);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Builds a fresh instance and runs its body at once; the body has no suspension point, so
        // it completes inside this call and Unit is returned.
        final PermissionShownCounter permissionShownCounter = (PermissionShownCounter) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        permissionShownCounter.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        DiagnosticsLifecycleObserver diagnosticsLifecycleObserver = this.activity.getViewModel();
        AppLogger.debug("権限許諾許可画面が表示");
        // retryCount lives on the observer, so it adds up across launches: 0→1 on the first
        // display records nothing, 1→2 on the second records REPEATED_DISPLAY, and each later
        // display records it again.
        int count = diagnosticsLifecycleObserver.retryCount + 1;
        diagnosticsLifecycleObserver.retryCount = count;
        if (count >= 2) {
            AppLogger.debug("画面の再表示を検知！ログ送信要求 (count=" + count + ")");
            diagnosticsLifecycleObserver.recordExit(ExitReason.REPEATED_DISPLAY);
        }
        return Unit.INSTANCE;
    }
}
