package jp.co.welrirel.android.xmdf;

/**
 * 動画制御コマンドの情報。
 */
public class MovieControlCommandInfo {
}
