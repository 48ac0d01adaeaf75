/*
 * Puts a finished image into an ImageView and reports to an optional callback. Cancelling drops
 * the callback, so later results are silent.
 */
package com.salesforce.marketingcloud.media;

import android.widget.ImageView;

public class ImageViewAction extends Action<ImageView> {
    Callback callback;

    public ImageViewAction(ImageHandler imageHandler,
                           Target<ImageView> target, Request data, Callback callback) {
        super(imageHandler, target, data);
        this.callback = callback;
    }

    @Override public void cancel() {
        super.cancel();
        callback = null;
    }

    @Override public void complete(RequestHandler.Result result) {
        // If the view is gone, nothing is shown and the callback is not called, even on success.
        ImageView target = this.target != null ? this.target.get() : null;
        if (target != null) {
            ImageDrawable.setResult(target, getImageHandler().context, result);
            if (callback != null) {
                callback.onSuccess();
            }
        }
    }

    @Override public void error(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
