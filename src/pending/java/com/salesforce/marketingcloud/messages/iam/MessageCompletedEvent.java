/*
 * Immutable record of how a shown in-app message ended: a completion type string, when it was
 * shown, how long it stayed, and the clicked button if any. Static factories fix the type for each
 * kind of ending. Parcelable support writes the fields in a fixed order that the Parcel
 * constructor reads back in the same order.
 */
package com.salesforce.marketingcloud.messages.iam;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

public class MessageCompletedEvent implements Parcelable {

	public static final String COMPLETION_EVENT_AUTO_DISMISSED = "autoDismissed";
	public static final String COMPLETION_EVENT_BUTTON_CLICKED = "buttonClicked";
	public static final String COMPLETION_EVENT_DISMISSED = "dismissed";
	public static final String COMPLETION_EVENT_UNKNOWN = "unknown";

	/**
	 * Kept only in source, so it marks getType's return for tools without reaching compiled code.
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface CompletionType {}

	final InAppMessage.Button button;
	final long displayDuration;
	final Date displayTime;
	final String type;

	private MessageCompletedEvent(String type, Date displayTime, long displayDuration, InAppMessage.Button button) {
		this.type = type;
		this.displayDuration = displayDuration;
		this.button = button;
		this.displayTime = displayTime;
	}

	/**
	 * Reads in writeToParcel's order: type, button, duration, then display time as epoch
	 * milliseconds. Changing one side alone shifts every later field.
	 */
	public MessageCompletedEvent(Parcel in) {
		this.type = in.readString();
		this.button = in.readParcelable(InAppMessage.Button.class.getClassLoader());
		this.displayDuration = in.readLong();
		this.displayTime = new Date(in.readLong());
	}

	public static MessageCompletedEvent autoDismissed(Date displayTime, long displayDuration) {
		return new MessageCompletedEvent(COMPLETION_EVENT_AUTO_DISMISSED, displayTime, displayDuration, null);
	}

	public static MessageCompletedEvent buttonClicked(Date displayTime, long displayDuration, InAppMessage.Button button) {
		return new MessageCompletedEvent(COMPLETION_EVENT_BUTTON_CLICKED, displayTime, displayDuration, button);
	}

	/**
	 * Built when no event was supplied. It carries duration -1 and the moment of creation as
	 * display time.
	 */
	public static MessageCompletedEvent unknown() {
		return new MessageCompletedEvent(COMPLETION_EVENT_UNKNOWN, new Date(), -1L, null);
	}

	public static MessageCompletedEvent userDismissed(Date displayTime, long displayDuration) {
		return new MessageCompletedEvent(COMPLETION_EVENT_DISMISSED, displayTime, displayDuration, null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public InAppMessage.Button getButton() {
		return button;
	}

	public long getDisplayDuration() {
		return displayDuration;
	}

	public Date getDisplayTime() {
		return displayTime;
	}

	@CompletionType
	public String getType() {
		return type;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(this.type);
		// The button is null for every type except buttonClicked. writeParcelable writes a null
		// marker that readParcelable turns back into null.
		out.writeParcelable(this.button, flags);
		out.writeLong(displayDuration);
		// displayTime must be non-null here, or this throws NullPointerException. The factories
		// pass the caller's Date through unchecked.
		out.writeLong(displayTime.getTime());
	}

	public static final Parcelable.Creator<MessageCompletedEvent> CREATOR = new Parcelable.Creator<MessageCompletedEvent>() {
		@Override
		public MessageCompletedEvent createFromParcel(Parcel in) {
			return new MessageCompletedEvent(in);
		}

		@Override
		public MessageCompletedEvent[] newArray(int size) {
			return new MessageCompletedEvent[size];
		}
	};
}
