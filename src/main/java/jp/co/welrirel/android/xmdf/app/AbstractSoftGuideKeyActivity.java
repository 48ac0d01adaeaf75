/*
 * Activity base that adds a soft guide key enable flag and lifecycle hooks on top of
 * AbstractXmdfBaseActivity. onCreate runs the subclass's initSoftGuideKey after the parent's
 * setup, unless the viewer is already finishing. Pause, resume and state saving each call a
 * private hook alongside the parent's method, and send any exception to onXmdfException. While
 * mIsEnableSoftGuideKeyManage is true, gaining window focus sets the enable flag to true. Losing
 * focus, starting an activity for a result or preparing a dialog sets it to false.
 */
package jp.co.welrirel.android.xmdf.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * ソフトキーガイド表示機能を有したアクティビティ基底クラス<br>
 * 
 */
public abstract class AbstractSoftGuideKeyActivity extends
		AbstractXmdfBaseActivity {

	/**
	 * Vewiver独自定義.
	 * ソフトガイドキーが押されたときにViewer独自動作をさせるためのID指定
	 */
	public static final int NOT_USE = 0;


	/**
	 * Written only through isEnableSoftGuideKey. The focus, dialog and launch hooks change it only
	 * while the manage flag below is true.
	 */
	private boolean mIsEnableSoftGuideKey = true;
	
	/**
	 * Gates the automatic updates in onWindowFocusChanged, startActivityForResult and
	 * onPrepareDialog. It starts true and changes only through setIsEnableSoftGuideKeyManage.
	 */
	private boolean mIsEnableSoftGuideKeyManage = true;

	/**
	 * OnCreateのイベント処理:AbstractSoftGuideKeyActivity内部
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The early return keeps the subclass's initSoftGuideKey from running for an activity
		// whose viewer is already ending.
		if (isViewerFinishing()) {
			return;
		}

		try {
			// ソフトキーガイドクラス生成
			newSoftGuideKey(savedInstanceState);

			// ソフトキーガイド初期化
			initSoftGuideKey();
		} catch (Exception e) {
			// Failures in subclass initialisation go to the parent's handler. Depending on its
			// exception-finish flag, it either rethrows or shows the error dialog once.
			onXmdfException(e);
		}
	}

	/**
	 * OnCreateのイベント処理
	 */
	private void newSoftGuideKey(Bundle savedInstanceState) {
	}

	/**
	 * onFinalizeAppのイベント処理
	 */
	private void clearSoftGuideListener() {
	}

	/**
	 * onSaveInstanceStateのイベント処理
	 */
	private void saveSoftGuideKeyState(Bundle outState) {
	}

	/**
	 * ソフトガイドキーの初期化を行います。<br>
	 */
	public abstract void initSoftGuideKey();

	/**
	 * ソフトガイドキー押下の処理の登録を行います。<br>
	 */
	public abstract void softGuideKeyClickEventSet();

	/**
	 * ソフトガイドキーにリスナーを設定します.<br>
	 * 
	 * @param keyId
	 *            :レイアウトファイルで指定したソフトガイドキーID<br>
	 * @param listener
	 *            :設定するリスナー<br>
	 */
	public void setSoftGuideKeyOnClickListener(int keyId,
			View.OnClickListener listener) {

	}

	/**
	 * Delegates with isTextIcon and alpha both false and with all three resource ids set to 0.
	 */
	public void setSoftGuideKeyBlank(int keyId) {
		setSoftGuideKey(keyId, false, false, 0, 0, 0);
	}

	public void setSoftGuideKeyTextIcon(int keyId, int labelId,
			int iconEffectId, int iconId) {
		setSoftGuideKey(keyId, false, true, labelId, iconEffectId, iconId);
	}

	public void setSoftGuideKeyHW(int keyId) {
		return;
	}

	/**
	 * ソフトガイドキーを有効化<br>
	 */
	private void showSoftGuideKey() {

	}

	private void setSoftGuideKey(int keyId, boolean isTextIcon, boolean alpha,
			int labelId, int iconEffectId, int iconId) {

	}

	/**
	 * アプリ内部で使用しているソフトガイドキークラスを初期化します
	 */
	private void releaseSoftGuideKey() {

	}

	public void regSoftGuideKey() {

	}
	
	public void regUpdateSoftGuideKey() {

	}

	@Override
	public void onPause() {
		try {
			// アプリ内部のソフトガイドキークラス初期化
			releaseSoftGuideKey();
		} catch (Exception e) {
			onXmdfException(e);
		}
		// The soft key release runs before super.onPause. The parent's finishing check, which may
		// call onFinalizeApp, therefore runs after it.
		super.onPause();
	}

	@Override
	public void onResume() {
		try {
			// ソフトガイドキー有効化
			showSoftGuideKey();
		} catch (Exception e) {
			onXmdfException(e);
		}
		// Soft keys are shown before the parent's onResume runs.
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			saveSoftGuideKeyState(outState);
		} catch (Exception e) {
			onXmdfException(e);
		}
		// Soft key state is written into outState before the parent saves its own state.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When the manage flag is false, focus changes leave the soft key flag exactly as it was.
		if (mIsEnableSoftGuideKeyManage) {
			try {
				if (hasFocus) {
					isEnableSoftGuideKey(true);
				} else {
					isEnableSoftGuideKey(false);
				}
			} catch (Exception e) {
				onXmdfException(e);
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (mIsEnableSoftGuideKeyManage) {
			// The flag is cleared even if the parent then drops the launch because its active flag
			// is false. It stays false until the window regains focus.
			isEnableSoftGuideKey(false);
		}
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onFinalizeApp() {
		// The parent runs first: it marks the app as finishing and calls its registered listeners.
		// Only then are the soft guide listeners cleared.
		super.onFinalizeApp();
		clearSoftGuideListener();
	}
	
	/**
	 * 外部からソフトガイドキーの有効/無効の設定を行う.<br>
	 * 
	 * @param isEnable
	 *            有効/無効<br>
	 */
	public void isEnableSoftGuideKey(boolean isEnable) {
		mIsEnableSoftGuideKey = isEnable;
	}
	
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		if (mIsEnableSoftGuideKeyManage) {
			// Disabled before the parent's onPrepareDialog, which in turn disables user keys when
			// its own manage flag is set.
			isEnableSoftGuideKey(false);
		}
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Passing false stops the focus, dialog and launch hooks from touching the soft key flag.
	 * Direct calls to isEnableSoftGuideKey still take effect.
	 */
	public void setIsEnableSoftGuideKeyManage(boolean isEnable)
	{
		mIsEnableSoftGuideKeyManage = isEnable;
	}
	
}
