/*
 * Per-message controller used by the display UI. It wraps one InAppMessage, looks up the SDK's
 * in-app manager at construction, and forwards typeface, image, URL, status bar and completion
 * requests to it. When no manager was found it returns null or 0 instead. It also measures visible
 * time: resume records the first display and a timestamp, pause and stop add the span since that
 * timestamp, and stop freezes the total. Parceling saves the message and timing, and the manager
 * is looked up again on rebuild.
 */
package com.salesforce.marketingcloud.messages.iam;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.salesforce.marketingcloud.MCLogger;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.UrlHandler;
import com.salesforce.marketingcloud.media.ImageHandler;

import java.util.Date;

class MessageHandler implements Parcelable {

	private static final String TAG = MCLogger.createTag("MessageHandler");

	private final InAppMessage message;
	/**
	 * Null when the SDK was neither initializing nor ready at construction, which is why each
	 * delegate checks it first.
	 */
	private InternalIamManager internalIamManager;

	/**
	 * -1 means the message has not been shown yet; the first resume replaces it with wall-clock
	 * time.
	 */
	private long displayTime = -1L;
	private long displayDuration;
	/**
	 * Cleared by stopMessageTimer so that later pauses add nothing.
	 */
	private boolean trackTime = true;
	/**
	 * elapsedRealtime is monotonic, so measured spans are not affected by wall-clock changes.
	 */
	private long elapsedAtResume;

	public MessageHandler(InAppMessage message) {
		this.message = message;
		if (MarketingCloudSdk.isInitializing() || MarketingCloudSdk.isReady()) {
			MarketingCloudSdk sdk = MarketingCloudSdk.getInstance();
			if (sdk != null) {
				// The cast throws ClassCastException if the SDK's manager does not implement this
				// interface.
				this.internalIamManager = (InternalIamManager) sdk.getInAppMessageManager();
			}
		}
	}

	public MessageHandler(Parcel in) {
		// Chaining to the message constructor fetches the manager again, since it is not parceled.
		// The timing fields then follow in writeToParcel's order.
		this((InAppMessage) in.readParcelable(InAppMessage.class.getClassLoader()));
		displayTime = in.readLong();
		displayDuration = in.readLong();
		trackTime = in.readInt() == 1;
	}

	public boolean canDisplay() {
		return (message != null && internalIamManager != null && internalIamManager.canDisplay(message));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getDisplayDuration() {
		return this.displayDuration;
	}

	public Date getDisplayTime() {
		// Before the first resume this is new Date(-1), one millisecond before the epoch.
		return new Date(this.displayTime);
	}

	public InAppMessage getMessage() {
		return message;
	}

	public ImageHandler imageHandler() {
		return this.internalIamManager != null ? this.internalIamManager.imageHandler() : null;
	}

	public void messageFinished(MessageCompletedEvent messageCompletedEvent) {
		if (this.internalIamManager != null) {
			// A null event is replaced by unknown(), so the manager never receives null.
			this.internalIamManager.handleMessageFinished(message, messageCompletedEvent == null ? MessageCompletedEvent.unknown() : messageCompletedEvent);
		}
	}

	public void messagePaused() {
		pauseTimer();
	}

	public void messageResumed() {
		// Only the first resume sets displayTime, so later resumes after pauses keep the original
		// start.
		if (this.displayTime == -1) {
			this.displayTime = System.currentTimeMillis();
		}
		this.elapsedAtResume = SystemClock.elapsedRealtime();
	}

	public PendingIntent pendingIntentForButton(Context context, InAppMessage.Button button) {
		String url = button.action();
		// Only url-type buttons with a non-null action can produce an intent. Other buttons, a
		// missing handler, or an exception from handleUrl all yield null, and the exception is
		// logged.
		if (button.actionType() == InAppMessage.Button.ActionType.url && url != null) {
			// Like the other accessors, this falls back to null when internalIamManager is null.
			UrlHandler urlHandler = internalIamManager != null ? internalIamManager.urlHandler() : null;
			if (urlHandler != null) {
				try {
					return urlHandler.handleUrl(context, url, "action");
				} catch (Exception e) {
					MCLogger.e(TAG, e, "Exception thrown by %s while handling url", urlHandler.getClass().getName());
				}
			}
		}
		return null;
	}

	private void pauseTimer() {
		if (trackTime) {
			// Adds the time since the last resume. For example, a resume at 10,000 ms and a pause
			// at 13,500 ms adds 3,500 ms to displayDuration.
			displayDuration += SystemClock.elapsedRealtime() - elapsedAtResume;
		}
	}

	public int statusBarColor() {
		return this.internalIamManager != null ? this.internalIamManager.getStatusBarColor() : 0;
	}

	public void stopMessageTimer() {
		pauseTimer();
		// Pausing first counts the final visible span; clearing trackTime afterwards stops later
		// pauses from adding more.
		trackTime = false;
	}

	public Typeface typeface() {
		return this.internalIamManager != null ? this.internalIamManager.getTypeface() : null;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(this.message, flags);
		out.writeLong(displayTime);
		out.writeLong(displayDuration);
		// The boolean is written as 1 or 0 and read back by comparing with 1.
		out.writeInt(trackTime ? 1 : 0);
	}

	public static final Parcelable.Creator<MessageHandler> CREATOR = new Parcelable.Creator<MessageHandler>() {
		@Override
		public MessageHandler createFromParcel(Parcel in) {
			return new MessageHandler(in);
		}

		@Override
		public MessageHandler[] newArray(int size) {
			return new MessageHandler[size];
		}
	};
}
