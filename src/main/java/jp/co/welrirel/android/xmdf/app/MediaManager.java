/*
 * Manages two lazily created MediaPlayer instances on the music stream, one for background music
 * and one for sound effects, each playing a file by path. The volume is stored in the book-config
 * DAO under key 17 as a fixed-point integer. It is reapplied to the players whenever the volume or
 * the mute flag changes. Mute is a static flag shared by every MediaManager. Each player keeps the
 * path it plays and a paused flag, so pause and restart resume only the players that were actually
 * playing. Stopping a player resets it and then deletes its source file from disk.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.display.Logger2;

import java.io.File;
import java.io.IOException;

import jp.co.welrirel.android.xmdf.app.db.DaoFactory;

/**
 * メディアプレイヤーの生成/破棄・再生・停止・音量変更操作を代行するクラス。<br/>
 * 端末のマナーモードの設定とは独立した「消音」操作も提供する。
 *
 */
public class MediaManager {

    /** 最大音量。 */
    public static final int MAX_VOLUME_VALUE = 15;
    /** デフォルトの音量。 */
    public static final float DEFAULT_VOLUME = 1;
    /** 音量変換レート */
    private static final int CONVERT_RATE = 100000;
    /** MediaManager の処理結果ステータス（OK）。 */
    public static final int RESULT_OK_CODE = 0;
    /** MediaManager の処理結果ステータス（NG）。 */
    public static final int RESULT_ERROR_CODE = -1;
    /** コンテキスト */
    private Context mContext = null;
    /** BGM用のMediaPlayerインスタンス */
    private MediaPlayer mBgmPlayer = null;
    /** SE用のMediaPlayerインスタンス */
    private MediaPlayer mSoundPlayer = null;
    /** 再生中BGMファイルPATH */
    private String mBgmPath = null;
    /** 再生中SEファイルPATH */
    private String mSoundPath = null;
    /** 消音状態プロファイル */
    private static boolean mIsMute = false;
    /** BGMを一時停止したか */
    private boolean mBgmPaused = false;
    /** SEを一時停止したか */
    private boolean mSoundPaused = false;

    /**
     * 音量を再読み込みします
     */
    public void reloadVolume() {
        reloadVolume(mContext, mBgmPlayer);
        reloadVolume(mContext, mSoundPlayer);
    }

    /**
     * ファイルを削除します
     *
     * @param filePath
     *            ディレクトリを含む削除するファイルのパス
     *
     * @return 成否 　true:成功　false:失敗
     */
    public static boolean deleteFile(String filePath) {
        boolean rtn = false;
        // 引数がnullの場合はfalse
        if (filePath == null) {
            return rtn;
        }

        final SecurityManager sm = new SecurityManager();
        try {
            // ①パーミッションチェック
            sm.checkDelete(filePath);
            final File file = new File(filePath);
            // ②ファイルの削除実行
            if ((new File(filePath)).delete()) {
                rtn = true;
            }
        } catch (SecurityException se) {
            // ①のパーミッションが見つからなかった場合は、Exceptionが発生する
        }

        return rtn;
    }
    /** MediaPlayerに音量を設定する */
    private static void setVolume(MediaPlayer player, float value) {
        // A null player, such as one not yet created, is ignored; the left and right channels get
        // the same gain.
        if (player != null) {
            player.setVolume(value, value);
        }
    }

    /**
     * 指定された {@link Context} の {@link MediaManager} を生成するコンストラクタ。
     *
     * @param context
     *            コンテキスト
     */
    public MediaManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * MediaPlayerのファイルを削除します
     * @param mp
     *            MediaPlayer
     * @return 0:正常終了    -1:ファイルが使用中または削除失敗
     */
    private int deleteMediaFile(MediaPlayer mp) {
        if (mp == null) {
            // すでに解体されている場合、何もしない
            return RESULT_OK_CODE;
        }
        // Works out which player was passed so the matching path field is used; a player that
        // matches neither gives RESULT_ERROR_CODE.
        if (mp.equals(mBgmPlayer)) {
            // After the caller's reset, isEnableFilePath is false for this player's own path, so
            // deletion goes ahead unless the other player is still playing the same path. The path
            // is cleared only when deletion succeeds. A null path makes deleteFile return false,
            // so the result is then RESULT_ERROR_CODE.
            if (!isEnableFilePath(mBgmPath) && deleteFile(mBgmPath)) {
                mBgmPath = null;
                return RESULT_OK_CODE;
            }
        } else if (mp.equals(mSoundPlayer)) {
            if (!isEnableFilePath(mSoundPath) && deleteFile(mSoundPath)) {
                mSoundPath = null;
                return RESULT_OK_CODE;
            }
        }
        return RESULT_ERROR_CODE;
    }
    /** OnPreparedListenerを取得する */
    private static MediaPlayer.OnPreparedListener getOnPreparedListener() {
        // Playback starts from this callback, once the player reports it is prepared, rather than
        // from startMediaPlayer.
        MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        };

