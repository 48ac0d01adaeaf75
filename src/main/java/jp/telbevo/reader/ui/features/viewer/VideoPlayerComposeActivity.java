/*
 * Turns on edge-to-edge drawing before the inherited video player's own `onCreate` runs.
 */
package jp.telbevo.reader.ui.features.viewer;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;

import jp.co.welrirel.android.xmdf.app.VideoPlayerActivity;

public final class VideoPlayerComposeActivity extends VideoPlayerActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
    	EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
    }
}
