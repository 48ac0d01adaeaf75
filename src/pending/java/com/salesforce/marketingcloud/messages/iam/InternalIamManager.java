/*
 * Internal contract through which display code reaches the in-app message manager for handlers,
 * typeface, status bar color, display permission and completion reporting.
 */
package com.salesforce.marketingcloud.messages.iam;

import android.graphics.Typeface;

import com.salesforce.marketingcloud.UrlHandler;
import com.salesforce.marketingcloud.media.ImageHandler;

interface InternalIamManager {
	UrlHandler urlHandler();

	ImageHandler imageHandler();

	Typeface getTypeface();

	void handleMessageFinished(InAppMessage message, MessageCompletedEvent event);

	boolean canDisplay(InAppMessage message);

	int getStatusBarColor();
}
