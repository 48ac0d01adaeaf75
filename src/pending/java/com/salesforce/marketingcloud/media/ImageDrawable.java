/*
 * Wraps a loaded bitmap as a BitmapDrawable tied to the context's resources, and puts a loaded
 * result into an ImageView.
 */
package com.salesforce.marketingcloud.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

public final class ImageDrawable extends BitmapDrawable {

    public ImageDrawable(Context context, Bitmap bitmap) {
        super(context.getResources(), bitmap);
    }

    public static void setResult(ImageView imageView, Context context, RequestHandler.Result result) {

        // A bitmap takes precedence over a drawable, and a result with neither leaves the view's
        // current image unchanged.
        if (result.hasBitmap()) {
            ImageDrawable imageDrawable = new ImageDrawable(context, result.getBitmap());
            imageView.setImageDrawable(imageDrawable);
        } else if (result.hasDrawable()) {
            imageView.setImageDrawable(result.getDrawable());
        }
    }
}
