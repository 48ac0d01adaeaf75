/*
 * Callbacks to play a movie or a sound from a path at a start time, and to stop one, each
 * returning an int.
 */
package jp.co.welrirel.android.xmdf;

/**
 * コアからのメディア制御コマンドを受けるリスナー。
 */
public interface MediaControlCommandListener {
    public int playMovie(String path, long startTime, int requestType, MovieControlCommandInfo info);

    public int playSound(String path, long startTime, int requestType, SoundControlCommandInfo info);

    public int stop(String path, int requestType, SoundControlCommandInfo info);
}
