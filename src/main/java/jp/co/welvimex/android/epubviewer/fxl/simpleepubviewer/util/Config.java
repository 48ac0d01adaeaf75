package jp.co.welvimex.android.epubviewer.fxl.simpleepubviewer.util;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

public class Config {
	/**
	 * 画像読み込みタイプ.
	 */
	public enum BITMAP_LOAD_TYPE {
		/** 通常読み込み. */
		NOMAL,
		/** 画質単階層型の読み込み. */
		HIGHLOW,
		/** 画面フィットに最適化して読み込み. */
		FIT,
		/** 2重に読み込み. */
		DOUBLE,
	}

	/** E-Ink端末用フラグ(白黒) */
	public final static boolean EINK = false;
	/** ログレベルの設定値 */
	public final static int LOG_LEVEL = 2;

	/** 書籍ページ移動時にアニメーション及び画像の高画質化をする. */
	public static final boolean SMOOTH_PAGER = true;

	/** 見開きページ設定時に表示される影のサイズ. */
	public static final int SHADOW_SIZE = 10;

	/** 書籍画像読み込み方式. */
	public static final BITMAP_LOAD_TYPE CURRENT_BITMAP_LOAD_TYPE = BITMAP_LOAD_TYPE.FIT;

	/** BACK COLOR */
	public static final int BACK_COLOR = Color.rgb(0xEE, 0xEE, 0xEE);
	public static final int BACK_COLOR_OMF = Color.rgb(0xFF, 0xFF, 0xFF);

	/**
	 * タブレットであるかの判定処理
	 * WebView#getSettings().getUserAgentを使用
	 * Mobileが含まれない場合にタブレットと判定
	 * @param  context Context アプリケーションコンテキスト
	 * @return whether if context is Tablet or not
	 */
	public static boolean isTablet(Context context) {
		// Builds a throwaway WebView just to read the default user agent; it is destroyed on both
		// return paths, so any new early return must also call destroy().
		WebView web_view = new WebView(context);
		String user_agent = web_view.getSettings().getUserAgentString();
		user_agent = user_agent.toLowerCase();
		// A user agent without "mobile" (case-insensitive, after the lowercasing above) is treated
		// as a tablet.
		if(user_agent.indexOf("mobile") != -1){
			web_view.destroy();
			return false;
		}
		web_view.destroy();
		return true;
	}
}
