/*
 * Redirects the launch intent to SplashComposeActivity, adding a push flag only for the local-push
 * action, then finishes.
 */
package jp.telbevo.reader.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;

/**
 * The launcher activity (MAIN/LAUNCHER; the push notifications start it the same way): hands its
 * intent, with its action, data and extras, to the splash screen and closes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The download-complete notification (BSFragmentActivity.notificationDownloadComplete)
        // opens its book: the startup reads its title, volume and shelf as a push start.
        if ("jp.telbevo.reader2.ACTION_LOCAL_PUSH".equals(intent.getAction())) {
            intent.putExtra("extra_start_push_app", 1);
        }
        // setClass changes only the target of the same Intent, so its action, data and extras
        // carry over unchanged.
        intent.setClass(this, SplashComposeActivity.class);
        startActivity(intent);
        // Finishing right away keeps this activity out of the back stack, so Back from the splash
        // screen won't return to it.
        finish();
    }
}
