/*
 * Runnable whose kind chooses the job: 0 builds the owner's KinesisRecorder, and any other kind
 * submits all stored records. It shares state, recorder and the started flag with its owner. After
 * a successful initialization, one pending flush is run if one was requested.
 */
package app.storage;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

import app.display.AppLogger;
import app.display.Logger2;

/**
 * Kinesisアプリログ送信処理
  */
public final class KinesisTask implements Runnable {

	public final int kind;
	public final KinesisLogger owner;
	public KinesisTask(KinesisLogger owner,int kind){
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch(kind){
			case 0:
				KinesisLogger owner = this.owner;
				// Records are cached in the app-private "kinesis" directory.
				File cacheDir = owner.context.getDir("kinesis", Context.MODE_PRIVATE);
				
				try {
					AppLogger.debug("Kinesis\u30c7\u30d0\u30c3\u30b0\uff1ainitializeKinesisRecorder start");
					CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(owner.context, new AWSConfiguration(owner.context));
					// Credentials come from a Cognito provider built from AWSConfiguration; the
					// region is fixed to AP_NORTHEAST_1.
					owner.recorder = new KinesisRecorder(cacheDir,Regions.AP_NORTHEAST_1, cognitoProvider);
					// The state is set only after the recorder is assigned.
					owner.state = KinesisState.INITIALIZED;
					AppLogger.debug("Kinesis\u30c7\u30d0\u30c3\u30b0\uff1ainitializeKinesisRecorder end. State is now INITIALIZED.");
					// Atomically clears a pending request, so flushUnsent runs once for it.
					if (owner.started.compareAndSet(true, false)) {
						AppLogger.debug( "Executing scheduled retry task after initialization.");
						owner.flushUnsent();
					}
				} catch (Exception e) {
					AppLogger.debug("Kinesis\u30c7\u30d0\u30c3\u30b0\uff1a\u521d\u671f\u5316\u5931\u6557");
			    	FirebaseCrashlytics.getInstance().recordException(e);
					// On any failure, the exception is sent to Crashlytics and the state goes back
					// to UNINITIALIZED.
					owner.state = KinesisState.UNINITIALIZED;
				}
	
				break;
			default:
				KinesisLogger senderOwner = this.owner;
	
				try {
					// Relies on recorder being set; only AmazonClientException is caught here.
					senderOwner.recorder.submitAllRecords();
				} catch (AmazonClientException e) {
					e.getMessage();
					Logger2.debug();
				} 
				break;
		}
	}
}
