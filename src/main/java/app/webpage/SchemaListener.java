/*
 * Handles scheme and URL callbacks from the WebView handler. A plain URL sends the user back to
 * the shelf. A scheme is first parsed as a two-part review value. Otherwise it runs as a
 * navigation task on a single-thread executor, with a handler on the main looper, unless a
 * download dialog with a progress dialog is up or a finish was already requested. Without an
 * activity reference, the screen is closed instead.
 */
package app.webpage;

import app.dialog.DownloadDialogFragment;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.display.Logger2;
import app.schema.SchemaNavigationTask;
import jp.telbevo.reader.util.web.WebIfHandler;

public final class SchemaListener implements WebIfHandler.OnReceivedSchemaListener {
    public final WebPageBaseActivity activity;

    public SchemaListener(WebPageBaseActivity webPageBaseActivity) {
        this.activity = webPageBaseActivity;
    }

    @Override
    public final void OnReceivedUrl(String str) {
        this.activity.returnToShelf();
    }

    @Override
    public final void OnReceivedSchema(String str) {
        WebPageBaseActivity webPageBaseActivity = this.activity;
        ArrayList parseSchemaNavigationReview = webPageBaseActivity.webViewUtil.parseSchemaNavigationReview(str);
        // Two non-null parts are checked as an integer and a float. A parse failure is only
        // logged, and neither branch below runs for this case.
        if (2 == parseSchemaNavigationReview.size() && parseSchemaNavigationReview.get(0) != null && parseSchemaNavigationReview.get(1) != null) {
            String str2 = (String) parseSchemaNavigationReview.get(0);
            String str3 = (String) parseSchemaNavigationReview.get(1);
            try {
                Integer.valueOf(str2);
                Float.valueOf(str3);
            } catch (NumberFormatException e) {
                Logger2.d();
            }
        } else if (webPageBaseActivity.activity != null) {
            if ((webPageBaseActivity.downloadDialog == null || DownloadDialogFragment.progressDialog == null) && !webPageBaseActivity.finishRequested) {
                webPageBaseActivity.showScreenProgress();
                Handler createAsync = Handler.createAsync(Looper.getMainLooper());
                SchemaNavigationTask task = new SchemaNavigationTask(webPageBaseActivity, createAsync, str);
                ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor();
                newSingleThreadExecutor.submit(task);
                // The executor is not shut down here, so isTerminated returns false and
                // finishRequested becomes true, which stops later schemes from starting another
                // task.
                webPageBaseActivity.finishRequested = !newSingleThreadExecutor.isTerminated();
            }
        } else {
            // Without an activity reference the scheme cannot be handled, so the screen is closed.
            Logger2.log();
            webPageBaseActivity.finish();
        }
    }
}
