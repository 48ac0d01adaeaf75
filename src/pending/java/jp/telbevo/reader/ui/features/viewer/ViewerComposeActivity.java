package jp.telbevo.reader.ui.features.viewer;

import B5.c_2;

import K1.H0_2;
import K1.I0_2;
import K1.J0_2;

import S5.q_2;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import c.o_2;

import j.a_2;

import jp.co.welrirel.android.xmdfBook.ViewerActivity;

public final class ViewerComposeActivity extends ViewerActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate; unlike the EPUB viewers this activity leaves the background
    	// unchanged.
    	o_2.a(this);
        super.onCreate(savedInstanceState);
    	android.app.ActionBar actionBar = getActionBar();
    	if (actionBar != null) {
    		actionBar.hide();
    	}
    	a_2 ab = getSupportActionBar();
    	if (ab != null)
    	{
    		ab.f();
    	}

        Window window = getWindow();
        View decorView = getWindow().getDecorView();

        c_2 keyboardController = new c_2(decorView);
        q_2 ctrl;
        // Picks the window controller by API level: 35 and up, 30 to 34, or older.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) { // VANILLA_ICE_CREAM = Android 15
            ctrl = new J0_2(window, keyboardController);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // R = Android 11
            ctrl = new I0_2(window, keyboardController);
        } else {
            ctrl = new H0_2(window, keyboardController);
        }
        ctrl.M(false);
        ctrl.L(false);
    }

}
