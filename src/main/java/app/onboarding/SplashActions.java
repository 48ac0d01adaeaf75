/*
 * Zero-argument actions for the splash activity, chosen by index. The observer built by index 0
 * reads permission-screen visibility through an index-1 action. Any other index handles the
 * permission screen's callback by updating the observer and starting analytics collection.
 */
package app.onboarding;

import androidx.lifecycle.ViewModelKt;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import events.SplashPushGuideEvent;


import app.display.AppLogger;

import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;

public final class SplashActions implements Function0<Object> {
    public final SplashComposeActivity activity;
    public final int index;

    public SplashActions(SplashComposeActivity splashComposeActivity, int index) {
        this.index = index;
        this.activity = splashComposeActivity;
    }

    // 0: 診断オブザーバの生成, 1: 権限画面の表示状態, それ以外: 権限画面からのコールバック処理
    @Override
    public final Object invoke() {
        int i = this.index;
        SplashComposeActivity splashComposeActivity = this.activity;
        switch (i) {
            case 0: {
                // A new index-1 action is made on each call, so the observer reads visibility at
                // that moment rather than when it was built.
                return new DiagnosticsLifecycleObserver(splashComposeActivity, () -> (Boolean) new SplashActions(splashComposeActivity, 1).invoke());
            }
            case 1: {
                return Boolean.valueOf(splashComposeActivity.getStateHolder().getUiState().getValue().permissionScreenVisible);
            }
            default: {
                DiagnosticsLifecycleObserver diagnosticsLifecycleObserver = splashComposeActivity.getViewModel();
                AppLogger.debug("invoked");
                diagnosticsLifecycleObserver.reported = true;
                // Only an earlier UNTOUCHED_EXIT leads to a recovery record; for any other last
                // exit type, only reported is set.
                if (diagnosticsLifecycleObserver.lastExitType == ExitReason.UNTOUCHED_EXIT) {
                    AppLogger.debug("過去の未タップ離脱からの復帰を検知！回復ログ送信要求");
                    diagnosticsLifecycleObserver.recordExit(ExitReason.UNTOUCHED_EXIT_RECOVERED);
                }
                PurchaseAction stateHolder = splashComposeActivity.getStateHolder();
                stateHolder.getAnalyticsLogger().logEvent(SplashPushGuideEvent.INSTANCE);
                // Logs the push-guide event, then starts collection in the state holder's
                // viewModelScope, so it is cancelled when that ViewModel is cleared.
                BuildersKt.launch(ViewModelKt.getViewModelScope(stateHolder), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> AnalyticsEventCollectorKt.collectAnalyticsEvent(stateHolder, continuation));
                return Unit.INSTANCE;
            }
        }
    }
}
