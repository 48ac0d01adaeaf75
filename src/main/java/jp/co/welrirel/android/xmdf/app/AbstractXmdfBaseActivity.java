/*
 * Base activity that centralises exception handling, input gating and shutdown for the viewer
 * screens. onXmdfException either rethrows or logs and requests a single error dialog, which
 * onCreateDialog builds from resource ids supplied by the subclass. Key, touch and trackball
 * dispatch first drop non-ACTION_UP events while user input is disabled. They then try an optional
 * key listener, gesture detector or the shared XmdfUIBase trackball handler before normal
 * dispatch, with exceptions caught unless disabled. Finalisation listeners run from onPause when
 * finishing, or else from onDestroy. mIsActiveActivity allows only one startActivityForResult
 * launch until a result arrives or focus returns.
 */
package jp.co.welrirel.android.xmdf.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.display.Logger2;

import java.util.ArrayList;

import jp.telbevo.reader.commonmenu.viewer.ViewerBaseActivity;

/**
 * 共通基底アクティビティ<br>
 *
 */
public abstract class AbstractXmdfBaseActivity extends ViewerBaseActivity implements XmdfUIBase.OnXmdfExceptionListener {

	/**
	 * When false, onXmdfException wraps the exception in a new RuntimeException and throws it,
	 * skipping logging and the dialog.
	 */
	private boolean mEnableExceptionFinish = true;

	/**
	 * When false, the three dispatch methods call their handlers without try/catch, so exceptions
	 * reach the caller instead of onXmdfException.
	 */
	private boolean mEnableDispatchExceptionFinish = true;

	/**
	 * While false, every key, touch and trackball event other than ACTION_UP is consumed by
	 * returning true without being handled.
	 */
	private boolean mIsEnableUserKey = true;
	
	/**
	 * While true, dialog preparation, focus gain and startActivityForResult toggle
	 * mIsEnableUserKey. While false, setIsEnableUserKey writes nothing at all.
	 */
	private boolean mIsEnableUserKeyManage = true;

	// 動作停止かアクティビティかのフラグ
	private boolean mIsActiveActivity = true;

	/**
	 * Set in onCreate only when a saved-state Bundle was supplied and the viewer is not finishing.
	 */
	private boolean mIsRestoreInstanceState = false;

	/**
	 * Id shared by showDialog in onXmdfException and the match in onCreateDialog.
	 */
	public static final int DIALOG_ID_ERROR = 0x7ffffffe;

	private GestureDetector mGestureDetector;

	private View.OnKeyListener mOnKeyListener;

	/** アプリ終了処理中フラグ */
	private boolean mIsFinishingActivity = false;

	/** アプリ終了時の処理を持つリスナの配列 */
	private ArrayList<OnFinalizeAppListener> mFinalizeAppListeners = new ArrayList<OnFinalizeAppListener>();

