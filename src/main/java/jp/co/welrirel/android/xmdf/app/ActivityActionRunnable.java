/*
 * Wraps an activity, a view and a mode so a view action can run later as a Runnable: mode 0 calls
 * runViewAction, and any other mode calls runAlternateViewAction.
 */
package jp.co.welrirel.android.xmdf.app;

import android.view.View;

public final class ActivityActionRunnable implements Runnable
{
	public final int mode;
	public final AbstractXmdfActivity activity;
	public final View view;

	public ActivityActionRunnable(AbstractXmdfActivity activity, View view, int mode)
	{
		this.mode = mode;
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run()
	{
		switch (mode)
		{
		case 0:
			AbstractXmdfActivity.runViewAction(this.activity, this.view);
			break;
		default:
			AbstractXmdfActivity.runAlternateViewAction(this.activity, this.view);
			break;
		}
	}
}
