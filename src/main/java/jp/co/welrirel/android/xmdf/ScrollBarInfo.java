package jp.co.welrirel.android.xmdf;

/**
 * スクロールバー情報 (returned by the engine).
 */
public class ScrollBarInfo {
}
