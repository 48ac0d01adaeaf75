/*
 * Dialog click handler whose action is chosen by the which given to its constructor, not by the
 * button Android reports. 0 routes by AccessErrorHandler.callerState, 1 logs an analytics event
 * and calls reLogin, and any other value calls refreshAccessStatus.
 */
package app.storage;

import android.content.DialogInterface;
import android.content.Intent;

import app.analytics.AnalyticsTracker;
import app.display.Logger2;
import jp.telbevo.reader.shelf.BSShelfDetailConfigActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {
	public final int which;
	public final AccessErrorHandler owner;

	public DialogButtonListener(AccessErrorHandler owner,int which){
		this.which = which;
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch(this.which)
		{
		case 0:

			// From the bookshelf, formatting starts. From the config screen, that activity
			// finishes with result code 2. Any other caller only logs a warning.
			switch(AccessErrorHandler.callerState)
			{
			case BOOKSHELF_CALLING:	// 本棚からの呼び出し
				owner.startFormatPractice();
				break;
			case BOOKCONFIG_CALLING:	// 書籍情報からの呼び出し
				// Assumes CommonEnvironment.activity is the config activity at this point.
				BSShelfDetailConfigActivity activity = ((BSShelfDetailConfigActivity)CommonEnvironment.activity);

				activity.setResult(2, new Intent());
				activity.finish();

				break;
			default:
				Logger2.warn();
				break;
			}


			break;
		case 1:
			AnalyticsTracker.getInstance().logEvent("tap_relogin_button");
			owner.reLogin();

			break;
		default:

			owner.refreshAccessStatus();

			break;
		}
	}

}
