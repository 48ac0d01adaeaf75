package app.onboarding;

import androidx.lifecycle.b0_2;

import core.Unit;

import coroutines.CoroutineLauncher;

import events.SplashPushGuideEvent;

import functions.Supplier;

import app.display.AppLogger;

import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;

/**
 * Parameterless actions for the splash activity, chosen by index.
 */
public final class SplashActions implements Supplier {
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
                int noValue = SplashComposeActivity.NO_VALUE;
                return new DiagnosticsLifecycleObserver(splashComposeActivity, new SplashActions(splashComposeActivity, 1));
            }
            case 1: {
                int noValue = SplashComposeActivity.NO_VALUE;
                // Reads the current flag directly from the state flow, without subscribing.
                return Boolean.valueOf(((SplashUiState) splashComposeActivity.getStateHolder().uiState.flow.getValue()).permissionScreenVisible);
            }
            default: {
                int noValue = SplashComposeActivity.NO_VALUE;
                DiagnosticsLifecycleObserver diagnosticsLifecycleObserver = splashComposeActivity.getViewModel();
                AppLogger.debug("invoked");
                // Marked before the exit check, so the observer knows the callback ran.
                diagnosticsLifecycleObserver.reported = true;
                // A prior untouched exit is reported once more as recovered when the user now
                // responds.
                if (diagnosticsLifecycleObserver.lastExitType == ExitReason.UNTOUCHED_EXIT) {
                    AppLogger.debug("過去の未タップ離脱からの復帰を検知！回復ログ送信要求");
                    diagnosticsLifecycleObserver.recordExit(ExitReason.UNTOUCHED_EXIT_RECOVERED);
                }
                SplashStateHolder stateHolder = splashComposeActivity.getStateHolder();
                stateHolder.tracker.track(SplashPushGuideEvent.PERMISSION_TAP);
                // Runs the follow-up in the state holder's scope after the tap is tracked.
                CoroutineLauncher.launch(b0_2.i(stateHolder), null, null, new DisplayRunnable(stateHolder, null), 3);
                return Unit.INSTANCE;
            }
        }
    }
}
