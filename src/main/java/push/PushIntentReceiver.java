/*
 * Turns the "jp.telbevo.reader2StartUpPushTelbevo" broadcast into an activity launch. A web URL in
 * "open_browser" becomes an ACTION_VIEW intent, a web URL in "open_url" goes to
 * RestartMainActivity as an extra, and anything else starts MainActivity as a launcher; both URLs
 * pass through WebViewUtil.getURLwithAff first. Any other action is ignored.
 */
package push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.display.Logger2;

import java.util.Locale;

import jp.telbevo.reader.main.MainActivity;
import jp.telbevo.reader.main.RestartMainActivity;
import jp.telbevo.reader.util.web.WebViewUtil;

public final class PushIntentReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		Logger2.trace();

		String action = intent.getAction();
		if ((action != null) && action.equals("jp.telbevo.reader2StartUpPushTelbevo")) {
			Intent newIntent = new Intent();
			// NEW_TASK is required because the activity is started from a receiver's context
			// rather than an activity.
			newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			String strUrl = intent.getStringExtra("open_browser");

			if ((strUrl != null) && (strUrl.toLowerCase(Locale.ENGLISH).startsWith("http://") || strUrl.toLowerCase(Locale.ENGLISH).startsWith("https://"))) {
				// ブラウザ起動
				String strAffUrl = WebViewUtil.getURLwithAff(strUrl);

				Uri uri;
				uri = Uri.parse(strAffUrl);
				newIntent.setAction(Intent.ACTION_VIEW);
				newIntent.setData(uri);
				// アプリ内WebPageViewActivity起動用UrlをIntentに格納
				newIntent.putExtra("Extra_WebPageView_Url", strAffUrl);
			} else {
				newIntent.setAction(Intent.ACTION_MAIN);

				strUrl = intent.getStringExtra("open_url");

				if ((strUrl != null) && (strUrl.toLowerCase(Locale.ENGLISH).startsWith("http://") || strUrl.toLowerCase(Locale.ENGLISH).startsWith("https://"))) {
					newIntent.putExtra("Extra_WebPageView_Url", WebViewUtil.getURLwithAff(strUrl));
					newIntent.setClass(context, RestartMainActivity.class);
				} else {
					// With ACTION_MAIN and the launcher category the app starts as it would from
					// its icon.
					newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					newIntent.setClass(context, MainActivity.class);
				}
			} //if

			context.startActivity(newIntent);
		} //if
	}
}
