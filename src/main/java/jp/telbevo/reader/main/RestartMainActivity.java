/*
 * Forwards the tapping intent to SplashComposeActivity and finishes at once. If the intent has no
 * Extra_WebPageView_Url but carries an http or https address as "u", that address is passed
 * through WebViewUtil.getURLwithAff and stored as Extra_WebPageView_Url. The same intent, extras
 * included, is then retargeted to the splash screen in a fresh, cleared task.
 */
package jp.telbevo.reader.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

import jp.telbevo.reader.ui.features.onboarding.SplashComposeActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

/**
 * Started by a push notification with a page to open (Extra_WebPageView_Url, or a QuataRen
 * push's "u"): starts the app over from the splash screen in a new task with that intent, so the
 * bootstrap hands the page to the shelf.
 */
public class RestartMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // a QuataRen push tap (this is its callback activity) brings its page as "u"
        String pushUrl = intent.getStringExtra("u");
        if (intent.getStringExtra("Extra_WebPageView_Url") == null && pushUrl != null
                && (pushUrl.toLowerCase(Locale.ENGLISH).startsWith("http://") || pushUrl.toLowerCase(Locale.ENGLISH).startsWith("https://"))) {
            intent.putExtra("Extra_WebPageView_Url", WebViewUtil.getURLwithAff(pushUrl));
        }
        intent.setClass(this, SplashComposeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
