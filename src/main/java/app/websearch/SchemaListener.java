/*
 * Hands a custom-scheme URL back to the caller. The activity finishes with an intent that carries
 * the scheme URL, the last page URL and whatever appendAccountChangeAction adds. Plain URL
 * callbacks are ignored.
 */
package app.websearch;

import android.content.Intent;

import jp.telbevo.reader.ui.features.onboarding.MainProcessComposeActivity;
import jp.telbevo.reader.util.web.WebIfHandler;

public final class SchemaListener implements WebIfHandler.OnReceivedSchemaListener {
    public final WebViewActivity activity;

    public SchemaListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void OnReceivedUrl(String url) {
    }

    @Override
    public final void OnReceivedSchema(String url) {
        Intent intent = new Intent(activity, MainProcessComposeActivity.class);
        intent.putExtra("SchemaURL", url);
        WebViewActivity activity = this.activity;
        intent.putExtra("LastUrl", activity.lastUrl);
        activity.appendAccountChangeAction(intent);
        
        activity.getClass();
        // -1 is RESULT_OK.
        activity.setResult(-1, intent);
        activity.finish();
    }
}
