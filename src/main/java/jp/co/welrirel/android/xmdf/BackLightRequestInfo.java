package jp.co.welrirel.android.xmdf;

/**
 * バックライト要求の情報。
 */
public class BackLightRequestInfo {
}
