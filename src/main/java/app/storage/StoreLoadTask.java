/*
 * Runs one of three background operations chosen by the Integer passed to execute, then hands the
 * outcome to the callback on the main thread. Code 0 loads a notification from BookDatabase, code
 * 1 checks membership through BookApi, and code 2 requests a follow status code for key. Any other
 * code, and any exception, yields null.
 */
package app.storage;

import android.os.AsyncTask;

import jp.telbevo.reader.model.NotificationModel;

public final class StoreLoadTask extends AsyncTask<Integer, Void, Object> {
    public final ResultCallback callback;
    public final ReaderModel request;
    /**
     * This must be set before execute is called with code 2; if it is left null, that code returns
     * -1 without calling the API.
     */
    public String key = null;

    public StoreLoadTask(ReaderModel request, ResultCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override // android.os.AsyncTask
    public final Object doInBackground(Integer[] params) {
        ReaderModel req = this.request;
        try {
            switch (params[0].intValue()) {
                case 0:
                    BookDatabase dao = BookDatabase.getInstance();
                    dao.getClass();
                    NotificationModel result = BookDatabase.loadNotification(req, true);
                    return result;
                case 1:
                    BookApi api = BookApi.getInstance();
                    api.getClass();
                    boolean result2 = BookApi.checkMembership(req);
                    return result2;
                case 2:
                    if (this.key != null) {
                        BookApi api2 = BookApi.getInstance();
                        return api2.requestFollowStatusCode(req, this.key);
                    }
                    return -1;
                default:
                    return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        // The callback gets the same request the task ran with. The result's type depends on the
        // code: a NotificationModel, a Boolean, the follow status code, -1 or null.
        if (this.callback != null) {
            this.callback.onResult(this.request, result);
        }
    }
}
