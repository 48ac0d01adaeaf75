/*
 * run starts RestartMainActivity from the application context, which is not an activity.
 * MainApplication.appContext must already be set by the time it runs.
 */
package app.restart;

import android.content.Context;
import android.content.Intent;

import jp.telbevo.reader.main.MainApplication;
import jp.telbevo.reader.main.RestartMainActivity;

/**
 * Restarts the app after the user confirms the restart dialog: RestartMainActivity clears the
 * task and starts again from the splash screen.
 */
public final class RestartRunnable implements Runnable {
    public final int kind;

    public RestartRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Context context = MainApplication.appContext;
        Intent intent = new Intent(context, RestartMainActivity.class);
        // Without this flag, startActivity called from a context that is not an activity throws an
        // AndroidRuntimeException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
