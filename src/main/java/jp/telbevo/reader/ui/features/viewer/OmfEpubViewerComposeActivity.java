/*
 * Gives the inherited viewer a dark, bar-less window. Edge-to-edge is turned on before the
 * superclass `onCreate`, then whichever framework or AppCompat action bar exists is hidden. The
 * decor view is painted black, and the system bars get light icons.
 */
package jp.telbevo.reader.ui.features.viewer;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.core.view.WindowInsetsControllerCompat;

import jp.co.welvimex.android.epubviewer.OmfEpubViewerActivity;

public final class OmfEpubViewerComposeActivity extends OmfEpubViewerActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
    	// Each getter may return null, so each bar is hidden only when present.
    	android.app.ActionBar actionBar = getActionBar();
    	if (actionBar != null) {
    		actionBar.hide();
    	}
    	ActionBar ab = getSupportActionBar();
    	if (ab != null)
    	{
    		ab.hide();
    	}
    	View rootView = getWindow().getDecorView();
        // The black decor view is the backdrop behind the content and under the system bars.
        rootView.setBackgroundColor(Color.BLACK);
    	
        Window window = getWindow();
        View decorView = getWindow().getDecorView();

        // Built directly from the window and decor view. Passing false for both bars draws their
        // icons light against the dark background.
        WindowInsetsControllerCompat ctrl = new WindowInsetsControllerCompat(window, decorView);
        ctrl.setAppearanceLightStatusBars(false);
        ctrl.setAppearanceLightNavigationBars(false);
    }
}
