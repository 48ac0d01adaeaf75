/*
 * Runs as a Runnable: it asks the activity's webViewUtil to turn schemaUrl into an Intent, with
 * the activity's own activity field as the context, then posts a SearchShelfRunnable carrying that
 * intent to handler.
 */
package app.schema;

import android.content.Intent;
import android.os.Handler;

import app.webpage.SearchShelfRunnable;
import app.webpage.WebPageBaseActivity;

/**
 * Parses a schema the store page sent, off the main thread, and posts the shelf launch or error
 * display for its intent (SearchShelfRunnable) to the main-thread handler.
 */
public final class SchemaNavigationTask implements Runnable {
    public final WebPageBaseActivity activity;
    public final Handler handler;
    public final String schemaUrl;

    public SchemaNavigationTask(WebPageBaseActivity activity, Handler handler, String schemaUrl) {
        this.activity = activity;
        this.handler = handler;
        this.schemaUrl = schemaUrl;
    }

    @Override
    public void run() {
        Intent intent = activity.webViewUtil.parseSchema(activity.activity, schemaUrl);
        // The raw schemaUrl travels with the intent, so the posted runnable has both.
        handler.post(new SearchShelfRunnable(activity, intent, schemaUrl));
    }
}
