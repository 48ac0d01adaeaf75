/*
 * One callback for an enter key press, returning an int result.
 */
package jp.co.welrirel.android.xmdf;

/**
 * ビューア部へのキーイベント要求を受けるリスナー。
 */
public interface KeyControlListener {
    public int enterKeyPressed(EventExecInfo info);
}