	/**
	 * Set just before the first showDialog. This class never resets it, so later exceptions are
	 * only logged.
	 */
	boolean mShownExceptionDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isViewerFinishing() && savedInstanceState != null) {
			mIsRestoreInstanceState = true;
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (SecurityException e) {
			// If the platform onDestroy throws SecurityException, finalisation is skipped
			// entirely.
			return;
		}
		try {
			// onFinalizeApp sets mIsFinishingActivity, so listeners that already ran from onPause
			// are not run a second time here.
			if (!mIsFinishingActivity) {
				onFinalizeApp();
			}
		} catch (Exception e) {
			try {
				onXmdfException(e);
			} catch (SecurityException ignored) {
				// 終了処理中のSecurityExceptionは無視する
			}
		}
	}
    
	/**
	 * エラーダイアログのOKボタン押下時の処理を行う。
	 */
	private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// エラーダイアログを閉じた時にステータスを戻す
			AbstractXmdfBaseActivity.super.setViewerEnd(true);
			// 閉じる
			finish();
		}
	};

	/**
	 * 独自アプリ例外を処理します.<br>
	 *
	 * @param e 発生した例外
	 */
	@Override
	public void onXmdfException(Exception e){
		e.toString();

        // 例外終了が無効な場合は実行時例外として再送出する
        if (!mEnableExceptionFinish) {
            // The original exception is attached as the cause of the RuntimeException, so callers
            // can still reach it.
            RuntimeException runtimeExp = new RuntimeException();
            runtimeExp.initCause(e);
            throw runtimeExp;
        }
        Logger2.j(e);

        // ダイアログ表示を１度だけ行う
        if (mShownExceptionDialog) {
            return;
        }
        mShownExceptionDialog = true;

        // ダイアログ表示
        showDialog(DIALOG_ID_ERROR);

		//例外エラーのログを送信
		crashlyticsLogException(e, 5);

	}

	/**
	 * Supplies the button label resource id that onCreateDialog passes to
	 * DialogUtil.createErrorDialog.
	 */
	public abstract int setExceptionDialogButtonId();

	/**
	 * Supplies the message resource id for the same error dialog.
	 */
	public abstract int setExceptionDialogMessageId();

	public void isEnableExceptionFinish(boolean enable) {
		mEnableExceptionFinish = enable;
	}

	public void isEnableDispatchException(boolean enable) {
		mEnableDispatchExceptionFinish = enable;
	}

	public boolean isEnableUserKey() {
		return mIsEnableUserKey;
	}


	/* ////////
	 * イベント処理
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_UP reaches the handlers while input is disabled, so a release still arrives
		// for a press that was already in progress.
		if (!mIsEnableUserKey && event.getAction() != KeyEvent.ACTION_UP) {
			return true;
		}
		if (!mEnableDispatchExceptionFinish) {
			return execDispatchKeyEvent(event);
		}
		try {
			return execDispatchKeyEvent(event);
		} catch (Exception e) {
			onXmdfException(e);
			// After the exception is handled, the event is reported as not consumed.
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!mIsEnableUserKey && event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (!mEnableDispatchExceptionFinish) {
			return execDispatchTouchEvent(event);
		}
		try {
			return execDispatchTouchEvent(event);
		} catch (Exception e) {
			onXmdfException(e);
			return false;
		}
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		if (!mIsEnableUserKey && event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		if (!mEnableDispatchExceptionFinish) {
			return execTrackballEvent(event);
		}
		try {
			return execTrackballEvent(event);
		} catch (Exception e) {
			onXmdfException(e);
			return false;
		}
	}
	private boolean execTrackballEvent(MotionEvent event) {
		// The shared XmdfUIBase from AbstractXmdfActivity sees trackball events first. Platform
		// dispatch runs only when it returns false.
		if (!AbstractXmdfActivity.getmXmdfUiBase().execTrackballEvent(event))
			return super.dispatchTrackballEvent(event);
		return true;
	}

	private boolean execDispatchKeyEvent(KeyEvent event) {
		// A listener returning true consumes the event. It receives the currently focused view,
		// which may be null when nothing has focus.
		if ((mOnKeyListener != null) && mOnKeyListener.onKey(getCurrentFocus(),
				event.getKeyCode(), event) == true) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private boolean execDispatchTouchEvent(MotionEvent event) {
		// A detector that returns true from onTouchEvent consumes the event, so views never
		// receive it.
		if ((mGestureDetector != null)
				&& mGestureDetector.onTouchEvent(event) == true) {
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	public void setGestureDetector(GestureDetector detector) {
		mGestureDetector = detector;
	}

	public void setOnKeyListener(View.OnKeyListener mOnKeyUp) {
		mOnKeyListener = mOnKeyUp;
	}

	/**
	 * フラグの値をセットする。
	 *
	 * @param isEnable
	 * 			true : 操作可能、false : 操作無視
	 */
	public void setIsEnableUserKey(boolean isEnable) {
		// Ignored while the manage flag is false, so the automatic toggles and external calls stop
		// together.
		if(mIsEnableUserKeyManage)
		{
			mIsEnableUserKey = isEnable;
		}
	}
	
	public void setIsEnableUserKeyManage(boolean isEnable) {
		//このフラグに関わらずisEnableUserKeyを操作したい場合はtrue
		mIsEnableUserKeyManage = isEnable;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mIsActiveActivity = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Together with the reset in onPause, this keeps the flag true only between onStart and
		// onPause.
		mIsWindowActive = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsWindowActive = false;
		try {
			// A finishing activity is finalised here, before onDestroy. mIsFinishingActivity stops
			// the later onDestroy call from repeating it.
			if (isFinishing() && !mIsFinishingActivity) {
				onFinalizeApp();
			}
		} catch (Exception e) {
			onXmdfException(e);
		}
	}

	/** ウィンドウがアクティブ（onStart後、onPause前）かのフラグ */
	boolean mIsWindowActive;

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);

		// The error dialog is built only while the window is active. Otherwise the dialog returned
		// by the parent is used unchanged.
		if ((id == DIALOG_ID_ERROR) && mIsWindowActive) {
			// エラーダイアログ作成
			dialog = DialogUtil.createErrorDialog(this,
					setExceptionDialogMessageId(), mOnClickListener,
					setExceptionDialogButtonId());
		}
		return dialog;
	}

	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		if (mIsEnableUserKeyManage) {
			// User input is blocked while a dialog is being prepared. Focus regain in
			// onWindowFocusChanged enables it again.
			setIsEnableUserKey(false);
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			try {
				if (mIsEnableUserKeyManage) {
					setIsEnableUserKey(true);
				}
				// Focus regain also re-allows startActivityForResult, so a launch is allowed again
				// even if no result ever comes back.
				mIsActiveActivity = true;
			} catch (Exception e) {
				onXmdfException(e);
			}
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		if (mIsEnableUserKeyManage) {
			setIsEnableUserKey(false);
		}
		// A second call before onActivityResult or focus regain is dropped, though user keys have
		// still been disabled above.
		if (mIsActiveActivity) {
			super.startActivityForResult(intent, requestCode);
			mIsActiveActivity = false;
		}
	}

	/**
	 * 保存データの存在フラグを返します.<br>
	 *
	 * @return 保存データの存在フラグ<br>
	 */
	public boolean isRestoreInstanceState() {
		return mIsRestoreInstanceState;
	}

	/**
	 * アクティブフラグを取得する
	 *
	 * @return boolean アクティブフラグ
	 */
	public boolean isActiveActivity() {
		return mIsActiveActivity;
	}

	/**
	 * アプリ終了処理時の処理を行うリスナの型指定.<br>
	 *
	 */
	public interface OnFinalizeAppListener {
		/**
		 * アプリ終了処理時の処理を行う.<br>
		 *
		 */
		public void onFinalizeApp();
	}

	/**
	 * アプリ終了処理時の処理を行うリスナを登録.<br>
	 *
	 * @param listener
	 *            アプリ終了処理時の処理を持つリスナ<br>
	 */
	public void addOnFinalizeAppListener(OnFinalizeAppListener listener) {
		// Duplicate registrations are ignored, and add and remove both lock the list itself.
		synchronized (mFinalizeAppListeners) {
			if (!mFinalizeAppListeners.contains(listener)) {
				mFinalizeAppListeners.add(listener);
			}
		}
	}

	/**
	 * アプリ終了処理時の処理を行うリスナを解除.<br>
	 *
	 * @param listener
	 *            アプリ終了処理時の処理を持つリスナ<br>
	 */
	public void removeOnFinalizeAppListener(OnFinalizeAppListener listener) {
		synchronized (mFinalizeAppListeners) {
			mFinalizeAppListeners.remove(listener);
		}
	}

	/**
	 * アプリ終了処理を行ないます.<br>
	 */
	public void onFinalizeApp() {
		// Both flags are set before listeners run. Later onPause and onDestroy calls then skip
		// finalisation, and startActivityForResult drops launches.
		mIsFinishingActivity = true;
		mIsActiveActivity = false;

		// Componentの終了
		int size = mFinalizeAppListeners.size();
		for (int i = 0; i < size; i++) {
			mFinalizeAppListeners.get(i).onFinalizeApp();
		}
	}


	/**
	 * アプリ終了処理中か判定します.<br>
	 *
	 * @return 処理中か判定<br>
	 */
	public boolean isFinishingActivity() {
		return mIsFinishingActivity;
	}

}
