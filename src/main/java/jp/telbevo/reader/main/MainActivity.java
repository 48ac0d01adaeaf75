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
        intent.setClass(this, SplashComposeActivity.class);
        startActivity(intent);
        finish();
    }
}
