package jp.co.welrirel.android.xmdf;

/**
 * コアからの終了要求を受けるリスナー。
 */
public interface CloseRequestListener {
}
