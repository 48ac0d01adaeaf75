/*
 * Callbacks to start and stop backlight control, each returning an int result.
 */
package jp.co.welrirel.android.xmdf;

/**
 * コアからのバックライト要求を受けるリスナー。
 */
public interface BackLightRequestListener {
    public int start(int lightingSec, int extinction, int repeat, BackLightRequestInfo info);

    public int stop(BackLightRequestInfo info);
}
