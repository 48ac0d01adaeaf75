package app.webpage;

import android.os.Handler;


import jp.telbevo.reader.util.web.WebIfHandler;

/**
 * 例外発生時のリスナ。
 */
public final class ExceptionListener implements WebIfHandler.OnExceptionListener {

    public final WebPageBaseActivity activity;

    public ExceptionListener(final WebPageBaseActivity owner) {
        this.activity = owner;
    }

    @Override
    public final void OnException(final String message) {
        // A Handler with no Looper argument binds to the calling thread's Looper, so this must run
        // on a Looper thread.
        Handler handler = new Handler();
        // The error return runs 500 ms later, not from inside the WebView callback.
        handler.postDelayed(() -> activity.returnToShelfWithError(0, message), 500L);
    }
}
