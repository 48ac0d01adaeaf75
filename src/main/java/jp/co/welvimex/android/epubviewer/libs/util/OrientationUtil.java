/*
 * Reads and pins an Activity's screen orientation. lockRotation combines the configuration's
 * landscape flag with the display rotation from getScreenRotation to choose normal or reverse
 * landscape or portrait, then requests that fixed orientation. unlockRotation hands control back
 * to the system, and setLockRotation picks between the two. isLandscape and
 * isAccelerometerRotationEnabled are standalone queries of the configuration and of the system
 * auto-rotate setting.
 */
package jp.co.welvimex.android.epubviewer.libs.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 端末の縦横切替に関するクラス
 */
public class OrientationUtil {

	// 定数

	private static final String LOG_TAG = "OrientationUtil";

	/**
	 * 画面の回転を取得
	 * 
	 * @return 画面の回転。取得できない場合は -1
	 */
	private static int getScreenRotation(Activity act) {
		WindowManager wm = (WindowManager) act
				.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();

		try {
			Method method;
			// Display.getRotation is looked up reflectively, so any lookup or invocation failure
			// is logged and mapped to -1 instead of propagating; success gives 0 to 3 for 0, 90,
			// 180 and 270 degrees.
			method = Display.class.getDeclaredMethod("getRotation",
					new Class[] {});
			final Object result = method.invoke(disp, new Object[] {});
			return (Integer) result;

		} catch (Exception e) {
			LogUtil.dumpStackTrace(LOG_TAG, e);
			return -1;
		}
	}

	public static boolean isAccelerometerRotationEnabled(Context con) {

		try {
			// A missing setting counts as auto-rotate off.
			int isOn = Settings.System.getInt(con.getContentResolver(),
					"accelerometer_rotation");
			return isOn != 0;
		} catch (SettingNotFoundException e) {

			LogUtil.dumpStackTrace(LOG_TAG, e);
			return false;
		}

	}

	public static boolean isLandscape(Activity act) {
		// 横向きかを判定
		final Configuration con = act.getResources().getConfiguration();
		boolean isLandscape = con.orientation == Configuration.ORIENTATION_LANDSCAPE;
		return isLandscape;
	}

	public static void lockRotation(Activity act) {

		// 現在の向きを判定
		final Configuration con = act.getResources().getConfiguration();
		boolean isLandscape = con.orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		LogUtil.d(LOG_TAG, " config.orientation =" + con.orientation);
		
		// Used as is when the rotation is unknown (-1).
		int newValue = (isLandscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		// 画面の回転状態を取得
		final int ScreenRotation = getScreenRotation(act);
		if (ScreenRotation != -1) {
			LogUtil.d(LOG_TAG, "ScreenRotation="+ScreenRotation);
			
			// isSwap is true when configuration and rotation disagree: landscape at rotation 0 or
			// 2, or portrait at rotation 1 or 3.
			boolean isSwap = false;
			// コンフィグとスクリーンの座標系が異なるデバイスかの判定
			if(isLandscape && ( ScreenRotation == 0 || ScreenRotation == 2))
			{
				// ランドスケープ & 正置でスワップ
				isSwap= true;
			}
			if(!isLandscape && ( ScreenRotation == 1 || ScreenRotation == 3))
			{
				// ポートレート & 横置きでスワップ
				isSwap= true;
			}
			// && binds tighter than ||, so each test is (isSwap and one rotation) or (not isSwap
			// and another). Example: portrait at rotation 2 gives isSwap false and
			// REVERSE_PORTRAIT; landscape at rotation 0 gives isSwap true, and since the rotation
			// is not 2, plain LANDSCAPE stays.
			if (isLandscape) {
				// ランドスケープ
				if (isSwap && ScreenRotation == 2 || !isSwap
						&& ScreenRotation == 3) {
					newValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				}

			} else {
				// ポートレート
				if (isSwap && ScreenRotation == 1 || !isSwap
						&& ScreenRotation == 2) {
					newValue = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				}

			}

		}
		LogUtil.d(LOG_TAG, "LAND="+isLandscape+", ORIENTATION="+newValue);
		// A fixed request keeps the Activity from rotating until unlockRotation sets UNSPECIFIED.
		act.setRequestedOrientation(newValue);
	}

	public static void setLockRotation(boolean isLock, Activity act) {
		if (isLock) {
			lockRotation(act);
		} else {
			unlockRotation(act);
		}
	}

	public static void unlockRotation(Activity act) {
		act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
