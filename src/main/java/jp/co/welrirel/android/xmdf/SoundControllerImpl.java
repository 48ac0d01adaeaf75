/*
 * Forwards the sound value and mute flag to the native core, with one private native method behind
 * each interface method. Each public method wraps its native call in a try block and reports any
 * Exception through the UI base's dispatchXmdfException. It then returns a default instead (0 for
 * the sound value, false for mute), so callers get no Exception from it.
 */
package jp.co.welrirel.android.xmdf;

import jp.co.welrirel.android.xmdf.app.AbstractXmdfActivity;

/**************************************************************************************
*
*  SoundController class
* 
*  サウンドコントロールクラス
*
**************************************************************************************/
public class SoundControllerImpl implements SoundController{

	/**
	 * Core pointer handed over by the viewer's getSoundController, stored once in the constructor.
	 */
	private long heapPtr = 0;

	/**
	 * ライブラリ読み込みを行います。
	 */
	static {
		// The native methods below cannot be linked until this library is loaded, so loading
		// happens when the class is first initialised.
		System.loadLibrary("telbevo");
	}

	/**
	 * コンストラクタ
	 * 
	 * @param ptr core objct pointer
	 */
	public SoundControllerImpl(long ptr) {

		super();
		heapPtr = ptr;
	}

	// 音の状態を取得する
	private native int JNI_getSoundInfo();

	// 音情報を設定する
	private native void JNI_setSoundInfo(int soundinfo);

	// 音消音状態を取得する
	private native boolean JNI_getSoundMute();

	// 音消音状態を設定する
	private native void JNI_setSoundMute(boolean mute);

	/**
	 * 音情報を取得します。
	 * 
	 * @return 音情報
	 */
	public int getSoundInfo() {
		int result = 0;

		try {
			result = JNI_getSoundInfo();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase()
					.dispatchXmdfException(e);
		}
		return result;

	}

	/**
	 * 音消音状態を取得します。
	 * 
	 * @return true : ミュート , false : 通常
	 */
	public boolean getSoundMute() {
		boolean result = false;

		try {
			result = JNI_getSoundMute();
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase()
					.dispatchXmdfException(e);
		}
		return result;

	}

	/**
	 * 音情報を設定します。
	 * 
	 * @param soundinfo 音情報
	 */
	public void setSoundInfo(int soundinfo) {
		try {
			JNI_setSoundInfo(soundinfo);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase()
					.dispatchXmdfException(e);
		}
	}

	/**
	 * 音消音状態を設定します。
	 * 
	 * @param mute ミュートフラグ(ミュートにする場合はtrueを渡す)
	 */
	public void setSoundMute(boolean mute) {
		try {
			JNI_setSoundMute(mute);
		} catch (Exception e) {
			AbstractXmdfActivity.getmXmdfUiBase()
					.dispatchXmdfException(e);
		}
	}

}
