package jp.telbevo.reader.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;

/**
 * Started by a push notification with a page to open (Extra_WebPageView_Url): starts the app over
 * from the splash screen in a new task with that intent, so the bootstrap hands the page to the
 * shelf.
 */
public class RestartMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        intent.setClass(this, SplashComposeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