        return onPreparedListener;
    }
    /** 消音状態を考慮した再生音量を取得する */
    private static float getPlayVolume(Context context) {
        float volume = 0;
        // Mute forces 0 without touching the stored volume, so unmuting brings back the previous
        // level.
        if (!mIsMute) {
            volume = getVolumeFromDb(context);
        }
        return volume;
    }
    /** DB音量取得 */
    private static float getVolumeFromDb(Context context) {
        // Key 17 holds the volume multiplied by CONVERT_RATE, and -1 falls back to DEFAULT_VOLUME.
        // Example: a stored 750000 reads back as 7.5.
        int value = DaoFactory.getInstance(context).getBookConfig().read(17);
        if (value == -1) {
            return DEFAULT_VOLUME;
        }
        return ((float) value / (float) CONVERT_RATE);
    }
    /** パスの状態を返す */
    private boolean isEnableFilePath(String assetPath) {
        // ①BGM引出
        if ((mBgmPath != null) && (mBgmPath.equals(assetPath)) && (isPlayeing(mBgmPlayer))) {
            return true;
        }

        // ②SE引出
        if ((mSoundPath != null) && (mSoundPath.equals(assetPath)) && (isPlayeing(mSoundPlayer))) {
            return true;
        }

        return false;
    }
    /** MediaPlayerの状態取得 */
    private boolean isPlayeing(MediaPlayer mp) {
        if ((mp != null) && (mp.isPlaying())) {
            return true;
        }
        return false;
    }

    /** 引数のMediaPlayerを一時停止する */
    private static void pauseMediaPlayer(MediaPlayer mp) {
        // Only a player that is playing is paused; idle or reset players are left as they are.
        if ((mp != null) && (mp.isPlaying())) {
            mp.pause();
        }
    }
    /** 引数のMediaPlayerをリスタートする */
    private static void reStartMediaPlayer(MediaPlayer mp) {
        if (mp != null) {
            mp.start();
        }
    }
    /** MediaPlayerリスナーのセットを行う */
    private static void setMediaPlayerListener(MediaPlayer mp) {
        if (mp != null) {
            mp.setOnPreparedListener(getOnPreparedListener());
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }
    /** 音量をDB保存する */
    private static void setVolumeToDb(Context context, float volume) {
        float tmpVolume = volume;

        // Clamps the value to 0..MAX_VOLUME_VALUE before storing it. Example: 20 becomes 15 and is
        // stored as 1500000, -3 becomes 0, and 7.5 is stored as 750000. The int cast drops any
        // fraction finer than 1/100000.
        if (!(MAX_VOLUME_VALUE < volume)) {
            if (volume < 0) {
                tmpVolume = 0;
            }
        } else {
            tmpVolume = MAX_VOLUME_VALUE;
        }

        DaoFactory.getInstance(context).getBookConfig().insert(
                17,
                Integer.valueOf((int) (tmpVolume * CONVERT_RATE)));
    }

    /** 引数のMediaPlayerを再生する */
    private int startMediaPlayer(MediaPlayer mp, String assetPath, boolean loop) {
        // A null player is reported as success.
        if (mp == null) {
            return RESULT_OK_CODE;
        }
        try {
            // 再生中の場合止めます
            stopMediaPlayer(mp);
            // A fresh start clears the paused flag, so restart will not call start on this player
            // unless pause runs again.
            if (mp == mBgmPlayer) {
                mBgmPaused = false;
            } else if (mp == mSoundPlayer) {
                mSoundPaused = false;
            }

            mp.setDataSource(assetPath);
            // prepare blocks until the file is ready. Volume and looping are applied after it, and
            // start comes from the prepared listener.
            mp.prepare();
            reloadVolume(mContext, mp);
            mp.setLooping(loop);

            return RESULT_OK_CODE;
        } catch (IllegalStateException e) {
            Logger2.logException(e);
            return RESULT_ERROR_CODE;
        } catch (IOException e) {
            Logger2.logException(e);
            return RESULT_ERROR_CODE;
        }
    }
    /** 引数のMediaPlayerを停止する */
    private static int stopMediaPlayer(MediaPlayer mp) {
        if (mp != null) {
            // reset both stops playback and releases the data source, so the same player can be
            // reused for another file.
            mp.reset();
        }
        return RESULT_OK_CODE;
    }

    /**
     * 現在の音量を返します。
     *
     * @return 現在の音量。0から15の値で、最大が15です。
     */
    public float getVolume() {
        // Returns the stored level on the 0..15 scale, or DEFAULT_VOLUME when none is stored; mute
        // does not affect the value.
        return getVolumeFromDb(mContext);
    }

    /**
     * 消音状態か否かを返します。
     *
     * @return 消音状態である場合は true
     */
    public boolean isMute() {
        // Reads the static flag, so the result reflects setMute calls made on any instance.
        return mIsMute;
    }

    /**
     * 一時停止します。
     */
    public void pause() {
        // The OR keeps a flag set by an earlier pause, so calling pause twice still lets restart
        // resume the player.
        mBgmPaused = mBgmPaused || isPlayeing(mBgmPlayer);
        mSoundPaused = mSoundPaused || isPlayeing(mSoundPlayer);
        pauseMediaPlayer(mBgmPlayer);
        pauseMediaPlayer(mSoundPlayer);
    }

    /**
     * 指定されたパスのBGMを再生します。
     *
     * @param assetPath
     *            BGMファイルのパス
     * @param loop
     *            再生を繰り返す場合はtrue
     * @return 再生開始できたか否か。OKの場合はRESULT_OK、NGの場合はRESULT_
     *         ERRORとなります。
     */
    public int playBgm(String assetPath, boolean loop) {

        if (mBgmPlayer == null) {
            mBgmPlayer = new MediaPlayer();
            setMediaPlayerListener(mBgmPlayer);
        }
        // Switching to a different path stops and deletes the previous file first; playing the
        // same path again skips this and only restarts it.
        if (mBgmPath != null) {
            // 再生ファイルを変える場合
            if (!mBgmPath.equals(assetPath)) {
                // 前回再生していたファイルを終了します
                stopBgm();
            }
        }
        // The path is recorded before starting, so stopBgm can find the file to delete even if
        // starting failed.
        mBgmPath = assetPath;

        return startMediaPlayer(mBgmPlayer, assetPath, loop);
    }

    /**
     * 指定されたパスのSEを再生します。
     *
     * @param assetPath
     *            SEファイルのパス
     * @return 再生開始できたか否か。OKの場合はRESULT_OK、NGの場合はRESULT_
     *         ERRORとなります。
     */
    public int playSound(String assetPath) {
        if (mSoundPlayer == null) {
            mSoundPlayer = new MediaPlayer();
            setMediaPlayerListener(mSoundPlayer);
        }
        if (mSoundPath != null) {
            // 再生ファイルを変える場合
            if (!mSoundPath.equals(assetPath)) {
                // 前回再生していたファイルを終了します
                stopSound();
            }
        }
        mSoundPath = assetPath;
        return startMediaPlayer(mSoundPlayer, assetPath, false);
    }

    /**
     * 再開します。
     */
    public void restart() {
         // Only players recorded as paused are started again; both flags are then cleared even if
         // a player was null.
         if (mBgmPaused) {
             reStartMediaPlayer(mBgmPlayer);
         }
         if (mSoundPaused) {
             reStartMediaPlayer(mSoundPlayer);
         }
         mBgmPaused = false;
         mSoundPaused = false;
    }

    /**
     * 消音状態の設定を行います。<br/>
     * 設定は、消音フラグを主とし、事前の音量は別途保持して、解除の際に復帰する様に実現します。
     *
     * @param value
     *            true の場合は消音に、false の場合は消音解除とする。
     */
    public void setMute(boolean value) {
        // Changing the static flag affects all instances, but only this instance's players have
        // their volume reapplied here.
        mIsMute = value;
        reloadVolume();
    }

    /**
     * 指定された音量でBGMを再生できる様に設定します。
     *
     * @param value
     *            音量。0から15の値で、最大が15です。<br/>
     *            指定可能な値の範囲を超える場合は補正しますので、エラーは発生しません。
     */
    public void setVolume(float value) {
        setVolumeToDb(mContext, value);
        reloadVolume();
    }

    /**
     * 音量を再読み込みします
     *
     * @param context
     *            コンテキスト
     * @param mp
     *            MediaPlayer
     */
    public static void reloadVolume(Context context, MediaPlayer mp) {
        // Maps the 0..15 scale to MediaPlayer's 0..1 gain. Example: a stored 7.5 gives 0.5, the
        // default 1 with nothing stored gives about 0.067, and mute gives 0.
        setVolume(mp, getPlayVolume(context) / MAX_VOLUME_VALUE);
    }

    /**
     * 再生中のBGMを停止します。
     *
     * @return 停止できたか否か。OKの場合はRESULT_OK、NGの場合はRESULT_ERRORとなります。
     */
    public int stopBgm() {
        // The player is reset before the deletion so the file is no longer in use; the return
        // value reflects only the deletion.
        mBgmPaused = false;
        stopMediaPlayer(mBgmPlayer);
        return deleteMediaFile(mBgmPlayer);
    }

    /**
     * 再生中のSEを停止します。
     *
     * @return 停止できたか否か。OKの場合はRESULT_OK、NGの場合はRESULT_ERRORとなります。
     */
    public int stopSound() {
        // Same sequence as stopBgm, applied to the sound-effect player and its path.
        mSoundPaused = false;
        stopMediaPlayer(mSoundPlayer);
        return deleteMediaFile(mSoundPlayer);
    }
}
