/*
 * Static entry points that start and shut down the native library as a whole, with the library
 * loaded when the class is first used.
 */
package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

/**************************************************************************************
 *
 * XmdfApp class
 *
 * ライブラリ用コアクラス
 *
 **************************************************************************************/
public class XmdfApp {

	/**
	 * ライブラリ読み込みを行います。
	 */
	static {
		System.loadLibrary("telbevo");
	}

	/**
	 * 初期化を行います。
	 */
	public static void initializeAll() {

	}

	/**
	 * 初期化を行います。
	 */
	public static void initializeAll(int pid) {
		// Unlike destroyAll, this call has no try block, so an exception from native start-up
		// reaches the caller and is not dispatched.
		JNI_InitializeAll(pid);
	}

	private native static void JNI_InitializeAll(int pid);

	// 全体後処理関数
	private native static void JNI_finalizeAll();

	/**
	 * 後処理を行います。
	 */
	public static void destroyAll() {
		try{
			JNI_finalizeAll();
		}catch(Exception e){
			AbstractXmdfActivity.getmXmdfUiBase().dispatchXmdfException(e);
		}
	}

}
