/*
 * Timer task that reuses the splash activity's launch intent, retargets it to MainProcessActivity
 * and starts it without animation, so the launch extras reach the main screen.
 */
package jp.telbevo.reader.main;

import android.content.Intent;

import java.util.TimerTask;

class LaunchMainTask extends TimerTask {
    final SplashActivity activity;

    LaunchMainTask(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    public void run() {
        // Mainへ遷移させる
        Intent nextIntent = activity.getIntent();
        nextIntent.setClass(activity, MainProcessActivity.class);
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(nextIntent);
        activity.overridePendingTransition(0, 0);
    }
}
