/*
 * Callbacks to start vibration for a time and to stop it.
 */
package jp.co.welrirel.android.xmdf;

/**
 * コアからのバイブ要求を受けるリスナー。
 */
public interface VibrationRequestListener {
    public int start(int time, VibrationRequestInfo info);

    public int stop(VibrationRequestInfo info);
}
