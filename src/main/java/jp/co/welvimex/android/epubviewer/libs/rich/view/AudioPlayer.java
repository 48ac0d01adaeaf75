/*
 * Plays one audio URL and keeps a control layout in step with it: the button toggles play and
 * pause and swaps its drawable, releasing the seek bar seeks the player, and a background task
 * polls the position every 500 ms to move the bar. On completion the player rewinds, a pause is
 * posted to the UI thread, and each queued finish action goes to the listener in the order added.
 * mSeeking is shared by the seek-bar listener, the seek-complete callback and the polling task, so
 * the bar is not moved while the user drags or a seek is pending.
 */
package jp.co.welvimex.android.epubviewer.libs.rich.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.telbevo.reader2.R;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionContent;
import jp.co.welvimex.android.epubviewer.libs.rich.rich.RichActionListener;
import jp.co.welvimex.android.epubviewer.libs.util.LogUtil;

/**
 * Wraps one MediaPlayer with a play button and seek bar. destroy releases the player and stops the
 * polling executor.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener {

    private static final String LOG_TAG = AudioPlayer.class.getSimpleName();

    private MediaPlayer mPlayer;

    /**
     * Reflects the button state and is set only by play and pause; it starts false, so the first
     * tap plays.
     */
    private boolean mPlaying;

    private ScheduledExecutorService mScheduledEx;

    /**
     * Set when a drag starts and cleared only in onSeekComplete, so it stays true from touch until
     * the player finishes seeking.
     */
    private boolean mSeeking;

    private Button mPlayButton;

    private SeekBar mSeekBar;

    private List<RichActionContent> mFinishActions;

    private RichActionListener mFinishActionListener;

    public AudioPlayer(Context context, String url) {
        // MediaPlayer.create returns null on failure; the player then stays unset.
        mPlayer = MediaPlayer.create(context, Uri.parse(url));
        // Created before the null check so that addFinishAction works even when the player could
        // not be created.
        mFinishActions = new ArrayList<RichActionContent>();
        if (mPlayer == null) {
            return;
        }
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer player) {
                mSeeking = false;
            }
        });
    }

    public void addFinishAction(RichActionContent action) {
        mFinishActions.add(action);
    }

    /**
     * If the player was never created, the NullPointerException from stop is caught and logged.
     */
    public void destroy() {
        LogUtil.mark();
        if (mScheduledEx != null) {
            mScheduledEx.shutdownNow();
        }
        try {
            mPlayer.stop();
            mPlayer.release();
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Must run before play, pause or completion, since those touch mPlayButton and mSeekBar. Each
     * call replaces the previous executor with a new one.
     */
    public View getView(Context context, ViewGroup parent) {

        View view = View.inflate(context, R.layout.bps_epubviewer_rich_audio_control, parent);
        mPlayButton = (Button)view.findViewById(R.id.btn_start);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                togglePlayAndPause();
            }
        });

        mSeekBar = (SeekBar)view.findViewById(R.id.seekbar);
        if (mPlayer == null) {
            mSeekBar.setEnabled(false);
            return view;
        }
        // The maximum is the duration in milliseconds, so progress and getCurrentPosition use the
        // same units.
        mSeekBar.setMax(mPlayer.getDuration());
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                LogUtil.v(LOG_TAG, "Start seek");
                mSeeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                LogUtil.v(LOG_TAG, "Stop seek. seek to " + mSeekBar.getProgress() + "/" + mPlayer.getDuration());
                // The polling task stays idle until onSeekComplete clears mSeeking.
                mPlayer.seekTo(seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        if (mScheduledEx != null) {
            mScheduledEx.shutdownNow();
        }
        mScheduledEx = Executors.newSingleThreadScheduledExecutor();
        // Runs on the executor's own thread, not the UI thread, starting at once and repeating
        // every 500 ms.
        mScheduledEx.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                if (!mSeeking) {
                    int p = mSeekBar.getProgress();
                    // Example: with the bar at 3000, a position of 3400 moves the bar, 5500 is
                    // more than 2000 ahead and is skipped, and 2800 is behind and is skipped.
                    int position = mPlayer.getCurrentPosition();
                    LogUtil.v("PLAY", String.format("%d,%d", p, position));

                    // only follow the player while it is slightly ahead of the bar
                    if ((p > position) || (p + 2000 < position))
                        return;

                    mSeekBar.setProgress(position);
                }
            }
        }, 0, 500, TimeUnit.MILLISECONDS);

        return view;
    }

    private void resetToZero() {
        try {
            mPlayer.seekTo(0);
            // The progress reset and pause are posted through the button, so they run on its UI
            // thread.
            mPlayButton.post(new Runnable() {
                public void run() {
                    mSeekBar.setProgress(0);
                    pause();
                }
            });
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Finish actions are dispatched at once, possibly before the posted reset and pause have
        // run.
        resetToZero();
        if (mFinishActionListener != null) {
            for (RichActionContent content : mFinishActions) {
                mFinishActionListener.onReceiveAction(content);
            }
        }
    }

    public void pause() {
        LogUtil.mark();
        try {
            // Returns silently when getView has not run yet or the player failed to create.
            if ((mPlayButton == null) || (mPlayer == null)) {
                return;
            }

            mPlaying = false;
            mPlayButton.setBackgroundResource(R.drawable.bps_epubviewer_rich_control_btn_play);
            mPlayer.pause();
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }

    public void play() {
        LogUtil.mark();
        try {
            if ((mPlayButton == null) || (mPlayer == null)) {
                return;
            }

            mPlaying = true;
            mPlayButton.setBackgroundResource(R.drawable.bps_epubviewer_rich_control_btn_pause);
            mPlayer.start();
        } catch (Exception e) {
            LogUtil.dumpStackTrace(LOG_TAG, e);
        }
    }

    /**
     * Decides from mPlaying, not from the player's own state.
     */
    private void togglePlayAndPause() {
        if (mPlaying) {
            pause();
        } else {
            play();
        }
    }

    public void setFinishActionListener(RichActionListener listener) {
        mFinishActionListener = listener;
    }
}
