/*
 * register keeps the dialog, fills a fresh ReaderModel with the session's status fields and the
 * connect timeout, and starts a StoreLoadTask with this object as its callback. onResult later
 * closes that dialog and forwards the result. Set listener before the task finishes, or the result
 * goes nowhere.
 */
package app.register;

import android.app.Activity;
import android.app.Dialog;

import app.storage.BookApi;
import app.storage.ReaderModel;
import app.storage.ResultCallback;
import app.storage.StoreLoadTask;
import jp.telbevo.reader.control.helper.ApiHttpClient;

/**
 * Follow reservation of a title: register toggles the title's follow state on the server in the
 * background (StoreLoadTask kind 2) and, once the server answers, closes the dialog it was started
 * from and hands the resulting status (or null on failure) to the listener, if one is set.
 */
public final class ActivityRegistrationCallback implements ResultCallback {
    public final int kind;
    public final boolean flag;
    public ResultCallback listener = null;
    private Dialog dialog = null;

    public ActivityRegistrationCallback(int kind, boolean flag) {
        this.kind = kind;
        this.flag = flag;
    }

    public void register(Activity activity, String titleId, Dialog dialog) {
        this.dialog = dialog;
        ReaderModel model = new ReaderModel();
        // The follow is the member's: their credentials, as the shared session holds them.
        model.statusCode = BookApi.getSession().statusCode;
        model.statusText = BookApi.getSession().statusText;
        // The page index field carries the connection timeout for this request.
        model.pageIndex = ApiHttpClient.CONNECT_TIMEOUT_MS;
        // Passing this makes onResult the completion hook, and key names the title the request is
        // for.
        StoreLoadTask task = new StoreLoadTask(model, this);
        task.key = titleId;
        task.execute(Integer.valueOf(2));
    }

    @Override
    public void onResult(ReaderModel result, Object target) {
        // The isShowing check skips a dialog the user already closed. Clearing the field
        // afterwards means a repeated result never touches that dialog again.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (listener != null) {
            listener.onResult(result, target);
        }
    }

    /** The title the follow request is for, when it is not handed to register. */
    public String titleId = null;
}
