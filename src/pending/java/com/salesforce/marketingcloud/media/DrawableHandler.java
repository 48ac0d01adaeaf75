package com.salesforce.marketingcloud.media;

import android.content.Context;
import android.graphics.drawable.Drawable;

class DrawableHandler extends RequestHandler {

    private static final String DRAWABLE_SCHEME = "drawable";
    private final Context context;

    private int resolvedResId;

    public DrawableHandler(Context context) {
        this.context = context;
    }

    @Override public boolean canHandleRequest(Request request) {
        if (DRAWABLE_SCHEME.equalsIgnoreCase(request.uri.getScheme())) {
            resolvedResId = context.getResources().getIdentifier(request.uri.getHost(), "drawable", context.getPackageName());
        } else {
            resolvedResId = 0;
        }

        // resolvedResId is reset to 0 when the scheme does not match, so the result does not
        // depend on the previous request. getIdentifier returns 0 when nothing is found, which is
        // reported as unhandled.
        return resolvedResId > 0;
    }

    @Override
    public void load(final ImageHandler imageHandler, final Request request, final RequestHandler.Callback callback) {
        // Uses the id resolved in canHandleRequest, so that method must run first for the same
        // request.
        Drawable drawable = context.getDrawable(resolvedResId);
        if (drawable == null) {
            callback.onError(new IllegalStateException("Invalid res id for drawable"));
        } else {
            callback.onSuccess(new Result(drawable, ImageHandler.LoadedFrom.MEMORY));
        }
    }
}
