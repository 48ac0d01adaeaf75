/*
 * Passes vibration start and stop requests to the Vibrator given at construction, returning 0 for
 * both.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.os.Vibrator;

import jp.co.welrirel.android.xmdf.VibrationRequestInfo;
import jp.co.welrirel.android.xmdf.VibrationRequestListener;

public class VibrationListenerImpl implements VibrationRequestListener {

    Vibrator mVibrator;
    
    public VibrationListenerImpl(Vibrator v) {
        mVibrator = v;
    }
    
    @Override
    public int start(int time, VibrationRequestInfo info) {
        // Vibrator.vibrate takes milliseconds.
        mVibrator.vibrate(time);
        return 0;
    }

    @Override
    public int stop(VibrationRequestInfo info) {
        // Any exception from cancel is dropped, so stop returns 0.
        try{
            mVibrator.cancel();
        }catch(Exception e){
            //例外は無視する
        }
        return 0;
    }

}
