/*
 * When the web interface reports an exception, the activity is ended with the given text after a
 * 500 ms delay.
 */
package app.websearch;

import android.os.Handler;


import jp.telbevo.reader.util.web.WebIfHandler;

public final class ExceptionListener implements WebIfHandler.OnExceptionListener {
    public final WebViewActivity activity;

    public ExceptionListener(WebViewActivity activity) {

        this.activity = activity;
    }

    @Override
    public final void OnException(String text) {

        // new Handler() binds to the calling thread's looper, which must exist.
        new Handler().postDelayed(() -> activity.finishWithResult(text, false), 500);
    }
}
