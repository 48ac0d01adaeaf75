/*
 * Sets up the inherited viewer for full-screen display. It turns on edge-to-edge before the
 * superclass `onCreate`, then hides whichever framework or AppCompat action bar is present. It
 * also requests light icons on both system bars, and it leaves the window background as the
 * superclass set it.
 */
package jp.telbevo.reader.ui.features.viewer;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import jp.co.welrirel.android.xmdfBook.ViewerActivity;

public final class ViewerComposeActivity extends ViewerActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
    	// Either action-bar getter may return null, so each is checked before it is hidden.
    	android.app.ActionBar actionBar = getActionBar();
    	if (actionBar != null) {
    		actionBar.hide();
    	}
    	ActionBar ab = getSupportActionBar();
    	if (ab != null)
    	{
    		ab.hide();
    	}

        Window window = getWindow();
        View decorView = getWindow().getDecorView();

        // The compat controller picks its implementation by API level (35 and up, 30 to 34, older).
        WindowInsetsControllerCompat ctrl = WindowCompat.getInsetsController(window, decorView);
        // False draws light icons on both bars, for use over dark content.
        ctrl.setAppearanceLightStatusBars(false);
        ctrl.setAppearanceLightNavigationBars(false);
    }

}
