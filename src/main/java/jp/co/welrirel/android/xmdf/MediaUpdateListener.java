package jp.co.welrirel.android.xmdf;

/**
 * メディアの更新通知を受けるリスナー。
 */
public interface MediaUpdateListener {
}
