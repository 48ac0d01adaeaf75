/*
 * A startup activity that resets its inherited launch fields to defaults in the constructor. It
 * also builds three `MainProcessHandler` instances on itself, and turns on edge-to-edge drawing
 * before the superclass `onCreate` runs.
 */
package jp.telbevo.reader.ui.features.onboarding;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;

import app.startup.MainProcessHandler;
import app.startup.StartupActivity;

public final class MainProcessComposeActivity extends StartupActivity {

    public MainProcessComposeActivity() {
        
        webPageUrl = null;
        schemaUri = null;
        messageTitle = null;
        messageBody = null;
        firstReady = false;
        secondReady = false;
        messageUrl = null;
        titleid = null;
        volumeNo = null;
        // -1 and 0 are the defaults, set before any launch data is read.
        shelfId = -1;
        startPushFlag = 0;

        callbackUrl = null;
        extraDetail = null;
        // Starts as an empty string, not null as the other text fields do.
        extraLabel = "";
        recreated = false;

        // Each handler gets this activity and its own code: 0, 1 or 2.
        shelfHandler = new MainProcessHandler(this, 0);
        viewerHandler = new MainProcessHandler(this, 1);
        mainHandler = new MainProcessHandler(this, 2);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) 
    {
    	// Edge-to-edge is set up before the superclass builds the activity.
    	EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
    }

}
