/*
 * Robolectric tests that reach the movie player through its real entry point: a bare host activity
 * calls MediaListenerImpl.playMovie, and the Intent that call starts is used to build
 * VideoPlayerComposeActivity. A ShadowMediaPlayer create listener captures the shadow of the
 * MediaPlayer the player makes, so the tests can read its data source and state. The tests cover
 * surface creation, closing, and the menu key.
 */
package jp.telbevo.reader.ui.features.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import jp.co.welrirel.android.xmdf.app.view.MovieView;
import jp.co.welrirel.android.xmdf.depend.MediaListenerImpl;

/** A movie of a book: the engine's playMovie opens the video player, which prepares the file to play. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerComposeActivityTest {
    @Test
    public void playMovieOpensThePlayerOnTheFile() throws Exception {
        String path = "/sdcard/movie1.mp4";
        // Registers a 1000 ms duration and zero preparation delay for the path, so the shadow
        // player can prepare this file at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-element array lets the lambda below store a value; it holds the shadow of the most
        // recently created MediaPlayer.
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> played[0] = shadow);
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();

        // The Intent this starts is never launched here; it is read back from the host's shadow on
        // the next line.
        new MediaListenerImpl(viewer).playMovie(path, 0, 0, null);

        Intent started = shadowOf(viewer).getNextStartedActivity();
        // setup() runs create, start, resume and makes the window visible, as a real launch would.
        VideoPlayerComposeActivity player = Robolectric.buildActivity(VideoPlayerComposeActivity.class, started).setup().get();
        // Walks the player's view tree: the MovieView is the first child of the content view's
        // first child, so a change in layout nesting breaks this cast.
        MovieView movie = (MovieView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The fake holder keeps the callbacks the player registered, so the test can fire them
        // itself.
        ShadowSurfaceView.FakeSurfaceHolder surface = ((ShadowSurfaceView) Shadow.extract(movie)).getFakeSurfaceHolder();
        // the system creates the player's surface once its window shows
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        // Robolectric's MediaPlayer gives no video size, so playback goes no further than prepared
        assertEquals(DataSource.toDataSource(path), played[0].getDataSource());
        // PREPARED with no later state shows prepare finished but start was never reached.
        assertEquals(ShadowMediaPlayer.State.PREPARED, played[0].getState());
    }

    @Test
    public void closingThePlayerReleasesItsMediaPlayer() {
        String path = "/sdcard/movie1.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> played[0] = shadow);
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        new MediaListenerImpl(viewer).playMovie(path, 0, 0, null);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        // The controller is kept so the test can drive the rest of the lifecycle itself.
        ActivityController<VideoPlayerComposeActivity> player = Robolectric.buildActivity(VideoPlayerComposeActivity.class, started).setup();

        // the user leaves the player: it finishes and its window goes
        player.get().finish();
        // The shadow moves to END only once release() is called, so this state proves teardown
        // released the MediaPlayer.
        player.pause().stop().destroy();

        assertEquals(ShadowMediaPlayer.State.END, played[0].getState());
    }

    @Test
    public void theMenuKeyLeavesThePlayerOpen() {
        // the player is a viewer with no book, so it has no common menu to show
        Activity viewer = Robolectric.buildActivity(Activity.class).setup().get();
        // No media info is registered for this path, since only key handling is checked.
        new MediaListenerImpl(viewer).playMovie("/sdcard/movie1.mp4", 0, 0, null);
        Intent started = shadowOf(viewer).getNextStartedActivity();
        VideoPlayerComposeActivity player = Robolectric.buildActivity(VideoPlayerComposeActivity.class, started).setup().get();

        // Both down and up are sent, because menu handling may act on either.
        player.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        player.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Runs any work posted to the main looper before the assertions.
        shadowOf(player.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(player.isFinishing());
    }
}
