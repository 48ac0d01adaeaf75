/*
 * Base activity adding one helper that forwards to startActivityForResult, so the result arrives
 * in onActivityResult under the same request code.
 */
package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The base of the app's activities (also imported as app.activity.ActivityContext): an
 * AppCompatActivity, so the screens can host fragments and use the app's AppCompat theme.
 */
public class ActivityContext extends AppCompatActivity {

    /** Opens another screen whose result comes back under {@code requestCode}. */
    public void startScreenIntent(final android.content.Intent intent, final int requestCode) {
        // The requestCode is handed over unchanged, so onActivityResult tells results apart by it.
        startActivityForResult(intent, requestCode);
    }
}
