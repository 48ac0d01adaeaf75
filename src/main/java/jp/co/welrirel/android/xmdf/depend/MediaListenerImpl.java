/*
 * Turns media commands into Android actions. Movie requests start the video player activity with
 * the file path and stored resource IDs as Intent extras. Sound requests are routed by request
 * type to a MediaManager built in the constructor. Results are 0 for success, -1 for a request
 * type not handled, and otherwise whatever MediaManager returns.
 */
package jp.co.welrirel.android.xmdf.depend;

import android.content.Context;
import android.content.Intent;

import jp.telbevo.reader.ui.features.viewer.VideoPlayerComposeActivity;
import jp.co.welrirel.android.xmdf.MediaControlCommandListener;
import jp.co.welrirel.android.xmdf.MovieControlCommandInfo;
import jp.co.welrirel.android.xmdf.SoundControlCommandInfo;
import jp.co.welrirel.android.xmdf.app.MediaManager;

public class MediaListenerImpl implements MediaControlCommandListener {
    public static final int RESULT_OK_CODE = 0;
    public static final int RESULT_ERROR_CODE = -1;

	private MediaManager mMediaManager = null;
	private Context mContext;
	/**
	 * These resource IDs stay 0 until the setters run, and playMovie sends whatever they hold at
	 * call time.
	 */
	private int mExceptionDialogButtonResourceID = 0;
	private int mExceptionDialogMessageResourceID = 0;
	private int mSoftGuideKeyStopResourceID = 0;
	private int mSoftGuideKeyRestartResourceID = 0;
	private int mSoftGuideIconStopResourceID = 0;
	private int mSoftGuideIconRestartResourceID = 0;
	
    public MediaListenerImpl(Context context) {
    	mContext = context;
		mMediaManager = new MediaManager(context);
    }

	/**
	 * Returns the same MediaManager that playSound and stop use.
	 */
	public MediaManager getMediaManager() {
		return mMediaManager;
	}

    @Override
    public int playMovie(String path, long startTime, int requestType, MovieControlCommandInfo info) {
		Intent intent = new Intent();
   		// The extras are keyed by plain strings, so a change to any key has to be matched where
   		// the activity reads it.
   		intent.putExtra("intentFilePathKey", path);
		intent.putExtra("intentSetSoftGuideKeyStopKey", mSoftGuideKeyStopResourceID);
		intent.putExtra("intentSetSoftGuideKeyRestartKey", mSoftGuideKeyRestartResourceID);
		intent.putExtra("intentSetSoftGuideIconStopKey", mSoftGuideIconStopResourceID);
		intent.putExtra("intentSetSoftGuideIconRestartKey", mSoftGuideIconRestartResourceID);

   		intent.putExtra("intentExceptionButtonIdKey", mExceptionDialogButtonResourceID);
   		intent.putExtra("intentExceptionMessageIdKey", mExceptionDialogMessageResourceID);
   		
   		intent.setClass(mContext, VideoPlayerComposeActivity.class);
    	mContext.startActivity(intent);
        // Returns success once startActivity returns, without waiting for playback.
        return RESULT_OK_CODE;
    }

    @Override
    public int playSound(String path, long startTime, int requestType, SoundControlCommandInfo info) {
    	// A null path counts as nothing to play and reports success, not an error.
    	if( path == null ){
    		return  RESULT_OK_CODE;
    	}
    	int retVal = RESULT_ERROR_CODE;
    	// Only types 0, 4 and 5 are handled: for example type 5 calls playBgm(path, true) to loop,
    	// while a type such as 1 leaves retVal at -1.
    	switch(requestType){
    	case 0: // 効果音再生
    		retVal = mMediaManager.playSound(path);
    		break;
    	case 4: // BGM再生
   			retVal = mMediaManager.playBgm(path, false);
   			break;
    	case 5: // BGMループ再生
   			retVal = mMediaManager.playBgm(path, true);
   			break;
    	}
        return retVal;
    }

    public void setExceptionDialogResourceID(int buttonResID,int messageResID){
    	mExceptionDialogButtonResourceID = buttonResID;
    	mExceptionDialogMessageResourceID = messageResID;
    }

    /**
     * The parameter order differs from the assignment order, but each argument still goes to its
     * own field.
     */
    public void setSoftGuideKeyResourceID(int keyStopResourceID, int keyRestartResourceID, int iconStopResourceID, int iconRestartResourceID){
    	mSoftGuideKeyRestartResourceID = keyRestartResourceID;
    	mSoftGuideKeyStopResourceID = keyStopResourceID;
    	mSoftGuideIconRestartResourceID = iconRestartResourceID;
    	mSoftGuideIconStopResourceID = iconStopResourceID;
    }
    
    @Override
    public int stop(String path, int requestType, SoundControlCommandInfo info) {
    	int retVal = RESULT_ERROR_CODE;
    	// Only type 1 (effect) and type 6 (BGM) stop anything, and any other type returns -1
    	// without calling MediaManager.
    	switch(requestType){
    	case 1: // 効果音停止
    		retVal = mMediaManager.stopSound();
    		break;
    	case 6: // BGM停止
   			retVal = mMediaManager.stopBgm();
   			break;
    	}
        return retVal;
    }

}
