package com.salesforce.marketingcloud.media;

/**
 * This type is only used when an ImageView is not specified but a callback is.
 */
public class FetchAction extends Action<Object> {
    private Callback callback;

    public FetchAction(ImageHandler handler, Request data, Callback callback) {
        super(handler, null, data);
        this.callback = callback;
    }

    @Override public void cancel() {
        super.cancel();
        // Dropping the callback means a fetch that still finishes after cancel reports nothing to
        // the caller.
        callback = null;
    }

    @Override public void complete(RequestHandler.Result result) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override public void error(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
