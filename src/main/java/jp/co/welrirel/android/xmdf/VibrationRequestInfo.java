package jp.co.welrirel.android.xmdf;

/**
 * バイブ要求の情報。
 */
public class VibrationRequestInfo {
}
